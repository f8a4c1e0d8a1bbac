/*
 * Shows a dialog that records a payment, or a write-off, against one medical record stored in
 * Firestore. newInstance puts the record into the arguments, and onCreate reads it back and starts
 * the user-flow timing trace. onCreateView binds the views and reloads the record from the
 * "medicalRecords" collection, replacing the field and filling in the fee values. Typing an amount
 * or toggling write-off recomputes a preview balance. Save checks the amount, then runs a
 * transaction that reads feesPending, updates the record and writes a new payments document; on
 * success the dialog shows a toast and dismisses itself. The isAddingInProcess flag blocks a
 * second save while one is running.
 */
package com.mimevex.ts.app.drshah;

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
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mimevex.ts.app.drshah.model.MedicalRecord;
import com.mimevex.ts.app.drshah.model.Payments;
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
import com.google.firebase.firestore.Transaction;

public class AddPaymentDialogFragment extends DialogFragment {


    /**
     * The argument key under which newInstance stores the serialized record and onCreate reads it.
     */
    public final static String KEY_VISIT_RECORD = "KEY_VISIT_RECORD";

    public static final String TAG = "AddPaymentDialog";
    @BindView(R.id.write_off_chkbox)
    CheckBox writeOffChkbox;
    @BindView(R.id.paying_amt_value)
    EditText payingAmtValue;
    @BindView(R.id.loadingPanel)
    LinearLayout loadingSpinnerContainer;
    @BindView(R.id.user_form)
    LinearLayout formContainer;
    @BindView(R.id.fees_amount_value)
    TextView feesAmountValue;
    @BindView(R.id.fees_pending_value)
    TextView feesPendingValue;
    @BindView(R.id.final_bal_amount_value)
    TextView finalBalAmountValue;
    @BindView(R.id.notes)
    EditText notes;
    /**
     * Set true before the transaction starts and reset in both the success and failure listeners,
     * so only one save runs at a time.
     */
    boolean isAddingInProcess = false;
    boolean successFullyAdded = false;
    /**
     * The user-flow trace spans from onCreate to exitFlow, while the sys-time trace covers only
     * the record load.
     */
    final FirebasePerformanceWrapper performanceUserFlowTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_USER_FLOW_PREFIX + "Add_payment");
    final FirebasePerformanceWrapper performanceLoadMRSysTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_SYS_TIME_PREFIX + "Add_payment");
    @BindView(R.id.button_cancel)
    Button buttonCancel;
    @BindView(R.id.button_save)
    Button buttonSave;
    /**
     * Stays null unless the host activity implements FilterListener.
     */
    private FilterListener mFilterListener;
    private View mRootView;
    private FirebaseFirestore db;
    private MedicalRecord medicalRecord;
    private FirebaseAnalytics mFirebaseAnalytics;

    public AddPaymentDialogFragment() {
    }

    /**
     * A null record stores no argument, so medicalRecord stays null and onCreateView does no load.
     */
    public static AddPaymentDialogFragment newInstance(MedicalRecord medicalRecord) {
        AddPaymentDialogFragment dialog = new AddPaymentDialogFragment();
        Bundle bundle = new Bundle();
        if (medicalRecord != null) {
            bundle.putSerializable(KEY_VISIT_RECORD, medicalRecord);
        }
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(KEY_VISIT_RECORD)) {
                this.medicalRecord = (MedicalRecord) args.getSerializable(KEY_VISIT_RECORD);
            }
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:ADD_PAYMENT");

        performanceUserFlowTime.start(); //Starting trace for UI_ACTION Time
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_add_payment, container, false);

        // Binding must come before loadMedicalRecord, because that method immediately toggles the
        // bound form and loading panel.
        ButterKnife.bind(this, mRootView);

        if (medicalRecord != null) {
            loadMedicalRecord(medicalRecord.getId());
        }

        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FilterListener) {
            mFilterListener = (FilterListener) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume so the dialog window already exists; the width fills the screen and the
        // height wraps the content.
        Dialog dialog = getDialog() ;
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @OnClick(R.id.button_save)
    public void onSaveClicked() {
        addPaymentRecord();
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "ADD_PAYMENT_SAVE_CLICK");
    }

    @OnTextChanged(value = R.id.paying_amt_value, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void onAmtTyped() {
        // Runs on every edit of the amount field, so the preview tracks each keystroke.
        calculateNewBalance(this.medicalRecord);
    }

    @OnClick(R.id.write_off_chkbox)
    public void onWriteOffClicked() {
        calculateNewBalance(this.medicalRecord);
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "ADD_PAYMENT_WRITE_OFF_CLICKED");
    }

    @OnClick(R.id.button_cancel)
    public void onCancelClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "ADD_PAYMENT_cancel_to_exit_flow");
        performanceUserFlowTime.addMetricCancelled();
        exitFlow();
    }

    /**
     * The balance is taken from the record as last loaded, not read again from the database, so
     * the preview can differ from what the transaction finally stores.
     */
    private void calculateNewBalance(MedicalRecord medicalRecord) {
        // Example: feesPending 500 and "200" typed gives 300 in the neutral colour; "600" gives
        // -100 in the bad colour; with write-off checked the result is 0 in the good colour
        // whatever is typed.
        float finalBal = 0.0f;
        if (!writeOffChkbox.isChecked()) {
            finalBal = medicalRecord.getFeesPending() - ShahUtils.parseFloat(payingAmtValue.getText().toString());
        } else {
            finalBal = 0.0f;
        }
        finalBalAmountValue.setText(String.valueOf(finalBal));

        // getResources throws when the fragment is detached, for example after an edit that
        // arrives late; the catch keeps that from crashing the dialog.
        try { //Changing color to warn user for minus value
            if (finalBal == 0.0f) {
                finalBalAmountValue.setTextColor(getResources().getColor(R.color.fui_good));
            } else if (finalBal > 0.0f) {
                finalBalAmountValue.setTextColor(getResources().getColor(R.color.fui_neutral));
            } else if (finalBal < 0.0f) {
                finalBalAmountValue.setTextColor(getResources().getColor(R.color.fui_bad));
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error while applying setTextColor" + ex.getMessage());
            Crashlytics.log(Log.WARN, TAG, "Error while applying setTextColor" + ex.getMessage());
        }
    }

    private void loadMedicalRecord(final String mrID) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The load trace is stopped in both branches of the callback.
        performanceLoadMRSysTime.start();
        showLoadingPanel(true);
        db.collection("medicalRecords")
                .document(mrID)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A missing document is reported like a failed read
                        if (task.isSuccessful() && task.getResult().exists()) {
                            DocumentSnapshot doc = task.getResult();
                            MedicalRecord newMedicalRecord = doc.toObject(MedicalRecord.class);
                            newMedicalRecord.setId(doc.getId());
                            // The field is replaced, so previews and the save transaction use the
                            // freshly read id, patient id and feesPending.
                            medicalRecord = newMedicalRecord;
                            showLoadingPanel(false);
                            populatePage(newMedicalRecord);

                            performanceLoadMRSysTime.addMetricSuccess();

                            performanceLoadMRSysTime.stop();
                        } else {
                            Log.w(TAG, "Error while getting patient profile 1 :", task.getException());
                            showToast("Error while getting patient profile 1 :" + task.getException());
                            showLoadingPanel(false);

                            // A failed load also marks the whole user flow as failed, but that
                            // trace keeps running until exitFlow.
                            performanceUserFlowTime.addMetricFailed();
                            performanceLoadMRSysTime.addMetricFailed();
                            performanceLoadMRSysTime.stop();

                            // getException() is null when the read succeeded but found no document.
                            Crashlytics.log(Log.ERROR, TAG, "Error loading mrID= " + mrID + " from medicalRecords | ex:" + task.getException());
                            ShahUtils.analyticsError(mFirebaseAnalytics, "Add_Payment_loadMedicalRecord_Fail");
                        }
                    }
                });
    }

    private void populatePage(MedicalRecord medicalRecord) {
        feesPendingValue.setText(String.valueOf(medicalRecord.getFeesPending()));
        feesAmountValue.setText(String.valueOf(medicalRecord.getFeeAmount()));
        calculateNewBalance(medicalRecord);
    }

    /**
     * Only blank text is rejected, and "0" passes; the meaning of other text is left to
     * ShahUtils.parseFloat.
     */
    private boolean areFieldsValid() {
        boolean isValid = true;

        //Paying amount validation
        if (payingAmtValue.getText().toString().trim().equals("")) {
            ShahUtils.analyticsValidationFailed(mFirebaseAnalytics, "ADD_PAYMENT_mandatory_amount");
            showToast("Amount paying is mandatory, you can also enter 0");
            isValid = false;
        }
        return isValid;
    }

    private void addPaymentRecord() {

        // Invalid input shows a toast and writes nothing.
        if (areFieldsValid()) {
            pushNewRecordToDb();
        }
    }

    private void showToast(String msg) {
        try {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(Log.INFO, TAG, "showToastFailed Ex " + ex.getMessage());
        }
    }

    private void showToastShort(String msg) {
        try {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(Log.INFO, TAG, "showToastFailed Ex " + ex.getMessage());
        }
    }

    /**
     * Trims the text before parsing, unlike the preview in calculateNewBalance, which parses the
     * raw text.
     */
    private float getPayingAmt(){
        return ShahUtils.parseFloat(payingAmtValue.getText().toString().trim());
    }


    /**
     * Swaps between the form and the loading panel, so only one of them is visible at a time.
     */
    private void showLoadingPanel(boolean show) {
        if (show) {
            formContainer.setVisibility(View.GONE);
            loadingSpinnerContainer.setVisibility(View.VISIBLE);
        } else {
            loadingSpinnerContainer.setVisibility(View.GONE);
            formContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the notes and the write-off checkbox at call time, and takes the user from a new
     * ShahSession on the host activity.
     */
    private Payments getPaymentsObj(float pendingAmtBefore, float payAmt, float pendingAmtAfter) {
        ShahSession session = new ShahSession(this.getActivity());
        Payments payments = new Payments();
        payments.setPatientId(medicalRecord.getPatientId());
        payments.setMedicalRecordId(medicalRecord.getId());
        payments.setAddedByEmail(session.getUser().getEmailId());
        payments.setAddedById(session.getUser().getUid());
        payments.setAmtPendingBefore(pendingAmtBefore);
        payments.setPaidAmt(payAmt);
        payments.setAmtPendingAfter(pendingAmtAfter);
        payments.setNotes(notes.getText().toString().trim());
        payments.setWriteOff(writeOffChkbox.isChecked());
        return payments;
    }

    private void pushNewRecordToDb() {

        // A tap while a save is pending gets a toast and returns without starting another
        // transaction.
        if (isAddingInProcess) {
            showToastShort("Saving already in process please wait");
            return;
        }

        db = FirebaseFirestore.getInstance();

        isAddingInProcess = true;
        showLoadingPanel(true);

        // Create a reference to the medical record
        final DocumentReference medicalRecordInRootRef = db.collection("medicalRecords").document(medicalRecord.getId());
        // The payment document id combines the patient id, the separator and the current timestamp
        // from getNewRecordId.
        final DocumentReference paymentsRef = db.collection("payments").document(getNewRecordId(medicalRecord.getPatientId()));
        // Filled inside the transaction and read by both listeners; if the transaction fails
        // before filling it, an empty bundle is logged.
        final Bundle analyticsBundle = new Bundle();

        // Firestore may run apply more than once when the record changes meanwhile, and it
        // requires the reads to come before the writes, which is why the snapshot is fetched
        // first.
        db.runTransaction(new Transaction.Function<Float>() {

            @Override
            public Float apply(Transaction transaction) throws FirebaseFirestoreException {
                float finalBal = 0.0f;
                float pendingAmtBefore = 0.0f;


                DocumentSnapshot snapshot = transaction.get(medicalRecordInRootRef);

                // A missing or non-numeric feesPending gives null, which leaves pendingAmtBefore
                // at 0.
                Double pendingAmtBeforeTmp = snapshot.getDouble("feesPending");

                if (pendingAmtBeforeTmp != null) {
                    try {
                        pendingAmtBefore = snapshot.getDouble("feesPending").floatValue();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // A write-off records the remaining amount separately and clears the pending balance
                if (writeOffChkbox.isChecked()) {
                    // Example: stored feesPending 500 and paying 200 with write-off gives
                    // feesWriteOff 300 and feesPending 0; without write-off feesPending becomes
                    // 300 and feesWriteOff is untouched.
                    float writeOffAmt = pendingAmtBefore - getPayingAmt();
                    transaction.update(medicalRecordInRootRef, "feesWriteOff", writeOffAmt);
                } else {
                    finalBal = pendingAmtBefore - getPayingAmt();
                }

                // The before and after amounts come from the stored value read in this attempt,
                // not from the preview.
                Payments payments = getPaymentsObj(pendingAmtBefore, getPayingAmt(), finalBal);

                // Always written, so a write-off leaves feesPending at 0 from the initial value of
                // finalBal.
                transaction.update(medicalRecordInRootRef, "feesPending", finalBal);

                transaction.set(paymentsRef, payments);

                // Overwritten on each attempt of apply, so the logged values are those of the last
                // attempt.
                analyticsBundle.putFloat("PAID_AMOUNT",payments.getPaidAmt());
                analyticsBundle.putString("PATIENT_ID",""+payments.getPatientId());
                analyticsBundle.putString("PAYMENT_TAKEN_BY",""+payments.getAddedByEmail());
                analyticsBundle.putFloat("PENDING_AFTER",payments.getAmtPendingAfter());
                analyticsBundle.putFloat("PENDING_BEFORE",payments.getAmtPendingBefore());
                analyticsBundle.putString("WRITE_OFF",""+payments.isWriteOff());

                // Success
                return finalBal;
            }
        }).addOnSuccessListener(new OnSuccessListener<Float>() {
            @Override
            public void onSuccess(Float result) {
                // Task listeners added without an executor run on the main thread, so the views
                // can be updated here.
                mFirebaseAnalytics.logEvent("ADD_PAYMENT_COMPLETE", analyticsBundle);
                performanceUserFlowTime.addMetricSuccess();
                showLoadingPanel(false);
                isAddingInProcess = false;
                successFullyAdded = true;
                recordAddedSuccessfully(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mFirebaseAnalytics.logEvent("ADD_PAYMENT_FAILED", analyticsBundle);
                performanceUserFlowTime.addMetricFailed();
                // The form is shown again and the flag is cleared, so the user can retry the save.
                showToastShort("Transaction failure." + e.getMessage());
                Crashlytics.log(Log.ERROR, TAG, "Add payment transaction failure. Patient ID:"+medicalRecord.getPatientId()+" MR ID:"+medicalRecord.getId()+" | Err: " + e.getMessage());
                showLoadingPanel(false);
                successFullyAdded = false;
                isAddingInProcess = false;
            }
        });

    }

    private String getNewRecordId(String patientId) {
        return patientId + ShahConstants.SEPERATOR_FOR_ID + ShahUtils.getCurrentTimeStamp();
    }


    /**
     * Always called with true from the success listener, so a successful save also closes the
     * dialog.
     */
    private void recordAddedSuccessfully(boolean exitFlow) {
        showToastShort("Payment Successfully added");
        if(exitFlow){
            exitFlow();
        }
    }

    /**
     * dismissAllowingStateLoss avoids the exception a plain dismiss throws after the host has
     * saved its state, which can happen when an async callback finishes late; when not visible,
     * only the trace is stopped.
     */
    public void exitFlow() {
        performanceUserFlowTime.stop();
        if(isVisible()){
            dismissAllowingStateLoss();
        }
    }

    /**
     * Implemented by a host activity that accepts Filters; onAttach keeps it only when the context
     * implements it.
     */
    interface FilterListener {
        void onFilter(Filters filters);
    }

}
