package br.eng.moretto.android.barcodescanner.handlers;

/**
 * Receives a handler's outcome. Each method matches one of the user's two choices.
 */
public interface ScanResultHandlerCallback {
    /***
     * User chose Accept
     * @param callback Should be handled by called to process accept logic
     */
    void accepted(Runnable callback);

    /***
     * User chose Deny
     * @param callback Should be handled by called to process deny logic
     */
    void denied(Runnable callback);
}
