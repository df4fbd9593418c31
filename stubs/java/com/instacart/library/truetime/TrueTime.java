package com.instacart.library.truetime;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Date;

/**
 * Stand-in for TrueTime (NTP clock), which is not served here and whose NTP servers can't be
 * reached: this machine's clock stands for the NTP server, so the offset found is that of the
 * clock against itself. The offset is cached in SharedPreferences as the library does.
 */
public class TrueTime {

    private static final String PREFS = "truetime_standin";
    private static final String OFFSET = "offset";

    private static SharedPreferences cache;
    private static Long offset;

    private SharedPreferences builderCache;

    public static TrueTime build() {
        return new TrueTime();
    }

    public TrueTime withSharedPreferencesCache(Context context) {
        builderCache = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return this;
    }

    public void initialize() throws IOException {
        synchronized (TrueTime.class) {
            cache = builderCache;
            // This machine's clock answers for the NTP server, so it is off by nothing.
            offset = 0L;
            if (cache != null)
                cache.edit().putLong(OFFSET, offset).apply();
        }
    }

    public static synchronized boolean isInitialized() {
        return offset != null || (cache != null && cache.contains(OFFSET));
    }

    public static synchronized Date now() {
        if (!isInitialized())
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        long current = offset != null ? offset : cache.getLong(OFFSET, 0);
        return new Date(System.currentTimeMillis() + current);
    }

    public static synchronized void clearCachedInfo(Context context) {
        offset = null;
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
