/*
 * Holds the picture name for the customer signature.
 */
package br.com.selratro.app.custom;

public interface CustomPicturesNames {
    // signatures
    String CUSTOMER_SIGNATURE = "customer_signature";
}
