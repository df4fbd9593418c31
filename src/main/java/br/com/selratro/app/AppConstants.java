package br.com.selratro.app;

public interface AppConstants {
    /**
     * The same tag the ralvilia classes pass to Log, so their output can be filtered together.
     */
    String LOG_TAG = "Ralvilia";
}
