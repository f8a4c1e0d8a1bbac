/*
 * Stand-in for com.google.firebase.perf.metrics.Trace: writes its calls to Logcat and keeps nothing.
 */
package com.google.firebase.perf.metrics;

import android.util.Log;

/**
 * Only logs: no kept metrics, attributes or call-order checks.
 */
public class Trace {
    private static final String TAG = "FirebasePerformance";
    private final String name;

    public Trace(String name) {
        this.name = name;
    }

    public void start() {
        Log.d(TAG, name + " start");
    }

    public void stop() {
        Log.d(TAG, name + " stop");
    }

    public void putAttribute(String attribute, String value) {
        Log.d(TAG, name + " attribute " + attribute + "=" + value);
    }

    public void incrementMetric(String metricName, long incrementBy) {
        Log.d(TAG, name + " metric " + metricName + " +" + incrementBy);
    }
}
