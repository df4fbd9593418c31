/*
 * Holds a reimbursement request as the server lists it: status, text fields, amounts, payments,
 * approver, payer and dates. There are only getters, so every value arrives by deserialization.
 * Amounts are shown through formatAmount, which Payment also uses. Status checks compare against
 * fixed strings.
 */
package br.com.ralvilia.api.models;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A reimbursement request as the server lists it. Not stored.
 */
public class Reimbursement implements Serializable {

    /**
     * Fixed so that serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String status;
    private String description;
    private String type;
    private String paymentMethod;
    private String paymentDetails;
    private String reason;
    private BigDecimal amount;
    private BigDecimal remainingAmount;
    private Boolean hasPartialPayments;
    private List<Payment> payments;
    private User approvedBy;
    private User paidBy;
    private Date paidAt;
    private Date finishedAt;

    /**
     * Brazilian currency text, for example "R$ 1.234,50"; null when there is no amount.
     */
    static String formatAmount(BigDecimal amount) {
        // Creates a new formatter on each call, since a NumberFormat instance is not safe to share
        // between threads. The symbol and separators come from the platform's pt-BR locale data.
        return amount == null ? null : NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(amount);
    }

    public String getStatus() {
        return status;
    }

    /**
     * The literal comes first, so a null status gives false here and in the two checks below.
     */
    public boolean isPaid() {
        return "paid".equals(status);
    }

    public boolean isApproved() {
        return "approved".equals(status);
    }

    /**
     * A partly paid request is neither paid nor approved by these checks.
     */
    public boolean isPartiallyPaid() {
        return "partially_paid".equals(status);
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getPaymentDetails() {
        return paymentDetails;
    }

    public String getReason() {
        return reason;
    }

    public String getFormattedAmount() {
        return formatAmount(amount);
    }

    public String getFormattedRemainingAmount() {
        return formatAmount(remainingAmount);
    }

    /**
     * Boxed, so it is null when the server sent no value.
     */
    public Boolean getHasPartialPayments() {
        return hasPartialPayments;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public User getApprovedBy() {
        return approvedBy;
    }

    public User getPaidBy() {
        return paidBy;
    }

    public Date getPaidAt() {
        return paidAt;
    }

    public Date getFinishedAt() {
        return finishedAt;
    }
}
