package br.com.ralvilia.activities;

/**
 * Constants that store keys and intent action names
 */
public interface BaseIntents {

    /**
     * Extra key that holds a Serializable Account, read by the account activities in onCreate.
     */
    String ACCOUNT  = "ACCOUNT";
    String ITEM     = "ITEM";
    String JOB      = "JOB";
    String JOB_ID   = "JOB_ID";
    String ROUTE_ID = "ROUTE_ID";
    String AUTH_INFO = "AUTH_INFO";

    String DATA_SYNC = "DATA_SYNC";
}
