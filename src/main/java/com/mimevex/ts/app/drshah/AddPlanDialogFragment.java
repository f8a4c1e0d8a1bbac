/*
 * Extends a patient's package. The dialog shows the current expiry date and up to twenty past
 * package records, lets the user pick a new expiry date and enter an amount and notes, and on save
 * writes both the patient's new expiry and a new package record in one Firestore transaction.
 * Control runs from the save click through validation to the transaction, whose callbacks restore
 * the form, stop the performance timers and, on success, report the new date to the host activity
 * and close the dialog. One Calendar holds the picked date and is read by the date field, the
 * saved record and the listener callback. An in-progress flag blocks a second save until the first
 * finishes, and both page population and saving read the patient passed to newInstance.
 */
package com.mimevex.ts.app.drshah;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimevex.ts.app.drshah.model.PackageRecord;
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
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddPlanDialogFragment extends DialogFragment {
    public static final String TAG = "AddPaymentDialog";
    public static final String KEY_PATIENT_DETAIL = "KEY_PATIENT_DETAIL";
    /**
     * Maximum number of history records fetched for the table.
     */
    private static final int LIMIT = 20;

    @BindView(R.id.paying_amt_value)
    EditText payingAmtValue;
    @BindView(R.id.notes)
    EditText notes;
    @BindView(R.id.package_expiry_value)
    TextView packageExpiryValue;
    @BindView(R.id.new_expiry_date)
    EditText newExpiryDate;
    @BindView(R.id.plan_history_table)
    TableLayout dataTableLayout;
    @BindView(R.id.button_cancel)
    Button buttonCancel;
    @BindView(R.id.button_save)
    Button buttonSave;
    @BindView(R.id.user_form)
    LinearLayout formContainer;
    @BindView(R.id.loadingPanel)
    LinearLayout loadingSpinnerContainer;

    private View mRootView;
    private FirebaseFirestore db;
    private Patient patient;
    private PlanUpdatedListener mPlanUpdatedListener;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Times the whole visit from onCreate until cancel, save success or save failure; the second
     * timer covers only the transaction.
     */
    final FirebasePerformanceWrapper performanceUserFlowTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_USER_FLOW_PREFIX + "Add_PLAN");
    final FirebasePerformanceWrapper performanceSaveSysTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_SYS_TIME_PREFIX + "ADD_PLAN_SAVE");

    /**
     * Starts at the current moment. The picker overwrites only year, month and day, so the time of
     * day is kept, and both the saved record and the listener callback read this value.
     */
    private Calendar newExpiryDateCalendar = Calendar.getInstance();
    /**
     * Set before the transaction starts and cleared in both its success and failure callbacks, so
     * save clicks in between only show a toast.
     */
    boolean isAddingInProcess = false;
    boolean successFullyAdded = false;

    /**
     * Implemented by a host activity that wants the new expiry date after a successful save; see
     * onAttach.
     */
    interface PlanUpdatedListener {
        void onPlanUpdate(Date newDate);
    }

    /**
     * Stores the patient as a Serializable argument so it is restored with the fragment; with a
     * null patient the key is left out and onCreate leaves the field null.
     */
    public static AddPlanDialogFragment newInstance(Patient patient) {
        AddPlanDialogFragment dialog = new AddPlanDialogFragment();
        Bundle args = new Bundle();
        if (patient != null) {
            args.putSerializable(KEY_PATIENT_DETAIL, patient);
        }
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Reads the patient back from the arguments, logs the page-open event and starts the flow
     * timer that the cancel, success and failure paths stop.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(KEY_PATIENT_DETAIL)) {
            patient = (Patient) bundle.getSerializable(KEY_PATIENT_DETAIL);
        }
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:ADD_PLAN");
        performanceUserFlowTime.start();
    }

    /**
     * Binding must come before configureDatePickers, which sets a click listener on the bound date
     * field; the current expiry and history are loaded only when a patient was supplied.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_add_plan, container, false);
        ButterKnife.bind(this, mRootView);
        configureDatePickers();
        if (patient != null) {
            populatePage(patient);
            fetchAndPopulatePackageHistory(patient.getId());
        }
        return mRootView;
    }

    /**
     * Only a context that implements PlanUpdatedListener is kept; otherwise a successful save
     * closes the dialog without notifying anyone.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PlanUpdatedListener) {
            mPlanUpdatedListener = (PlanUpdatedListener) context;
        }
    }

    /**
     * Widens the dialog window to full width once the window exists, keeping its height to the
     * content.
     */
    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @OnClick(R.id.button_save)
    public void onSaveClick() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "add_plan_save_clk");
        addPlanRecord();
    }

    /**
     * Records the cancelled metric before stopping the flow timer, then closes the dialog without
     * saving.
     */
    @OnClick(R.id.button_cancel)
    public void onCancelClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "ADD_PLAN_cancel_to_exit_flow");
        performanceUserFlowTime.addMetricCancelled();
        performanceUserFlowTime.stop();
        exitFlow();
    }

    /**
     * The date field opens a picker on click, and the picker starts at the calendar's current
     * value. Its month is zero-based like Calendar.MONTH, so choosing month index 2 stores March
     * directly.
     */
    private void configureDatePickers() {
        final DatePickerDialog.OnDateSetListener newExpiryDatePicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                newExpiryDateCalendar.set(Calendar.YEAR, year);
                newExpiryDateCalendar.set(Calendar.MONTH, monthOfYear);
                newExpiryDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateNewExpiryDateValue();
            }
        };

        newExpiryDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), newExpiryDatePicker,
                        newExpiryDateCalendar.get(Calendar.YEAR),
                        newExpiryDateCalendar.get(Calendar.MONTH),
                        newExpiryDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Formats with the date pattern from settings in Locale.US, so the text does not vary with the
     * device language; the field stays empty until a date is first picked.
     */
    private void updateNewExpiryDateValue() {
        String format = ShahUtils.getSettingString(R.string.setting_format_date_user_display);
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
        newExpiryDate.setText(sdf.format(newExpiryDateCalendar.getTime()));
    }

    private void populatePage(Patient patient) {
        packageExpiryValue.setText(ShahUtils.formatForUserDisplay(patient.getPackageExpiryDate()));
    }

    /**
     * Checks the date, then the amount, and reports only the first failure with a toast and an
     * analytics event. The amount is trimmed, so an entry of only spaces fails while 0 passes; the
     * date text is only ever set by the picker.
     */
    private boolean areFieldsValid() {
        if (newExpiryDate.getText().toString().equals("")) {
            showToast("New Expiry date is mandatory");
            ShahUtils.analyticsValidationFailed(mFirebaseAnalytics, "add_plan_mandatory_exp_dt");
        } else if (payingAmtValue.getText().toString().trim().equals("")) {
            showToast("Amount paying is mandatory, you can also enter 0");
            ShahUtils.analyticsValidationFailed(mFirebaseAnalytics, "add_plan_mandatory_amt");
        } else {
            return true;
        }
        return false;
    }

    private void addPlanRecord() {
        if (areFieldsValid()) {
            pushNewRecordToDb();
        }
    }

    /**
     * Any exception from building or showing the toast, for example once the fragment has no
     * context, is logged to Crashlytics instead of propagating.
     */
    private void showToast(String msg) {
        try {
            Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(Log.INFO, TAG, "showToastFailed Ex " + e.getMessage());
        }
    }

    private void showToastShort(String msg) {
        try {
            Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(Log.INFO, TAG, "showToastFailed Ex " + e.getMessage());
        }
    }


    /**
     * Dismisses only while the dialog is visible, and allows state loss because the save callback
     * can arrive after the activity has saved its state.
     */
    public void exitFlow() {
        if (isVisible()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Parses the trimmed amount text with the shared helper; on the save path validation has
     * already rejected blank input.
     */
    private float getPayingAmt() {
        return ShahUtils.parseFloat(payingAmtValue.getText().toString().trim());
    }

    /**
     * Swaps the form and the spinner so exactly one of them is visible.
     */
    private void showLoadingPanel(boolean showSpinner) {
        if (showSpinner) {
            formContainer.setVisibility(View.GONE);
            loadingSpinnerContainer.setVisibility(View.VISIBLE);
        } else {
            loadingSpinnerContainer.setVisibility(View.GONE);
            formContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the record from the form fields, the shared calendar and the signed-in user from the
     * session; it runs inside the transaction function, so it reads the form when that function
     * executes.
     */
    private PackageRecord getPackageRecordObj() {
        ShahSession session = new ShahSession(getActivity());
        PackageRecord record = new PackageRecord();
        record.setPatientId(patient.getId());
        record.setAmountPaid(getPayingAmt());
        record.setNotes(notes.getText().toString().trim());
        record.setPackageExpiryDate(newExpiryDateCalendar.getTime());
        record.setAddedByEmail(session.getUser().getEmailId());
        record.setAddedById(session.getUser().getUid());
        return record;
    }

    /**
     * Joins the patient id, the separator constant and the current timestamp, so two records for
     * the same patient get different ids only when their timestamps differ.
     */
    private String getNewRecordId(String patientId){
        return patientId + ShahConstants.SEPERATOR_FOR_ID + ShahUtils.getCurrentTimeStamp();
    }

    /**
     * The guard comes first so a second click leaves the running transaction and its timers
     * untouched.
     */
    private void pushNewRecordToDb() {
        if (isAddingInProcess) {
            showToastShort("Saving already in process please wait");
            return;
        }
        performanceSaveSysTime.start();
        db = FirebaseFirestore.getInstance();
        isAddingInProcess = true;
        showLoadingPanel(true);
        // Both references are fixed before the transaction, so if the transaction runs again it
        // writes to the same record id.
        final DocumentReference patientRef = db.collection("patients").document(patient.getId());
        final DocumentReference packageRecordRef = db.collection("packageRecords").document(getNewRecordId(patient.getId()));

        // Firestore may run this function more than once if the documents change concurrently, so
        // it only issues writes. The update and the set commit together or not at all, and update
        // fails the whole transaction if the patient document does not exist; the returned value
        // is not used by the success listener.
        db.runTransaction(new Transaction.Function<Float>() {
            @Override
            public Float apply(Transaction transaction) throws FirebaseFirestoreException {
                transaction.update(patientRef, "packageExpiryDate", newExpiryDateCalendar.getTime());
                transaction.set(packageRecordRef, getPackageRecordObj());
                return new Float(0.0f);
            }
        }).addOnSuccessListener(new OnSuccessListener<Float>() {
            // Clears the guard and restores the form before recording the metrics and the success
            // handling, which notifies the listener and closes the dialog.
            @Override
            public void onSuccess(Float result) {
                Log.d(TAG, "Transaction success!");
                showLoadingPanel(false);
                isAddingInProcess = false;
                successFullyAdded = true;
                performanceSaveSysTime.addMetricSuccess();
                performanceUserFlowTime.addMetricSuccess();
                performanceSaveSysTime.stop();
                performanceUserFlowTime.stop();
                recordAddedSuccessfully(true);
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    // Leaves the dialog open with the form shown again so the user can retry, and
                    // logs the patient id with the error.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Transaction failure.", e);
                        showToastShort("Transaction failure." + e.getMessage());
                        showLoadingPanel(false);
                        isAddingInProcess = false;
                        successFullyAdded = false;
                        performanceSaveSysTime.addMetricFailed();
                        performanceUserFlowTime.addMetricFailed();
                        performanceSaveSysTime.stop();
                        performanceUserFlowTime.stop();
                        Crashlytics.log(Log.ERROR, TAG, "Add plan transaction failure."
                                + " Patient ID:" + patient.getId() + " | Err: " + e.getMessage());
                    }
                });

    }

    /**
     * Passes the same calendar time that was written to the patient, so the host sees the saved
     * expiry; with closePopup false the dialog would stay open.
     */
    private void recordAddedSuccessfully(boolean closePopup) {
        showToastShort("Payment Successfully added");
        if (mPlanUpdatedListener != null) {
            mPlanUpdatedListener.onPlanUpdate(newExpiryDateCalendar.getTime());
        }
        if (closePopup) {
            exitFlow();
        }
    }

    /**
     * Loads this patient's records newest first by addedDate, capped at LIMIT, and fills the
     * history table when the query completes.
     */
    private void fetchAndPopulatePackageHistory(String mPatientId) {
        FirebaseFirestore mFireStore = FirebaseFirestore.getInstance();
        mFireStore.collection("packageRecords")
                .whereEqualTo("patientId", mPatientId)
                .orderBy("addedDate", Query.Direction.DESCENDING)
                .limit(LIMIT)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult().size() > 0) {
                                // Row 0 holds the headers and each record takes one row after it,
                                // so three documents give a four-by-five table.
                                String[][] dataTable = new String[task.getResult().size() + 1][5];
                                dataTable[0][0] = " Added Dt."; // data in each cell is padded for better display
                                dataTable[0][1] = " Exp Dt.";
                                dataTable[0][2] = " Amt.";
                                dataTable[0][3] = " Notes";
                                dataTable[0][4] = " Collected By.";
                                int recordNumber = 1;
                                for (DocumentSnapshot document : task.getResult()) {
                                    // Columns follow the header order: added date, expiry date,
                                    // amount in rupees, notes and the collector's email.
                                    PackageRecord record = document.toObject(PackageRecord.class);
                                    dataTable[recordNumber][0] = " " + ShahUtils.formatForUserDisplay(record.getAddedDate());
                                    dataTable[recordNumber][1] = " " + record.getFormattedPageExpiryDate();
                                    dataTable[recordNumber][2] = " ₹ " + record.getAmountPaid();
                                    dataTable[recordNumber][3] = " " + record.getNotes();
                                    dataTable[recordNumber][4] = " " + record.getAddedByEmail();
                                    recordNumber++;
                                }
                                ShahUtils.loadTableWithData(dataTableLayout, dataTable);
                            } else {
                                ShahUtils.loadTableNoDataMsg(dataTableLayout);
                            }
                        } else {
                            // A failed query is only logged, leaving the table as laid out.
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }
}
