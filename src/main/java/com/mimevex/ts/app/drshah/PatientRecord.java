/*
 * Shows one patient's medical records as a live list and opens the record editor to view, edit or
 * add entries. onCreate reads the arguments set by a newInstance factory into patientId and
 * patient. onCreateView then binds the views and, when an id is known, builds a Firestore query
 * and a listening adapter whose data callback switches between the list and an empty view. Taps on
 * the sort link flip the list's visual order, and the add and help controls log an analytics event
 * before acting. onDetach and onDestroyView stop the adapter's listening.
 */
package com.mimevex.ts.app.drshah;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimevex.ts.app.drshah.adapter.MedicalRecordAdapter;
import com.mimevex.ts.app.drshah.model.MedicalRecord;
import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PatientRecord.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PatientRecord#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PatientRecord extends Fragment implements MedicalRecordAdapter.OnMedicalRecordSelectedListener {


    /**
     * Bundle argument keys that onCreate reads back. The intents sent to AddMedicalRecordActivity
     * use their own literal extra names instead.
     */
    public static final String KEY_PATIENT_OBJ = "key_patient_obj";
    public static final String KEY_PATIENT_ID = "key_patient_id";
    @BindView(R.id.view_empty)
    ViewGroup mEmptyView;
    @BindView(R.id.sort_record_link)
    TextView sortRecordLink;
    /**
     * Not a ButterKnife field. It is looked up by hand in onCreateView right after
     * ButterKnife.bind.
     */
    RecyclerView mMedicalRecordRecycler;
    /**
     * The query sorts oldest first, so the limit keeps the 1000 earliest visits and drops any
     * records beyond that, which are the latest ones.
     */
    private static final int LIMIT = 1000;
    private String patientId;
    private  Patient patient;

    private OnFragmentInteractionListener mListener;
    private MedicalRecordAdapter mAdapter;
    private Query mQuery;
    private FirebaseAnalytics mFirebaseAnalytics;

    private FirebaseFirestore mFirestore;
    /**
     * Created at construction, before the fragment is attached, so getActivity() here returns
     * null; each view creation replaces it, since a manager serves one list only.
     */
    LinearLayoutManager recyclerViewLayout = new LinearLayoutManager(getActivity());

    public PatientRecord() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment PatientRecord.
     */
    public static PatientRecord newInstance(String patientId) {
        // Delegates with a null patient, so only the id goes into the arguments.
        return newInstance(patientId, null);
    }

    public static PatientRecord newInstance(Patient aPatientObj) {
        return newInstance(null, aPatientObj);
    }

    /**
     * Stores at most one value. When both are given, the id wins and the Patient is dropped, so
     * patient stays null in onCreate.
     */
    public static PatientRecord newInstance(String patientId, Patient aPatientObj) {
        PatientRecord fragment = new PatientRecord();
        Bundle args = new Bundle();
        if (patientId!=null)
            args.putString(KEY_PATIENT_ID, patientId);
        else if (aPatientObj!=null)
            args.putSerializable(KEY_PATIENT_OBJ, aPatientObj);

        // An empty Bundle is still set when both are null. onCreate then leaves patientId null and
        // onCreateView builds no adapter.
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(KEY_PATIENT_ID))
                patientId = arguments.getString(KEY_PATIENT_ID);

            // A serialized Patient also supplies the id when none was passed; for example,
            // newInstance(p) gives patientId = p.getId(). An explicitly passed id is never
            // overwritten.
            if (arguments.containsKey(KEY_PATIENT_OBJ)) {
                patient = (Patient) arguments.getSerializable(KEY_PATIENT_OBJ);
                if (patientId==null)
                    patientId=patient.getId();
            }
            
        }

        // getContext() is non-null here because onAttach runs before onCreate in the fragment
        // lifecycle.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.getContext());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_patient_record, container, false);
        // Must come before configureAdaptor, because the adapter's empty-state callback uses
        // mEmptyView, which this call assigns.
        ButterKnife.bind(this, view);

        mMedicalRecordRecycler = view.findViewById(R.id.recycler_medical_records);

        // Without an id there is no query, so no adapter or layout manager is attached to the
        // list.
        if (patientId != null) {
            configureAdaptor();
        }
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener interface fails at attach time with a
        // RuntimeException naming the context.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

        // Stop listening
        if (mAdapter != null) {
            mAdapter.stopListening();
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

    /**
     * Builds the live query and adapter, then starts listening; the adapter keeps the list in sync
     * until stopListening in onDestroyView.
     */
    private void configureAdaptor() {

        mFirestore = FirebaseFirestore.getInstance();

        // Medical records of this patient, oldest visit first
        mQuery = mFirestore.collection("medicalRecords")
                .whereEqualTo("patientId", patientId)
                .orderBy("visitDate", Query.Direction.ASCENDING)
                .limit(LIMIT);


        // RecyclerView
        mAdapter = new MedicalRecordAdapter(mQuery, this, getContext()) {
            // Switches both views together so exactly one is visible: zero items shows the empty
            // placeholder, and any other count shows the list.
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


            @Override
            protected void onError(FirebaseFirestoreException e) {
                // The exception message is appended directly after the fixed text, with no
                // separator between them.
                showToast("Error: check logs for info." + e.getMessage());
            }
        };

        // doSort flips this same instance, so the manager attached to the list is the one whose
        // order the sort link toggles.
        recyclerViewLayout = new LinearLayoutManager(getContext());
        mMedicalRecordRecycler.setLayoutManager(recyclerViewLayout);
        mMedicalRecordRecycler.setAdapter(mAdapter);

        mAdapter.startListening();
    }

    @OnClick(R.id.sort_record_link)
    public void doSort() {
        // Only the layout manager's order changes; the query itself stays ascending. Reversing
        // shows newest visits first, and the label arrow and analytics event name record which
        // direction is now shown.
        if (recyclerViewLayout.getReverseLayout()) {
            recyclerViewLayout.setReverseLayout(false);
            recyclerViewLayout.setStackFromEnd(false);
            sortRecordLink.setText("Sort \u2193");
            ShahUtils.analyticsUserAction(mFirebaseAnalytics, "patient_record_sort_asc_btn");
        } else {
            recyclerViewLayout.setReverseLayout(true);
            recyclerViewLayout.setStackFromEnd(true);
            sortRecordLink.setText("Sort \u2191");
            ShahUtils.analyticsUserAction(mFirebaseAnalytics, "patient_record_sort_dsc_btn");
        }

        performHapticFeedback();
    }

    private void performHapticFeedback() {
        sortRecordLink.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }


    @Override
    public void onMedicalRecordSelected(MedicalRecord record, boolean isEditable, int idx) {
       // The list position idx is not used; the record is identified by its id alone.
       openAddPatientVisitForEdit(record.getId(), isEditable);
    }

    private void openAddPatientVisitForEdit(String aMedicalRecordId, boolean isEditable) {
        Intent mIntent = new Intent(getContext(), AddMedicalRecordActivity.class);
        // Read-only opens pass SUPPRESS_PROFILE_UPDATE=true. Editable opens leave the extra out
        // entirely rather than sending false.
        if (!isEditable)
            mIntent.putExtra("SUPPRESS_PROFILE_UPDATE", true);

        mIntent.putExtra("MEDICAL_RECORD_REF_ID", aMedicalRecordId);
        mIntent.putExtra("KEY_PATIENT_ID", patientId);

        // The Patient object is forwarded only when one came in through the arguments. patientId
        // is always put, even when it is null.
        if (patient!=null)
            mIntent.putExtra("KEY_PATIENT_OBJ", patient);

        startActivity(mIntent);
    }


    private void showToastShort(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }


    // Add new patient record
    private void openAddNewMRActivty() {
        // Unlike an edit open, no MEDICAL_RECORD_REF_ID extra is sent, only the patient id and, if
        // present, the Patient.
        Intent mIntent = new Intent(getActivity(), AddMedicalRecordActivity.class);
        mIntent.putExtra("KEY_PATIENT_ID", patientId);
        if (patient!=null)
            mIntent.putExtra("KEY_PATIENT_OBJ", patient);

        startActivity(mIntent);
    }


    /**
     * The label and button variants differ only in the analytics event name, which records which
     * control was tapped.
     */
    @OnClick(R.id.img_add_new_lbl)
    public void addNewPatientLbl() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "mr_record_add_new_mr_lbl");
        openAddNewMRActivty();
    }

    @OnClick(R.id.img_add_new_btn)
    public void addNewPatientBtn() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "mr_record_add_new_mr_btn");
        openAddNewMRActivty();
    }

    @OnClick(R.id.img_help_btn)
    public void showHelpBtn() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "mr_record_img_help_btn");
        showHelp();
    }

    @OnClick(R.id.img_help_lbl)
    public void showHelpLbl() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "mr_record_img_help_lbl");
        showHelp();
    }


    public void showHelp() {
        ShahUtils.showHelp(getContext(), "mr");
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
