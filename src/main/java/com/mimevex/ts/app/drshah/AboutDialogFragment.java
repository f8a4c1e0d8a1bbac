package com.mimevex.ts.app.drshah;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Dialog that shows the app's version name; the close button dismisses it.
 */
public class AboutDialogFragment extends DialogFragment {

    public static final String TAG = "AboutDialogFragment";

    @BindView(R.id.version)
    TextView version;

    private FirebaseAnalytics mFirebaseAnalytics;

    public AboutDialogFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:About");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_about, container, false);
        ButterKnife.bind(this, rootView);
        version.setText(getVersionName());
        return rootView;
    }

    /**
     * The versionName of this package as the PackageManager reports it; "" if the lookup fails.
     */
    private String getVersionName() {
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Crashlytics.log(Log.INFO, TAG, "versionName not found " + ex.getMessage());
            return "";
        }
    }

    @OnClick(R.id.close_btn)
    public void closeDialog() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "about_close_btn");
        dismiss();
    }
}
