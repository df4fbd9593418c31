package br.com.ralvilia.activities;

/**
 * RequestCodes of activities expecting results must not conflict so this class holds the request
 * codes to avoid that from happening
 */
public class RequestCodes {

    /**
     * Activities waiting for results need distinct request codes.
     */
    @Deprecated
    public static final int SIGNATURE_REQUEST_CODE = 1234;

}
