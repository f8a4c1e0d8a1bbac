/*
 * Shows a dialog that reschedules a patient's next appointment and edits its notes, then writes
 * both to the patient's Firestore document. The Patient arrives serialized in the arguments Bundle
 * from newInstance, is read back in onCreate, and fills the current-date and notes views once
 * onCreateView binds the layout. Tapping the new-date field opens a date picker that writes into a
 * shared Calendar. Save checks that field, then commits a batched update while a spinner replaces
 * the form. On success, a host activity that implements PatientAppointmentListener receives the
 * new date and trimmed notes, and the dialog closes.
 */
package com.mimevex.ts.app.drshah;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahConstants;
import com.mimevex.ts.app.drshah.util.ShahSession;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.mimevex.ts.app.drshah.wrapper.FirebasePerformanceWrapper;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UpdateAppointmentDialogFragment extends DialogFragment {

    public static final String TAG = "UpdateAppointmentDialogFragment";

    /**
     * Bundle key under which newInstance stores the Patient and onCreate reads it back.
     */
    public static final String KEY_PATIENT_DETAIL = "KEY_PATIENT_DETAIL";

    private View mRootView;
    private Patient patient;

    /**
     * Flow timer started in onCreate; cancel, failure and success each add a metric to it, and
     * only a successful save stops it.
     */
    final FirebasePerformanceWrapper performanceUserFlowTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_USER_FLOW_PREFIX+"UPDATE_APPOINTMENT");
    /**
     * Times just the Firestore commit: it is started before the batch is built and stopped in the
     * completion listener whatever the outcome.
     */
    final FirebasePerformanceWrapper performanceSaveSysTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_SYS_TIME_PREFIX+"UPDATE_APPOINTMENT_SAVE");

    private FirebaseAnalytics mFirebaseAnalytics;
    private PatientAppointmentListener mPatientAppointmentListener;

    @BindView(R.id.notes) EditText notes;
    @BindView(R.id.current_date) TextView currentDate;
    @BindView(R.id.new_date) EditText newDate;

    @BindView(R.id.button_cancel) Button buttonCancel;
    @BindView(R.id.button_save) Button buttonSave;

    @BindView(R.id.user_form) LinearLayout formContainer;
    @BindView(R.id.loadingPanel)  LinearLayout loadingSpinnerContainer;

    /**
     * Holds the chosen appointment day. It starts at the current date and time, and the picker
     * overwrites only year, month and day, so the saved Date keeps the time of day from when the
     * fragment was created.
     */
    private Calendar newAppointmentDateCal = Calendar.getInstance();

    /**
     * Set while a commit is in flight so repeated Save taps return early; the success, failure and
     * completion listeners all clear it.
     */
    boolean isAddingInProcess = false;
    boolean isSuccessFullyAdded = false;

    private FirebaseFirestore db;
    private static final int LIMIT = 100;


    public UpdateAppointmentDialogFragment() {
    }

    /**
     * Puts the patient into the arguments Bundle, which the framework restores when it re-creates
     * the fragment. A null patient leaves the key out, so onCreate keeps the field null and
     * onCreateView skips populating the form.
     */
    public static UpdateAppointmentDialogFragment newInstance(Patient patient) {
        UpdateAppointmentDialogFragment frag = new UpdateAppointmentDialogFragment();
        Bundle args = new Bundle();

        if ( patient != null ) {
            args.putSerializable(KEY_PATIENT_DETAIL, patient);
        }

        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_PATIENT_DETAIL)) {
            patient = (Patient) args.getSerializable(KEY_PATIENT_DETAIL);
        }

        // Analytics instance used by every later event call; the open event and the flow timer
        // fire once per fragment creation.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance( getContext() );
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:UPDATE_APPOINTMENT");
        performanceUserFlowTime.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.dialog_update_appointment, container, false);
        // Binding must come before configureDatePickers and populatePage, because both touch the
        // bound views.
        ButterKnife.bind(this, mRootView);

        configureDatePickers();

        if (patient != null) {
            populatePage( patient );
        }

        return mRootView;
    }

    /**
     * Only a host that implements PatientAppointmentListener gets the post-save callback; any
     * other host leaves the listener null and the save completes without one.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PatientAppointmentListener) {
            mPatientAppointmentListener = (PatientAppointmentListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Widens the dialog to full screen width while keeping its height to the content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @OnClick (R.id.button_save)
    public void onSaveClick() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "update_appointment_save_clk");
        updateAppointment();
    }

    @OnClick (R.id.button_cancel)
    public void onCancelClicked() {

        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "UPDATE_APPOINTMENT_cancel_exit_flow");
        performanceUserFlowTime.addMetricCancelled(); //performance cancel_flow
        exitFlow();
    }

    private void configureDatePickers() {

        // Copies the picked date into the shared Calendar. monthOfYear is zero-based like
        // Calendar.MONTH, so it is stored unchanged: picking the fifth of March passes 2 and sets
        // MONTH to 2.
        final DatePickerDialog.OnDateSetListener newAppointmentDatePicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                newAppointmentDateCal.set(Calendar.YEAR, year);
                newAppointmentDateCal.set(Calendar.MONTH, monthOfYear);
                newAppointmentDateCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateNewAppointmentDateValue();

            }
        };

        newDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Seeds the picker from the Calendar, so it reopens on the last chosen day, or on
                // today before any choice.
                new DatePickerDialog(getContext(), newAppointmentDatePicker, newAppointmentDateCal
                        .get(Calendar.YEAR), newAppointmentDateCal.get(Calendar.MONTH),
                        newAppointmentDateCal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private void updateNewAppointmentDateValue() {
        // The display pattern comes from a settings string; Locale.US keeps month names and digits
        // the same whatever the device locale is.
        String myFormat = ShahUtils.getSettingString(R.string.setting_format_date_user_display);
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        newDate.setText(sdf.format(newAppointmentDateCal.getTime()));
    }

    private void populatePage(Patient patient) {
        currentDate.setText( patient.getFormattedNextVisitDate() );
        notes.setText( patient.getAppointmentNotes() );
    }

    private boolean areFieldsValid()  {
        boolean isValid = true;

        // NOT Empty Fields
        if ( newDate.getText().toString().equals( "" ) ) {
            showToast("New Appointment date is mandatory");
            ShahUtils.analyticsValidationFailed(mFirebaseAnalytics, "update_appointment_mandatory_dt");
            isValid = false;
        }

        return isValid;
    }

    private void updateAppointment() {
        if (!areFieldsValid()) {
            return;
        }

        updateExisitingPatientInDB();
    }

    /**
     * getContext() returns null once the fragment is detached, which makes Toast.makeText throw.
     * Failures like that are logged to Crashlytics so a late save callback does not crash.
     */
    private void showToast( String msg) {
        try {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(Log.INFO,"UpdateAppointmentDialogFragment", "showToastFailed Ex "+ ex.getMessage());
        }
    }

    /**
     * Same guard as showToast, with the short duration used for the success message.
     */
    private void showToastShort( String msg) {
        try {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(Log.INFO,"UpdateAppointmentDialogFragment", "showToastFailed Ex "+ ex.getMessage());
        }
    }

    /**
     * Dismisses only while visible, and allows state loss so it can run from an asynchronous
     * callback after the activity has saved its state.
     */
    public void exitFlow() {
        if ( isVisible() ) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Swaps the form and the spinner so that exactly one of them is shown.
     */
    private void showLoadingPanel( boolean isLoading ) {
        if ( isLoading ) {
            formContainer.setVisibility( View.GONE );
            loadingSpinnerContainer.setVisibility( View.VISIBLE );
        } else {
            loadingSpinnerContainer.setVisibility( View.GONE );
            formContainer.setVisibility( View.VISIBLE );
        }
    }

    private void updateExisitingPatientInDB() {
        // Prevents a second commit while one is pending; the flag is set below, before the commit
        // starts.
        if (isAddingInProcess) {
            return;
        }

        ShahSession session = new ShahSession( getActivity() );
        String patientID = patient.getId();

        performanceSaveSysTime.start();

        WriteBatch batch = FirebaseFirestore.getInstance().batch();

        isAddingInProcess = true;
        showLoadingPanel( true );
        // The document path is patients/<patient id> in the client-specific database from
        // ShahUtils; a batch update fails if that document does not exist.
        DocumentReference docRef = ShahUtils.getFirestoreDbForClient(session).collection("patients").document(patientID);

        // All four field updates go in one batch, so the document gets all of them or none. The
        // email is lowercased, and the server fills in updatedDate at commit time.
        batch.update(docRef, "nextVisitDate", newAppointmentDateCal.getTime());
        batch.update(docRef, "appointmentNotes", notes.getText().toString().trim());
        batch.update(docRef, "updatedByEmail", session.getUser().getEmailId().toLowerCase());
        batch.update(docRef, "updatedDate", FieldValue.serverTimestamp());

        // The completion listener runs on both outcomes and repeats the spinner and flag reset, so
        // the form comes back whether the commit succeeded or failed.
        batch.commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully written!");
                        showLoadingPanel( false );
                        isAddingInProcess = false;
                        //write performance metrics.
                        performanceSaveSysTime.addMetricSuccess();
                        performanceUserFlowTime.addMetricSuccess();
                        // Passing true makes recordUpdatedSuccessfully close the dialog after it
                        // notifies the listener.
                        recordUpdatedSuccessfully(true);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        Log.w(TAG, "Error writing document", e);
                        Crashlytics.log(Log.ERROR,"UpdateAppointmentDialogFragment", "Add Patient | Err: " +  e.getMessage() );

                        showLoadingPanel( false );
                        isAddingInProcess = false;
                        performanceSaveSysTime.addMetricFailed();
                        performanceUserFlowTime.addMetricFailed();
                        showToast("Error adding document " + e );
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        showLoadingPanel( false );
                        isAddingInProcess = false;
                        performanceSaveSysTime.stop(); // stop the performance time here.
                    }
                });
    }

    /**
     * Reads the date and notes again from the Calendar and the text field; the hidden form keeps
     * the user from changing them during the commit.
     */
    private void recordUpdatedSuccessfully( boolean isExit ) {
        showToastShort( "Appointment Date Updated");
        performanceUserFlowTime.stop(); // stop the performance time here.
        if (mPatientAppointmentListener != null) {
            mPatientAppointmentListener.onAppointmentUpdate(newAppointmentDateCal.getTime(), notes.getText().toString().trim());
        }
        if ( isExit ) {
            exitFlow();
        }
    }


    /**
     * Callback the host activity implements to receive the saved date and the trimmed notes.
     */
    interface PatientAppointmentListener {
        void onAppointmentUpdate(Date appointmentDate, String appointmentNotes);
    }
}
