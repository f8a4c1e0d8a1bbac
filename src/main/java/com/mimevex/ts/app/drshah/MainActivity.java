/*
 * Launcher. onStart signs the user in through the sign-in activity unless someone is signed in
 * already. The signed-in user's record users/{email} must exist and not be disabled; it is stored
 * in the session together with the settings document settings/app (each CONFIG_PROP_* value and
 * the branches), and then the patient search opens. A cancelled sign-in closes the app.
 */
package com.mimevex.ts.app.drshah;

import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.mimevex.ts.app.drshah.model.ShahUser;
import com.mimevex.ts.app.drshah.util.ShahConstants;
import com.mimevex.ts.app.drshah.util.ShahSession;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.mimevex.ts.app.drshah.viewmodel.MainActivityViewModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.SignInActivity;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";
    private static final int RC_SIGN_IN = 9001;

    /**
     * The settings copied from settings/app into the session; a key missing there is skipped.
     */
    private static final String[] CONFIG_PROPS = {
            ShahConstants.CONFIG_PROP_BRAND_NAME,
            ShahConstants.CONFIG_PROP_COUNTRY_DIAL_CODE,
            ShahConstants.CONFIG_PROP_BULK_SMS_SUBSCRIPTION,
            ShahConstants.CONFIG_PROP_WHATS_APP_ALLOWED,
            ShahConstants.CONFIG_PROP_INSIGHTS_DISABLED,
            ShahConstants.CONFIG_PROP_SMS_APPOINTMENT_TEMPLATE,
            ShahConstants.CONFIG_PROP_SMS_CUSTOM_TEMPLATE,
            ShahConstants.CONFIG_PROP_MESSAGE_PREFIX_TEMPLATE,
            ShahConstants.CONFIG_PROP_MESSAGE_POSTFIX_TEMPLATE,
            ShahConstants.CONFIG_PROP_MESSAGE_APPOINTMENT_TEMPLATE,
            ShahConstants.CONFIG_PROP_MESSAGE_CUSTOM_TEMPLATE,
            ShahConstants.CONFIG_PROP_MESSAGE_BUSINESS_INFO_TEMPLATE};

    private MainActivityViewModel mViewModel;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ShahSession session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The ViewModel outlives a rotation, so its flag tells a new instance that sign-in is
        // already under way.
        mViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(MainActivityViewModel.class);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        session = new ShahSession(this);
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:MAIN");
    }

    /**
     * The flag stays set from the start of sign-in until this activity finishes, so whichever of
     * onStart and onActivityResult runs second after the sign-in screen does not begin again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mViewModel.getIsSigningIn()) {
            return;
        }
        mViewModel.setIsSigningIn(true);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            startActivityForResult(new Intent(this, SignInActivity.class), RC_SIGN_IN);
        } else {
            loadUser(user.getEmail());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                loadUser(FirebaseAuth.getInstance().getCurrentUser().getEmail());
            } else {
                // cancelled sign-in closes the app
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "sign_in_cancelled");
                finish();
            }
        }
    }

    /**
     * Reads users/{email}; an unknown or disabled user is told so and signed out, and the app
     * closes.
     */
    private void loadUser(final String email) {
        FirebaseFirestore.getInstance().collection(ShahUser.COLLECTION_NAME).document(email).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        ShahUser user = null;
                        if (task.isSuccessful() && task.getResult().exists()) {
                            user = task.getResult().toObject(ShahUser.class);
                        } else if (!task.isSuccessful()) {
                            Log.w(TAG, "user failed to load", task.getException());
                        }
                        if (user == null || user.isDisabled()) {
                            showToast("User " + email + " is not registered or is disabled, contact Sr. Doctor/Admin");
                            ShahUtils.signOut(MainActivity.this);
                            finish();
                            return;
                        }
                        // The id is the document's key, not a stored field.
                        user.setEmailId(email);
                        session.setUser(user);
                        loadSettings();
                    }
                });
    }

    /**
     * Copies settings/app into the session, then opens the patient search.
     */
    private void loadSettings() {
        FirebaseFirestore.getInstance().collection("settings").document("app").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "settings failed to load", task.getException());
                            showToast("Settings failed to load " + task.getException());
                            finish();
                            return;
                        }
                        DocumentSnapshot document = task.getResult();
                        for (String prop : CONFIG_PROPS) {
                            if (document.get(prop) != null) {
                                session.setConfigProp(prop, String.valueOf(document.get(prop)));
                            }
                        }
                        List<String> branches = (List<String>) document.get("branches");
                        if (branches != null) {
                            session.setBranches(branches.toArray(new String[0]));
                        }
                        openSearchPatientActivity();
                    }
                });
    }

    private void openSearchPatientActivity() {
        startActivity(new Intent(this, SearchPatientActivity.class));
        finish();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
