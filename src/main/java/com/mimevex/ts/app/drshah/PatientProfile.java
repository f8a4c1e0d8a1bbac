/*
 * Shows one patient's profile and offers actions on it. The patient arrives either as a serialized
 * object in the arguments, which is drawn straight into the views, or as an id only. In that case
 * the document is read once from the Firestore "patients" collection and drawn when it arrives.
 * populatePatientProfile fills every field, applies the visibility checks from ShahUtils and the
 * session, then hides rows left empty. Buttons open dialogs for messages, plans and appointments,
 * and an activity for attachments; the plan and appointment listener methods update both the
 * patient object and the matching rows.
 */
package com.mimevex.ts.app.drshah;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahSession;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;

public class PatientProfile extends Fragment implements AddPlanDialogFragment.PlanUpdatedListener,
        UpdateAppointmentDialogFragment.PatientAppointmentListener {
    private static final String TAG = "PatientProfile";
    private OnFragmentInteractionListener mListener;
    private AddPlanDialogFragment addPlanDialogFragment;

    public static final String KEY_PATIENT_ID = "key_patient_id";
    public static final String KEY_PATIENT_OBJ = "key_patient_obj";
    private FirebaseAnalytics mFirebaseAnalytics;


    public static PatientProfile newInstance(String patientId) {
        return newInstance(patientId, null);
    }

    public static PatientProfile newInstance(Patient patient) {
        return newInstance(null, patient);
    }

    /**
     * Same rule as the payment screen: only one key is stored, the id wins when both are given,
     * and passing both as null gives an empty Bundle.
     */
    public static PatientProfile newInstance(String patientId, Patient patient) {
        PatientProfile fragment = new PatientProfile();
        Bundle args = new Bundle();
        if (null != patientId) {
            args.putString(KEY_PATIENT_ID, patientId);
        } else if (null != patient) {
            args.putSerializable(KEY_PATIENT_OBJ, patient);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private String patientId;
    private Patient patient;
    /**
     * Read by populatePatientProfile to decide whether the message button is shown.
     */
    private ShahSession session;

    @BindView(R.id.patient_item_image)
    ImageView patientProfileImageView;

    @BindView(R.id.patient_item_name)
    TextView nameView;

    @BindView(R.id.patient_item_age)
    TextView ageView;

    @BindView(R.id.patient_item_gender)
    TextView genderView;

    @BindView(R.id.patient_item_mobile_number)
    TextView mobileView;

    @BindView(R.id.patient_item_case_no_label)
    TextView caseNoLabel;

    @BindView(R.id.patient_item_case_no_value)
    TextView caseNoValue;

    @BindView(R.id.patient_item_mobile_container)
    LinearLayout patientItemMobileContainer;

    @BindView(R.id.more_personal_details_continer)
    LinearLayout moreDetailContainer;

    @BindView(R.id.toggle_personal_details)
    Button toggleMoreBtn;

    @BindView(R.id.date_of_birth_value)
    TextView dateOfBirthValue;

    @BindView(R.id.next_appointment_container)
    LinearLayout nextAppointmentContainer;

    @BindView(R.id.next_appointment_value)
    TextView nextAppointmentView;

    @BindView(R.id.patient_item_last_visit_date)
    TextView lastVisitView;

    @BindView(R.id.package_expiry_container)
    LinearLayout packageExpiryContainer;

    @BindView(R.id.package_expiry_value)
    TextView packageExpiryValue;

    @BindView(R.id.home_branch_value)
    TextView homeBranchValue;

    @BindView(R.id.home_branch_container)
    LinearLayout homeBranchContainer;

    @BindView(R.id.sms_opt_out_value)
    TextView smsOptOutValue;

    @BindView(R.id.sms_opt_out_container)
    LinearLayout smsOptOutContainer;

    @BindView(R.id.diet_plan_container)
    LinearLayout dietPlanContainer;

    @BindView(R.id.diet_plan_value)
    TextView dietPlanView;

    @BindView(R.id.notes_container)
    LinearLayout notesContainer;

    @BindView(R.id.notes_value)
    TextView notesView;

    @BindView(R.id.email_container)
    LinearLayout emailContainer;

    @BindView(R.id.email_value)
    TextView emailView;

    @BindView(R.id.address_container)
    LinearLayout addressContainer;

    @BindView(R.id.address_value)
    TextView addressView;

    @BindView(R.id.zip_code_container)
    LinearLayout zipCodeContainer;

    @BindView(R.id.zip_code_value)
    TextView zipCodeView;

    @BindView(R.id.added_by_container)
    LinearLayout addedByContainer;

    @BindView(R.id.added_by_value)
    TextView addedByView;

    @BindView(R.id.date_added_container)
    LinearLayout addedDtContainer;

    @BindView(R.id.date_added_value)
    TextView addedDtView;

    @BindView(R.id.inception_dt_container)
    LinearLayout inceptionDtContainer;

    @BindView(R.id.inception_dt_value)
    TextView inceptionDtView;

    @BindView(R.id.ref_src_value)
    TextView refSrcValue;

    @BindView(R.id.ref_src_container)
    LinearLayout refSrcContainer;

    @BindView(R.id.show_attachments)
    ImageButton showAttachments;

    @OnClick(R.id.patient_item_image)
    public void showImage() {
        // The tap is counted in analytics even when no patient is loaded yet.
        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"patient_profile_show_img_btn");
        // The patient field is filled only from the arguments or after the database fetch
        // succeeds, so a tap before then does nothing.
        if (null == patient) {
            return;
        }
        ShahUtils.showImage(getContext(), patient.getProcessedPhotoURL());
    }

    @OnClick(R.id.show_attachments)
    public void showAttachments() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"patient_profile_show_att_btn");
        openShowAttachmentsActivity();
    }

    private void openShowAttachmentsActivity() {
        Intent showAttachementIntent = new Intent(getActivity(), ShowAttachmentsActivity.class);
        // The extra key is the literal string "KEY_PATIENT_ID", not the value of the
        // KEY_PATIENT_ID constant, so the attachments activity has to read that exact string.
        showAttachementIntent.putExtra("KEY_PATIENT_ID", this.getPatientId());
        startActivity(showAttachementIntent);
    }

    /**
     * Prefers the id from the arguments and falls back to the loaded patient's id. It returns null
     * only when the arguments supplied neither.
     */
    private String getPatientId() {
        if (null != this.patientId) {
            return this.patientId;
        } else if (null != this.patient) {
            return this.patient.getId();
        }
        return null;
    }

    @BindView(R.id.send_message_btn)
    ImageButton sendMessageBtn;

    private SendMessageDialogFragment sendMessageDialogFragment;

    @OnClick(R.id.send_message_btn)
    public void showSendMessageDialoge() {
        //show message dialog
        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"patient_profile_msg_btn");
        // The dialog gets the current patient field, which is the argument object or the fetched
        // one. With id-only arguments it stays null until the fetch started in onCreateView
        // succeeds.
        sendMessageDialogFragment = SendMessageDialogFragment.newInstance(this.patient);
        sendMessageDialogFragment.show(getFragmentManager(),"SendMessageDialogFragment");
    }

    @OnClick(R.id.add_plan_btn)
    public void showAddPlanDialogEvt() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"patient_profile_add_plan_btn");
        this.showAddPlanDialog();
    }

    public void showAddPlanDialog() {
        // This fragment implements AddPlanDialogFragment.PlanUpdatedListener, whose onPlanUpdate
        // below refreshes the plan expiry row.
        addPlanDialogFragment = AddPlanDialogFragment.newInstance(this.patient);
        addPlanDialogFragment.show(getFragmentManager(),"AddPaymentDialog");
    }

    private UpdateAppointmentDialogFragment updateAppointmentDialogFragment;

    @OnClick(R.id.update_appointment_btn)
    public void showUpdateAppointmentEvt() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"patient_profile_updt_appointment");
        this.showUpdateAppointment();
    }

    public void showUpdateAppointment() {
        // This fragment implements UpdateAppointmentDialogFragment.PatientAppointmentListener,
        // whose onAppointmentUpdate below refreshes the next appointment row.
        updateAppointmentDialogFragment = UpdateAppointmentDialogFragment.newInstance(this.patient);
        updateAppointmentDialogFragment.show(getFragmentManager(),"UpdateAppointmentDialogFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey(KEY_PATIENT_ID)) {
                patientId = bundle.getString(KEY_PATIENT_ID);
            }
            // An explicit id takes precedence; patientId is derived from the object only when no
            // id was passed.
            if (bundle.containsKey(KEY_PATIENT_OBJ)) {
                patient = (Patient)bundle.getSerializable(KEY_PATIENT_OBJ);
                if (null == patientId) {
                    patientId = patient.getId();
                }
            }
        }

        // Created here, before onCreateView, because populatePatientProfile reads the session on
        // its first draw.
        this.session = new ShahSession(getContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
    }

    private void showToastShort(String message) {
        Toast.makeText(this.getActivity(),message,Toast.LENGTH_SHORT).show();
    }

    private void showToast(String message) {
        Toast.makeText(this.getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_patient_profile, container, false);
        ButterKnife.bind(this, rootView);
        // A patient object from the arguments is drawn at once with no database read. Otherwise
        // the profile is read by id and drawn asynchronously, so the views show their layout
        // defaults until the read answers.
        if (null == this.patient) {
            fetchAndPopulatePatientProfileFromDB(this.patientId);
        } else {
            populatePatientProfile(this.patient);
        }
        return rootView;
    }

    private void fetchAndPopulatePatientProfileFromDB(String patientId) {
        // A single get rather than a snapshot listener, so later edits to the document do not
        // refresh this screen.
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        DocumentReference docRef = mFirestore.collection("patients")
                .document(patientId);

        docRef
            .get()
            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    // The user may have left the profile before the fetch answered
                    if (!isAdded()) {
                        return;
                    }
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        if (document.exists()) {
                            // The id is copied from the document key onto the object, so
                            // getPatientId and the dialogs see it later.
                            patient = document.toObject(Patient.class);
                            patient.setId(document.getId());
                            populatePatientProfile(patient);
                        } else {
                            // Reached when the read succeeded but no document has this id. The
                            // numbers 2 and 3 in the messages tell a missing document apart from a
                            // failed read.
                            Log.w(TAG, "Error while getting patient profile 2 :", task.getException());
                            showToast("Error while getting patient profile 2 :" + task.getException());
                        }
                    } else {
                        Log.w(TAG, "Error while getting patient profile 3 :", task.getException());
                        showToast("Error while getting patient profile 3 :" + task.getException());

                    }
                }
        });
    }

    private void populatePatientProfile(Patient patient) {
        // Resetting the flag together with the toggle text keeps them in step on every draw, so
        // the next toggle click always opens the extra details.
        isShowMore = false;
        toggleMoreBtn.setText(ShahUtils.getSettingString(R.string.show_more_toggle));

        nameView.setText(patient.getfullName());
        mobileView.setText(patient.getMobile());

        ageView.setText(patient.getAge());
        genderView.setText(patient.getFullGender());

        lastVisitView.setText(patient.getFormattedLastVisitDate());
        nextAppointmentView.setText(patient.getFormattedNextVisitDate());

        dietPlanView.setText(patient.getDietPlan());
        notesView.setText(patient.getNotes());

        emailView.setText(patient.getEmail());
        addressView.setText(patient.getAddress());

        zipCodeView.setText(patient.getZip());

        addedByView.setText(patient.getAddedBy());
        addedDtView.setText(patient.getFormattedAddedDate());

        dateOfBirthValue.setText(ShahUtils.formatForUserDisplay(patient.getDob()));

        packageExpiryValue.setText(
                ShahUtils.formatForUserDisplay(patient.getPackageExpiryDate(),""));

        homeBranchValue.setText(patient.getHomeBranch());
        refSrcValue.setText(patient.getRefSource());
        // This row always gets one of two non-empty texts, chosen from the patient's SMS
        // permission.
        smsOptOutValue.setText(ShahUtils.canSendSMSToPatient(patient)?"Allowed":"NOT allowed");

        // The message button depends on the session setting, not on the patient.
        if (ShahUtils.isWhatsAppMsgAllowed(this.session)) {
            sendMessageBtn.setVisibility(View.VISIBLE);
        } else {
            sendMessageBtn.setVisibility(View.INVISIBLE);
        }

        // The mobile row uses INVISIBLE, so it keeps its space in the layout. The email row below
        // uses GONE and collapses.
        if (ShahUtils.canUserSeePatientMobile(getContext())) {
            patientItemMobileContainer.setVisibility(View.VISIBLE);
        } else {
            patientItemMobileContainer.setVisibility(View.INVISIBLE);
        }

        if (ShahUtils.canUserSeePatientEmailId(getContext())) {
            emailContainer.setVisibility(View.VISIBLE);
        } else {
            emailContainer.setVisibility(View.GONE);
        }

        inceptionDtView.setText(patient.getFormattedInceptionDate());

        // The case number and its label show only for a non-null, non-empty value. This check does
        // not trim, so a value of only spaces still counts as present.
        if (null != patient.getCaseFileNumber() && !"".equalsIgnoreCase(patient.getCaseFileNumber())) {
            caseNoLabel.setVisibility(View.VISIBLE);
            caseNoValue.setVisibility(View.VISIBLE);
            caseNoValue.setText(patient.getCaseFileNumber());
        } else {
            caseNoLabel.setVisibility(View.GONE);
            caseNoValue.setVisibility(View.GONE);
        }

        // Must run after every text above is set, because it decides from the text now held in
        // each view.
        hideItemsWithNoDetails();

        // Runs last. Any exception thrown while starting the load is caught and printed, so it
        // cannot escape populatePatientProfile, and the person drawable stands in until the photo
        // loads.
        try {
            Glide.with(patientProfileImageView.getContext())
                    .load(patient.getProcessedPhotoURL())
                    .placeholder(R.drawable.person)
                    .apply(RequestOptions.circleCropTransform())
                    .into(patientProfileImageView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Hides the rows whose value is empty
    private void hideItemsWithNoDetails() {
        // Each check trims the text, so values made only of whitespace also hide their row. Rows
        // are only ever set to GONE here, never back to VISIBLE. That is why onPlanUpdate and
        // onAppointmentUpdate make their rows visible themselves.
        if ("".equalsIgnoreCase(this.nextAppointmentView.getText().toString().trim())) {
            this.nextAppointmentContainer.setVisibility(View.GONE);
        }

        if ("".equalsIgnoreCase(this.homeBranchValue.getText().toString().trim())) {
            this.homeBranchContainer.setVisibility(View.GONE);
        }

        if ("".equalsIgnoreCase(this.smsOptOutValue.getText().toString().trim())) {
            this.smsOptOutContainer.setVisibility(View.GONE);
        }

        if ("".equalsIgnoreCase(this.packageExpiryValue.getText().toString().trim())){
            this.packageExpiryContainer.setVisibility(View.GONE);
        }

        if ("".equalsIgnoreCase(this.dietPlanView.getText().toString().trim())){
            this.dietPlanContainer.setVisibility(View.GONE);
        }

        if ("".equalsIgnoreCase(this.notesView.getText().toString().trim())){
            this.notesContainer.setVisibility(View.GONE);
        }

        if ("".equalsIgnoreCase(this.emailView.getText().toString().trim())){
            this.emailContainer.setVisibility(View.GONE);
        }

        if ("".equalsIgnoreCase(this.addressView.getText().toString().trim())){
            this.addressContainer.setVisibility(View.GONE);
        }

        if ("".equalsIgnoreCase(this.zipCodeView.getText().toString().trim())){
            this.zipCodeContainer.setVisibility(View.GONE);
        }

        if ("".equalsIgnoreCase(this.addedByView.getText().toString().trim())){
            this.addedByContainer.setVisibility(View.GONE);
        }

        if ("".equalsIgnoreCase(this.addedDtView.getText().toString().trim())){
            this.addedDtContainer.setVisibility(View.GONE);
        }

        if ("".equalsIgnoreCase(this.inceptionDtView.getText().toString().trim())){
            this.inceptionDtContainer.setVisibility(View.GONE);
        }

        if ("".equalsIgnoreCase(this.refSrcValue.getText().toString().trim())){
            this.refSrcContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Tracks whether the extra personal details are open; populatePatientProfile resets it to
     * false.
     */
    private boolean isShowMore = false;
    @OnClick(R.id.toggle_personal_details)
    public void onMoreToggleClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"patient_profile_more_btn");
        // Each click flips the flag and sets both the button text and the container visibility
        // from it. For example, going from false to true shows the container and the "show less"
        // text.
        isShowMore = !isShowMore;
        if (isShowMore) {
            toggleMoreBtn.setText(ShahUtils.getSettingString(R.string.show_less_toggle));
            moreDetailContainer.setVisibility(View.VISIBLE);
        } else {
            toggleMoreBtn.setText(ShahUtils.getSettingString(R.string.show_more_toggle));
            moreDetailContainer.setVisibility(View.GONE);
        }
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
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPlanUpdate(Date planExpiryDate) {
        // The new expiry date is stored on the patient as well as shown. The row is forced visible
        // because hideItemsWithNoDetails may have hidden it while the expiry was empty.
        this.patient.setPackageExpiryDate(planExpiryDate);
        packageExpiryValue.setText(ShahUtils.formatForUserDisplay(planExpiryDate));
        packageExpiryContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAppointmentUpdate(Date nextAppointmentDate, String notes) {
        // The row is forced visible for the same reason as in onPlanUpdate. The date and notes are
        // also stored on the patient object, so later dialogs opened from this screen receive
        // them.
        nextAppointmentView.setText(ShahUtils.formatForUserDisplay(nextAppointmentDate));
        nextAppointmentContainer.setVisibility(View.VISIBLE);
        this.patient.setAppointmentNotes(notes);
        this.patient.setNextVisitDate(nextAppointmentDate);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
