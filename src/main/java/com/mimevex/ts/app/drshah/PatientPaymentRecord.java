/*
 * Lists one patient's medical records for payment, newest visit first, from a live Firestore query
 * on the "medicalRecords" collection. The factory methods put either a patient id or a serialized
 * patient into the arguments. onCreate turns them into patientId, and onCreateView builds the
 * query and adapter only once that id is known. The adapter switches between the list and an empty
 * view as results arrive, and calls onPayNowSelected, which opens a payment dialog for the chosen
 * record; onDestroyView stops the adapter's listener.
 */
package com.mimevex.ts.app.drshah;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mimevex.ts.app.drshah.adapter.PatientPaymentAdapter;
import com.mimevex.ts.app.drshah.model.MedicalRecord;
import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;

public class PatientPaymentRecord extends Fragment implements PatientPaymentAdapter.OnMedicalRecordSelectedListener {

    private static final String TAG = "PatientPaymentRecord";

    public static final String KEY_PATIENT_ID = "key_patient_id";
    public static final String KEY_PATIENT_OBJ = "key_patient_obj";

    /**
     * Passed to the query's limit in configureAdaptor.
     */
    private static final int LIMIT = 100;

    private OnFragmentInteractionListener mListener;
    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseFirestore mFirestore;
    private Query mQuery;

    /**
     * Found with findViewById in onCreateView rather than bound by ButterKnife like the empty view
     * below.
     */
    RecyclerView mMedicalRecordRecycler;

    @BindView(R.id.view_empty)
    ViewGroup mEmptyView;

    private PatientPaymentAdapter mAdapter;

    private AddPaymentDialogFragment addPaymentDialogue;

    private String patientId;
    private Patient patient;

    private TableLayout tableLayout;

    private FragmentActivity myContext;

    public static PatientPaymentRecord newInstance(String patientId) {
        return newInstance(patientId, null);
    }

    public static PatientPaymentRecord newInstance(Patient patient) {
        return newInstance(null, patient);
    }

    /**
     * Only one key is ever stored. When both are given the id wins and the patient object is
     * dropped; when both are null the arguments are an empty Bundle, so onCreate leaves patientId
     * null and no list is built.
     */
    public static PatientPaymentRecord newInstance(String patientId, Patient patient) {
        PatientPaymentRecord fragment = new PatientPaymentRecord();
        Bundle args = new Bundle();
        if (null != patientId) {
            args.putString(KEY_PATIENT_ID, patientId);
        } else if (null != patient) {
            args.putSerializable(KEY_PATIENT_OBJ, patient);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey(KEY_PATIENT_ID)) {
                patientId = bundle.getString(KEY_PATIENT_ID);
            }
            // A serialized patient fills patientId only when no id was passed, so an explicit id
            // always takes precedence over patient.getId().
            if (bundle.containsKey(KEY_PATIENT_OBJ)) {
                patient = (Patient)bundle.getSerializable(KEY_PATIENT_OBJ);
                if (null == patientId) {
                    patientId = patient.getId();
                }
            }
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"PAGE:OPEN:PAYMENTS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_patient_payment_record, container, false);
        // Binding has to happen before configureAdaptor, because the adapter's data callback
        // toggles mEmptyView.
        ButterKnife.bind(this, rootView);
        mMedicalRecordRecycler = rootView.findViewById(R.id.recycler_medical_records);

        // With no id the recycler gets no adapter, and both the list and the empty view keep the
        // visibility set in the layout.
        if (null != patientId) configureAdaptor();

        return rootView;
    }


    /**
     * The query shows at most LIMIT records, 100, ordered by visitDate descending, so the
     * 101st-newest record and older never appear.
     */
    private void configureAdaptor() {
        mFirestore = FirebaseFirestore.getInstance();

        // Get the adaptors for recycler and get the data from FireStore

        mQuery = mFirestore.collection("medicalRecords")
                .whereEqualTo("patientId", patientId)
                .orderBy("visitDate", Query.Direction.DESCENDING)
                .limit(LIMIT);

        // RecyclerView
        mAdapter = new PatientPaymentAdapter(mQuery, this) {
            // Runs each time the query results change. Zero items, for example a patient with no
            // records, hides the list and shows the empty view; any other count does the reverse.
            @Override
            protected void onDataChanged() {
                // Show/hide content if the query returns empty.
                if (getItemCount() == 0) {
                    mMedicalRecordRecycler.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mMedicalRecordRecycler.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }
            }

            // Query failures are only logged to Crashlytics under TAG; this handler shows nothing
            // to the user.
            @Override
            protected void onError(FirebaseFirestoreException e) {
                // Log errors to Crashlytics
                Crashlytics.log(Log.ERROR, TAG, e.getMessage());
            }
        };

        mMedicalRecordRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMedicalRecordRecycler.setAdapter(mAdapter);

        //call adaptor for the first time
        mAdapter.startListening();
    }

    /**
     * Forwards to the host activity saved in onAttach; after onDetach clears mListener this does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener; attaching to any other
        // context throws a RuntimeException at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view creation starts a new adapter, so this one's live query ends with its view.
        if (mAdapter != null) {
            mAdapter.stopListening();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // Called by the adaptor when "pay now" is selected for a record
    @Override
    public void onPayNowSelected(MedicalRecord medicalRecord) {
        // The record chosen in the adapter is handed to the dialog, and the tag "AddPaymentDialog"
        // names the dialog in the fragment manager.
        addPaymentDialogue = AddPaymentDialogFragment.newInstance(medicalRecord);
        addPaymentDialogue.show(getFragmentManager(),"AddPaymentDialog");
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void showToastShort(String message) {
        Toast.makeText(this.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String message) {
        Toast.makeText(this.getContext(), message, Toast.LENGTH_LONG).show();
    }

}
