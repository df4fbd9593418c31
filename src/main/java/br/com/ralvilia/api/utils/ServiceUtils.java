/*
 * Starts UploadService with its start command extra, giving callers a single call to begin picture
 * sync.
 */
package br.com.ralvilia.api.utils;

import android.content.Context;
import android.content.Intent;

import br.com.ralvilia.api.pictures.UploadService;

public class ServiceUtils {

    public static void startPictureSyncService(Context context) {

        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra(UploadService.COMMAND, UploadService.EXTRA_COMMAND_START);

        context.startService(intent);
    }
}
