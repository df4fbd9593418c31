/*
 * Package-private enum listing where a scan request came from.
 */
package br.eng.moretto.android.barcodescanner.scanner;

enum IntentSource {
    NATIVE_APP_INTENT, PRODUCT_SEARCH_LINK, ZXING_LINK, NONE
}
