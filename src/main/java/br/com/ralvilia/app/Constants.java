/*
 * App-wide constants: the log tag used by LogUtils and Session, and a sync period.
 */
package br.com.ralvilia.app;

public class Constants {

    public static final String LOG_TAG = "Ralvilia";

    /**
     * Measured in seconds: 3 * 60 * 60 = 10800.
     */
    public static long SYNC_PERIOD = 3 * 60 * 60; // 3 hours
}
