/*
 * Click listener that drops repeat clicks on the same view that arrive within a minimum interval.
 * It keeps a timestamp per view in a weak map, so the map does not keep a view alive.
 */
package br.com.ralvilia.ui.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedOnClickListener implements View.OnClickListener {
    private final long minimumInterval;
    private Map<View, Long> lastClickMap;

    public DebouncedOnClickListener(long minimumIntervalMsec) {
        this.minimumInterval = minimumIntervalMsec;
        this.lastClickMap = new WeakHashMap<View, Long>();
    }

    public DebouncedOnClickListener() {
        this(1000);
    }

    @Override
    public void onClick(View clickedView) {
        Long previousClickTimestamp = lastClickMap.get(clickedView);
        long currentTimestamp = SystemClock.uptimeMillis();

        // The timestamp is stored even for a dropped click. With the 1000 ms default, clicking
        // every 600 ms fires only the first click.
        lastClickMap.put(clickedView, currentTimestamp);
        // The comparison is strict, so a click exactly 1000 ms after the previous one is also
        // dropped.
        if (previousClickTimestamp == null || (currentTimestamp - previousClickTimestamp > minimumInterval))
            onDebouncedClick(clickedView);
    }

    public abstract void onDebouncedClick(View v);
}
