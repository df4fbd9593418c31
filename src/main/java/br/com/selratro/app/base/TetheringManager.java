package br.com.selratro.app.base;

import android.content.Context;
import android.net.wifi.WifiManager;

import br.com.ralvilia.api.models.Event;
import br.com.ralvilia.api.models.EventBuilder;
import br.com.ralvilia.api.repositories.EventsRepository;
import br.com.ralvilia.ui.utils.WatchDog;
import br.com.ralvilia.utils.DateUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

/**
 * Static helpers that detect Wi-Fi hotspot sharing, try to switch it off, and add a "tethering"
 * event to the events repository. Both Wi-Fi calls reach WifiManager methods by reflection. If
 * those methods are missing, the check reports false and the switch-off reports failure.
 */
public class TetheringManager {
    public static final String NOTIFICATION_TITLE = "Atenção";
    public static final String NOTIFICATION_TEXT = "Compartilhamento de internet não é permitido! Uso reportado.";
    public static final int NOTIFICATION_ID = 333;
    public static final String DEFAULT_ACCOUNT = "bd";

    public static boolean isSharingWiFi(Context context) {
        try {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getDeclaredMethod looks only at methods declared on the manager's runtime class. Any
            // failure, such as a missing method or a refused call, goes to WatchDog and is read as
            // not sharing.
            Method method = manager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (boolean) method.invoke(manager);
        } catch (Exception e) {
            WatchDog.seeIt(e);
            return false;
        }
    }

    public static boolean turnTetheringOff(Context context) {
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // The setter is found by name alone, and the first match is called with a null
        // configuration and false. The result only says whether that call returned without
        // throwing.
        for (Method method : manager.getClass().getDeclaredMethods()) {
            if (method.getName().equals("setWifiApEnabled")) {
                try {
                    method.invoke(manager, null, false);
                    return true;
                } catch (Exception e) {
                    WatchDog.seeIt(e);
                    return false;
                }
            }
        }

        return false;
    }

    public static void reportUsage(Context context, boolean isSharing) {
        EventBuilder builder = new EventBuilder();
        HashMap<String, String> data = new HashMap<>();
        data.put("is_sharing", String.valueOf(isSharing));

        // Each report gets a fresh random UUID and the current time under the fixed account. The
        // flag travels as the string "true" or "false".
        Event event = builder.
            withOccurredAt(DateUtils.now()).
            withAccount(DEFAULT_ACCOUNT).
            withType("tethering").
            withUuid(UUID.randomUUID().toString()).
            withData(data).build();


        EventsRepository repository = new EventsRepository(context);
        repository.add(event);
    }
}
