/*
 * Contract for acting on scanned content, reporting outcome via callback.
 */
package br.eng.moretto.android.barcodescanner.handlers;

import android.content.Context;

public interface ScanResultHandler {
    void handle(Context context, String content, ScanResultHandlerCallback callback);
}
