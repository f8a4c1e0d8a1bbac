/*
 * Hosts the payment record fragment for one patient whose id arrives as an intent extra. onCreate
 * reads the id and builds the session. Each onResume then builds a new fragment, which is shown
 * only if the user is at least a receptionist; for lower roles an empty transaction is committed.
 * Without an id, nothing is loaded.
 */
package com.mimevex.ts.app.drshah;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.mimevex.ts.app.drshah.util.ShahSession;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class PatientPaymentActivity extends AppCompatActivity implements PatientPaymentRecord.OnFragmentInteractionListener {

    /**
     * Has the same value as the detail screen's key, so the id extra sent from there is found
     * here.
     */
    public static final String KEY_PATIENT_ID = "key_patient_id";
    String patientId = null;
    private static final String TAG = "PatientDetailActivity";
    PatientPaymentRecord patientPaymentRecord = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    ShahSession session;

    @Override
    protected void onResume() {
        super.onResume();

        // Skipping when the id is absent avoids the exception that loadFragments throws for a null
        // id.
        if (patientId != null) {
            loadFragments();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_payment);
        ButterKnife.bind(this);
        session = new ShahSession(this);
        // The title comes from the session here, while the detail screen passes the activity
        // itself.
        setTitle(ShahUtils.getBrandName(session));

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (getIntent().hasExtra(KEY_PATIENT_ID))
            patientId = getIntent().getExtras().getString(KEY_PATIENT_ID);

        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"PAGE:OPEN:PAYMENTS_PAGE");
    }

    public void loadFragments() {
        if(patientId != null) {
            // A new fragment is created on every resume and replaces the one already in the slot.
            patientPaymentRecord = PatientPaymentRecord.newInstance(patientId);
        } else {
            throw new IllegalArgumentException("Must pass extra key_patient_id");
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Users below the reception role get no fragment, but the transaction is still committed
        // empty.
        if (session.getUser().isReceptionAtleast()) {
            fragmentTransaction.replace(R.id.patient_record_fragment, patientPaymentRecord);
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

}
