/*
 * Extracts a fiscal number from a 44-character access key.
 */
package br.com.selratro.app.custom;

public class FiscalUtils {

    /**
     * Returns the nine characters at indexes 25 to 33 of a 44-character key and null for any other
     * length. A null key throws NullPointerException.
     */
    public static String extractFiscalNumber(String accessKey) {
        if (accessKey.length() == 44) {
            return accessKey.substring(25, 34);
        }
        return null;
    }

}
