/*
 * Holds one flag for whether sign-in is in progress, false until set, in a ViewModel so it
 * outlives configuration changes.
 */
package com.mimevex.ts.app.drshah.viewmodel;

import android.arch.lifecycle.ViewModel;

public class MainActivityViewModel extends ViewModel {

    private boolean    mIsSigningIn        = false;

    public boolean getIsSigningIn() {
        return mIsSigningIn;
    }

    public void setIsSigningIn(boolean signingIn) {
        mIsSigningIn = signingIn;
    }

}
