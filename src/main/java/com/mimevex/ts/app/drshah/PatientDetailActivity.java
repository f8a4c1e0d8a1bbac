/*
 * Shows one patient's screen from either a serialized Patient or just its id passed in the
 * launching intent. It fills a profile slot and, depending on the signed-in user's role, a record
 * slot. onCreate reads the extras and finishes when neither is present. onPostResume rebuilds the
 * session, starts a Firestore fetch when only the id is known, and loads the fragments. onPause
 * clears the patient object, so every later resume runs from the id again. Menu actions log an
 * analytics event, then either launch another activity with the patient or forward to the profile
 * fragment, which also receives the plan and appointment dialog callbacks.
 */
package com.mimevex.ts.app.drshah;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahSession;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Date;

/**
 * Implements the listener interfaces of the fragments and dialogs it hosts; only the plan and
 * appointment callbacks do anything, and both forward to the profile fragment.
 */
public class PatientDetailActivity extends AppCompatActivity
        implements PatientPaymentRecord.OnFragmentInteractionListener,
        PatientProfile.OnFragmentInteractionListener,
        PatientRecord.OnFragmentInteractionListener,
        AddPlanDialogFragment.PlanUpdatedListener,
        UpdateAppointmentDialogFragment.PatientAppointmentListener {

    /**
     * Extra keys read in onCreate; KEY_PATIENT_OBJ is also used when launching NewPatientActivity,
     * while other launches here use their own key strings such as "KEY_PATIENT_ID".
     */
    public static final String KEY_PATIENT_ID = "key_patient_id";
    public static final String KEY_PATIENT_OBJ = "key_patient_obj";
    private static final String TAG = "PatientDetailActivity";
    ShahSession session;
    private SendMessageDialogFragment sendMessageDialogFragment;
    @BindView(R.id.add_floating_btn)
    FloatingActionButton floatingActionButton;
    /**
     * Once onCreate sets patientId it keeps that value, while patient is cleared in onPause and
     * refilled only by the Firestore fetch.
     */
    String patientId = null;
    Patient patient = null;
    PatientProfile patientProfile = null;
    PatientRecord patientRecord = null;
    PatientPaymentRecord patientPaymentRecord = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Menu menu;

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The session is recreated on every resume, so the role checks in the menu and in
        // loadFragments read the current user.
        session = new ShahSession(PatientDetailActivity.this);
        if (patient == null && patientId == null) {
            // force exit
            exitFlow();
        } else if (patient == null) {
            // only the id is known, so load the patient from the database
            fetchAndPopulatePatientProfileFromDB(patientId);
        }
        // Example: launched with only an id, patient is null and patientId is set, so both the
        // fetch and the id-based fragment load run; the same happens on every resume after a
        // pause.
        if (patient != null || patientId != null) {
            loadFragments();
        }
    }

    /**
     * Hides menu items the current user may not use; it needs the menu captured in
     * onCreateOptionsMenu and reads the session that onPostResume sets.
     */
    private void removeUnavailableMenuItems() {
        if (menu != null && !ShahUtils.isWhatsAppMsgAllowed(PatientDetailActivity.this)) {
            MenuItem sendMessage = menu.findItem(R.id.menu_send_message);
            if (sendMessage != null)
                sendMessage.setVisible(false);
        }
        // The medical record item needs at least the doctor role, matching the floating button's
        // visibility in loadFragments.
        if (menu != null && !session.getUser().isDoctorAtleast() ) {
            MenuItem addMedicalRecord = menu.findItem(R.id.menu_add_medical_record);
            if (addMedicalRecord != null)
                addMedicalRecord.setVisible(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Kept so removeUnavailableMenuItems can look up items in it.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_patient_detail, menu);
        removeUnavailableMenuItems();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch logs an analytics event before acting; any id not listed goes straight to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.menu_add_medical_record:
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "pat_det_mnu_add_MR");
                openAddNewMRActivty();
                break;
            case R.id.menu_add_payment:
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "pat_det_mnu_add_payment");
                openPatientPaymentActivity();
                break;
            case R.id.menu_copy_patient_profile:
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "pat_det_mnu_copy_patient");
                // Copying and editing expose the patient's contact data, so both email and mobile
                // visibility are required; otherwise only a toast is shown.
                if (ShahUtils.canUserSeePatientEmailId(PatientDetailActivity.this) && ShahUtils.canUserSeePatientMobile(PatientDetailActivity.this)){
                    copyPatientProfile();
                }
                else {
                    showToast("You are not authorised to Copy Patient Profile File, Contact Sr. Doctor/Receptionist");
                }
                break;
            case R.id.menu_edit_patient_profile:
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "pat_det_mnu_edit_patient");
                if (ShahUtils.canUserSeePatientEmailId(PatientDetailActivity.this) && ShahUtils.canUserSeePatientMobile(PatientDetailActivity.this)){
                    editPatientProfile();
                }
                else {
                    showToast("You are not authorised to Edit Patient Profile File, Contact Sr. Doctor/Receptionist");
                }
                break;
            case R.id.menu_help:
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "pat_det_mnu_help");
                ShahUtils.showHelp(PatientDetailActivity.this, "PatientDetailMenu");
                break;
            case R.id.menu_manage_package:
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "pat_det_mnu_package");
                showAddPlanDialog();
                break;
            case R.id.menu_send_message:
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "pat_det_mnu_send_msg");
                showSendMessageDialoge();
                break;
            case R.id.menu_share_with_friend:
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "pat_det_mnu_share");
                ShahUtils.showShareAppIntent(PatientDetailActivity.this);
                break;
            case R.id.menu_show_attachments:
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "pat_det_mnu_attachment");
                openShowAttachmentsActivity();
                break;
            case R.id.menu_sign_out:
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "pat_det_mnu_sign_out");
                signOut();
                // signOut also finishes this activity; the app is then sent to the home screen.
                ShahUtils.minimiseAndShowHome(this);
                break;
            case R.id.menu_update_appointment:
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "pat_det_mnu_appointment");
                showUpdateAppointment();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // reset this - just to be sure we have clean state so activity doesn't run with stale data.
        patient = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_detail);
        setTitle(ShahUtils.getBrandName(this));
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Binding must follow setContentView so the floating button can be found in the layout.
        ButterKnife.bind(this);

        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"PAGE:OPEN:PATIENT_DETAILS");

        // The id extra takes precedence; the object's own id is used only when no id was passed.
        if (getIntent().hasExtra(KEY_PATIENT_ID)) {
            patientId = getIntent().getExtras().getString(KEY_PATIENT_ID);
        }

        if (getIntent().hasExtra(KEY_PATIENT_OBJ)) {
            patient = (Patient) getIntent().getExtras().getSerializable(KEY_PATIENT_OBJ);
            // incase if not included
            if (patientId == null) {
                // Filling patientId from the deserialized patient gives getPatientId and the
                // payment screen an id to work with.
                patientId = patient.getId();
            }
        }

        if (patient == null && patientId == null) {
            // force exit
            exitFlow();
        }

    }



    /**
     * Both delegate to the profile fragment, so loadFragments must already have run.
     */
    public void showAddPlanDialog() {
        patientProfile.showAddPlanDialog();
    }

    public void showUpdateAppointment() {
        patientProfile.showUpdateAppointment();
    }

    /**
     * Builds fresh fragment instances on every call, preferring the full patient object over the
     * id; with neither it throws, though onPostResume checks before calling.
     */
    public void loadFragments() {
        session = new ShahSession(PatientDetailActivity.this);

        if (patient != null) {
            patientProfile = PatientProfile.newInstance(patient);
            patientRecord = PatientRecord.newInstance(patient);
            patientPaymentRecord = PatientPaymentRecord.newInstance(patient);
        } else if(patientId != null) {
            patientProfile = PatientProfile.newInstance(patientId);
            patientRecord = PatientRecord.newInstance(patientId);
            patientPaymentRecord = PatientPaymentRecord.newInstance(patientId);
        } else {
            throw new IllegalArgumentException("Must pass extra key_patient_id OR key_patient_obj");
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The profile slot is filled for every user.
        fragmentTransaction.replace(R.id.patient_profile_fragment, patientProfile);

        // Doctors and above get the medical record fragment and the add button. Reception users
        // get the payment record in the same slot. Lower roles get neither the button nor any
        // record fragment.
        if (session.getUser().isDoctorAtleast()) {
            fragmentTransaction.replace(R.id.patient_record_fragment, patientRecord);
            floatingActionButton.setVisibility(View.VISIBLE);
        } else {
            // if not doctor then hide add medical record floating button
            floatingActionButton.setVisibility(View.GONE);
            if (session.getUser().isReceptionAtleast()) {
                fragmentTransaction.replace(R.id.patient_record_fragment, patientPaymentRecord);
            }
        }
        fragmentTransaction.commit();
    }

    private void exitFlow() {
        finish();
    }

    /**
     * Prefers the stored id and falls back to the patient's own id; the result can be null, and it
     * is passed on as the extra unchanged.
     */
    private String getPatientId() {
        if (patientId != null) {
            return patientId;
        } else if (patient != null) {
            return patient.getId();
        } else {
            return null;
        }
    }

    private void openShowAttachmentsActivity() {
        Intent intent = new Intent(this, ShowAttachmentsActivity.class);
        intent.putExtra("KEY_PATIENT_ID", getPatientId());
        startActivity(intent);
    }

    private void openAddNewMRActivty() {
        Intent addMedicalRecordsIntent = new Intent(this, AddMedicalRecordActivity.class);
        addMedicalRecordsIntent.putExtra("KEY_PATIENT_ID", getPatientId());
        // might be null, but fine
        if (patient != null) {
            addMedicalRecordsIntent.putExtra("KEY_PATIENT_OBJ", patient);
        }

        startActivity(addMedicalRecordsIntent);
    }

    @OnClick(R.id.add_floating_btn)
    public void onFloatingBtnClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"patient_detail_add_mr_float");
        openAddNewMRActivty();
    }

    private void fetchAndPopulatePatientProfileFromDB(String patientId) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Reads patients/{patientId}. A missing document leaves patient null without exiting,
        // while a failed read logs, shows the error and finishes.
        DocumentReference docRef = db.collection("patients").document(patientId);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        patient = document.toObject(Patient.class);
                        // Copies the snapshot's document id onto the mapped patient.
                        patient.setId(document.getId());
                    }
                } else {
                    Log.w(TAG, "patient profile failed to load", task.getException());
                    showToast("patient profile failed to load" + task.getException());
                    exitFlow();
                }
            }
        });
    }

    private void showToastShort(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void signOut() {
        ShahUtils.signOut(PatientDetailActivity.this);
        finish();
    }

    public void showSendMessageDialoge() {
        if (ShahUtils.isWhatsAppMsgAllowed(PatientDetailActivity.this)) {
            // Receives the current patient, which stays null until the Firestore fetch completes
            // when the screen was opened with an id only.
            sendMessageDialogFragment = SendMessageDialogFragment.newInstance(patient);
            sendMessageDialogFragment.show(getSupportFragmentManager(), "SendMessageDialogFragment");
        } else {
            showToast("Not Authorised");
        }
    }

    public void editPatientProfile() {
        if (patient == null) {
            showToast("Patient profile is still loading, try again");
            return;
        }
        Intent editPatientProfileIntent = new Intent(this, NewPatientActivity.class);
        // The edit flag is sent as the string "true"; edit and copy otherwise pass the same
        // patient object under KEY_PATIENT_OBJ.
        editPatientProfileIntent.putExtra("KEY_IS_EDIT_MODE", "true");
        editPatientProfileIntent.putExtra(KEY_PATIENT_OBJ, patient);
        startActivity(editPatientProfileIntent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public void copyPatientProfile() {
        if (patient == null) {
            showToast("Patient profile is still loading, try again");
            return;
        }
        Intent copyPatientProfileIntent = new Intent(this, NewPatientActivity.class);
        copyPatientProfileIntent.putExtra(KEY_PATIENT_OBJ, patient);
        startActivity(copyPatientProfileIntent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public void openPatientPaymentActivity() {
        Intent openPatientPaymentIntent = new Intent(this, PatientPaymentActivity.class);
        // Uses the payment activity's own key constant, whose value equals KEY_PATIENT_ID here.
        openPatientPaymentIntent.putExtra(PatientPaymentActivity.KEY_PATIENT_ID, patientId);
        startActivity(openPatientPaymentIntent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    public void openMainActivity() {
        Intent openMainActivityIntent = new Intent(this, MainActivity.class);
        startActivity(openMainActivityIntent);
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onPlanUpdate(Date planEndDate) {
        // Callbacks from the plan and appointment dialogs are forwarded to the profile fragment,
        // which must already exist.
        patientProfile.onPlanUpdate(planEndDate);
    }

    @Override
    public void onAppointmentUpdate(Date appointmentDate, String comment) {
        patientProfile.onAppointmentUpdate(appointmentDate, comment);
    }
}
