/*
 * Holds one payment made against a reimbursement: its amount, details, time and payer. It is
 * filled only when a reimbursement is read, since there are no setters.
 */
package br.com.ralvilia.api.models;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * One payment of a reimbursement. Not stored.
 */
public class Payment implements Serializable {

    private static final long serialVersionUID = 1L;

    private BigDecimal amount;
    private String details;
    private Date paidAt;
    private User paidBy;

    /**
     * Uses the same formatting as Reimbursement, so a missing amount gives null.
     */
    public String getFormattedAmount() {
        return Reimbursement.formatAmount(amount);
    }

    public String getDetails() {
        return details;
    }

    public Date getPaidAt() {
        return paidAt;
    }

    public User getPaidBy() {
        return paidBy;
    }
}
