package com.mimevex.ts.app.drshah;

import android.app.Application;

import com.mimevex.ts.app.drshah.util.ShahUtils;

/**
 * Hands ShahUtils the application context at start, for settings read without a context.
 */
public class ShahApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ShahUtils.setAppContext(this);
    }
}
