/*
 * Wraps one Firebase Performance trace per instance, named by the key given at construction. start
 * opens a new trace, and stop ends it and drops it. Metric and attribute calls go to the current
 * trace and are silently ignored when none is running, so they only count between start and stop.
 */
package com.mimevex.ts.app.drshah.wrapper;

import android.support.annotation.NonNull;

import com.mimevex.ts.app.drshah.util.ShahConstants;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public class FirebasePerformanceWrapper {

    Trace trace;
    String key;

    public FirebasePerformanceWrapper(String key){
        this.key = key;
    }

    public void start(){
        // Calling start again before stop tags the earlier trace with an ABORT attribute and
        // metric and closes it, rather than leaving it open.
        if(trace!=null){
            trace.putAttribute("ABORT","true");
            trace.incrementMetric("ABORT",1);
            trace.stop();
        }
        trace = FirebasePerformance.getInstance().newTrace(key);
        trace.start();
    }

    public void stop(){
        if(trace != null) {
            trace.stop();
            trace = null;
        }
    }

    public void addMetricFatalError() {
        incrementMetric(ShahConstants.PERFORMANCE_MATRIX_FATAL,1);
    }

    public void addMetricFailed() {
        incrementMetric(ShahConstants.PERFORMANCE_MATRIX_FAILED,1);
    }

    public void addMetricCancelled(){
        incrementMetric(ShahConstants.PERFORMANCE_MATRIX_CANCELLED,1);
    }

    public void addMetricSuccess(){
        incrementMetric(ShahConstants.PERFORMANCE_MATRIX_SUCCESS,1);
    }

    public void incrementMetric(String metric, long value){
        if(trace != null)
            trace.incrementMetric(metric,value);
    }

    public void putAttribute(@NonNull String attribute, @NonNull String value) {
        if(trace != null)
            trace.putAttribute(attribute, value);
    }
}
