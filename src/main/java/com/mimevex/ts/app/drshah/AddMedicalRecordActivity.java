/*
 * Provides the screen that creates or edits one patient's medical record in the Firestore
 * "medicalRecords" collection and, unless told not to, copies the visit's latest details onto the
 * patient's document in "patients". onCreate reads the patient from the intent and fills the form
 * either from the patient's last visit (add mode) or from the stored record (edit mode, chosen by
 * the MEDICAL_RECORD_REF_ID extra). Every save is validated and then written as one WriteBatch,
 * with isAddingInProcess allowing one commit at a time. Once the first add succeeds, the stored
 * record id turns later saves into field updates. Attachment uploads append ids and trigger
 * another save.
 */
package com.mimevex.ts.app.drshah;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimevex.ts.app.drshah.model.Attachment;
import com.mimevex.ts.app.drshah.model.MedicalRecord;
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
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Implements the attachment dialog's listener so finished uploads come back into
 * onAttachmentUploadComplete.
 */
public class AddMedicalRecordActivity extends AppCompatActivity
        implements AddAttachmentDialogFragment.AddAttachmentListener {

    /**
     * Intent extra holding a Serializable Patient; when present the profile is not read from
     * Firestore, and its id is used if KEY_PATIENT_ID is absent.
     */
    public static final String KEY_PATIENT_OBJ = "KEY_PATIENT_OBJ";
    /**
     * Intent extra with the patient's document id; when both extras are given, this id wins over
     * the one inside KEY_PATIENT_OBJ.
     */
    public static final String KEY_PATIENT_ID = "KEY_PATIENT_ID";
    /**
     * Only the presence of this extra is tested, so any value, even false, disables the
     * patient-document updates in pushNewRecordToDb.
     */
    public static final String SUPPRESS_PROFILE_UPDATE = "SUPPRESS_PROFILE_UPDATE";
    /**
     * Intent extra naming an existing medicalRecords document; its presence alone puts the screen
     * in edit mode.
     */
    public static final String MEDICAL_RECORD_REF_ID = "MEDICAL_RECORD_REF_ID";
    private static final String TAG = "AddMedicalRecord";
    /**
     * Timestamp taken once in onCreate; getNewRecordId appends it to the patient id, so the id
     * handed to the attachment dialog before the first save equals the id that first save writes.
     */
    public String UNIQUE_NUMBER_FOR_THIS_RECORD;
    AddAttachmentDialogFragment addAttachmentDialogFragment;
    @BindView(R.id.add_medical_record_toolbar)
    Toolbar addMedicalRecordToolbar;
    @BindView(R.id.visit_dt_value)
    EditText visitDtValue;
    @BindView(R.id.patient_feel_good_rating)
    MaterialRatingBar patientFeelGoodRating;
    @BindView(R.id.improvement_value)
    EditText improvementValue;
    @BindView(R.id.medicine_value)
    EditText medicineValue;
    @BindView(R.id.fees_value)
    EditText feesValue;
    @BindView(R.id.notes_value)
    EditText notesValue;
    @BindView(R.id.diagnosys_value)
    EditText diagnosysValue;
    @BindView(R.id.nextVisit_value)
    EditText nextVisitValue;
    @BindView(R.id.diet_plan_value)
    EditText dietPlanValue;
    @BindView(R.id.branch_spinner)
    Spinner branchSpinner;
    @BindView(R.id.attachment_list_container)
    LinearLayout attachmentListContainer;
    /**
     * Attachments of this record; their ids are what every save writes to the record's attachments
     * field. In edit mode populateAttachmentArrayList replaces it with the stored ids.
     */
    ArrayList<Attachment> attachmentArrayList = new ArrayList<>();
    @BindView(R.id.medical_record_form)
    LinearLayout formContainer;
    @BindView(R.id.loadingPanel)
    LinearLayout loadingSpinnerContainer;
    @BindView(R.id.prev_attachments_container)
    LinearLayout prevAttachmentsContainer;

    Patient patient;
    String patientId;
    /**
     * Set from SUPPRESS_PROFILE_UPDATE; when true the save touches only the medical record.
     */
    boolean supressPatientProfileUpdateFlag = false;
    boolean isEditMode = false;
    /**
     * Null until a record exists: it comes from the intent in edit mode or is set after the first
     * successful commit, and whether it is null decides between set and update in
     * pushNewRecordToDb.
     */
    String medicalRecordInRootRefId = null;
    /**
     * Fee text exactly as placed in the field when a record is loaded; it stays empty in add mode,
     * which makes every later update write the fee fields.
     */
    String originalFees = "";
    ShahSession session;
    /**
     * Both calendars start at the moment the activity is created and are replaced by the loaded
     * record's dates in edit mode; the pickers edit them and saves write their times.
     */
    Calendar visitDateCalendar = Calendar.getInstance();
    Calendar nextVisitDateCalendar = Calendar.getInstance();
    /**
     * Reused by every add-mode build; createMedicalRecordObj overwrites its fields in place before
     * batch.set writes it.
     */
    MedicalRecord mr = new MedicalRecord();
    /**
     * True from the start of a commit until its completion listener runs; any save requested in
     * between is refused with a toast.
     */
    boolean isAddingInProcess = false;
    boolean saveAgainWhenDone = false; // an attachment arrived while a save was in flight
    boolean successFullyAdded = false;
    private FirebaseFirestore db;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The user-flow trace runs from onCreate until exitFlow; the other three time the save commit,
     * the record load and the patient-profile load.
     */
    final FirebasePerformanceWrapper performanceUserFlowTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_USER_FLOW_PREFIX
            + "MR_ADD_EDIT");
    final FirebasePerformanceWrapper performanceSaveSysTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_SYS_TIME_PREFIX
            + "MR_ADD_SAVE");
    final FirebasePerformanceWrapper performanceLoadMRSysTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_SYS_TIME_PREFIX
            + "MR_LOAD");
    final FirebasePerformanceWrapper performanceLoadPatientSysTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_SYS_TIME_PREFIX
            + "MR_PROFILE_LOAD");


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medical_record);
        ButterKnife.bind(this);

        session = new ShahSession(this);
        setTitle(ShahUtils.getBrandName(session));

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        performanceUserFlowTime.start();

        // Fixed before any save or attachment request can run, so every id built from it in this
        // screen is the same.
        UNIQUE_NUMBER_FOR_THIS_RECORD = ShahUtils.getCurrentTimeStamp();

        prevAttachmentsContainer.setVisibility(View.GONE);

        // An explicit KEY_PATIENT_ID is kept even when a patient object is also supplied; the
        // object's id only fills a missing one.
        if (getIntent().hasExtra(KEY_PATIENT_ID)) {
            patientId = getIntent().getExtras().getString(KEY_PATIENT_ID);
        }
        if (getIntent().hasExtra(KEY_PATIENT_OBJ)) {
            patient = (Patient) getIntent().getExtras().getSerializable(KEY_PATIENT_OBJ);
            if (patientId == null) {
                patientId = patient.getId();
            }
        }

        // Must run before prePopulateFields or populateMedicalRecord, which cast the spinner's
        // adapter to ArrayAdapter<String> and look branches up in it.
        loadAllSpinnerOptions();
        // Known before the prefill, which runs only in add mode
        isEditMode = getIntent().hasExtra(MEDICAL_RECORD_REF_ID);

        // Without a patient id neither the patient document nor a new record id can be built, so a
        // fatal-error metric is recorded and the screen finishes.
        if (patientId == null) {
            showToast("Unable to open the page for the provided patient");
            Log.e(TAG, "Patient ID is null and cant load page without it.");
            performanceUserFlowTime.addMetricFatalError();
            exitFlow();
        } else {
            // With only an id, the profile is read asynchronously and the prefill and title update
            // run in its callback; with an object, the prefill runs now.
            if (patient == null) {
                fetchAndPopulatePatientProfileFromDB(patientId);
            } else {
                prePopulateFields();
            }
        }

        configureDatePickers();

        // Presence check only; the extra's value is never read.
        if (getIntent().hasExtra(SUPPRESS_PROFILE_UPDATE)) {
            supressPatientProfileUpdateFlag = true;
        }
        // Repeats the edit-mode test and additionally tags the trace and analytics and starts the
        // record load, whose callback fills the form. The prefill never competes with it, because
        // prefill is skipped in edit mode.
        if (getIntent().hasExtra(MEDICAL_RECORD_REF_ID)) {
            isEditMode = true;
            performanceUserFlowTime.putAttribute("MODE", "EDIT");
            ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:EDIT_MR");
            medicalRecordInRootRefId = getIntent().getExtras().getString(MEDICAL_RECORD_REF_ID);
            if (medicalRecordInRootRefId != null) {
                loadMedicalRecord(medicalRecordInRootRefId);
            }
        } else {
            isEditMode = false;
            performanceUserFlowTime.putAttribute("MODE", "ADD");
            ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:ADD_MR");
        }

        // Uses whatever patient is known now; when the profile is fetched later, its callback
        // calls this again to add the name.
        updateToolbarTittleText();
    }

    private void loadMedicalRecord(final String mrID) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        performanceLoadMRSysTime.start();
        // On success the form is filled by populateMedicalRecord; on failure or a missing document
        // the form keeps its defaults and the screen stays open, with the user-flow trace marked
        // failed.
        db.collection("medicalRecords").document(mrID)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A missing document is reported like a failed read
                        if (task.isSuccessful() && task.getResult().exists()) {
                            DocumentSnapshot document = task.getResult();
                            MedicalRecord tempMedicalRecordObj = document.toObject(MedicalRecord.class);
                            tempMedicalRecordObj.setId(document.getId());//not available in data hence manually set
                            populateMedicalRecord(tempMedicalRecordObj);
                            performanceLoadMRSysTime.addMetricSuccess();
                            performanceLoadMRSysTime.stop();
                        } else {
                            Log.w(TAG, "Error while getting patient profile 4 :", task.getException());
                            showToast("Error while getting patient profile 4 :" + task.getException());
                            performanceUserFlowTime.addMetricFailed();
                            performanceLoadMRSysTime.addMetricFailed();
                            performanceLoadMRSysTime.stop();
                            Crashlytics.log(Log.ERROR, TAG, "Error loading mrID= " + mrID + " from medicalRecords"
                                    + " | ex:" + task.getException());
                            ShahUtils.analyticsError(mFirebaseAnalytics, "Add_MR_loadMedicalRecord_Fail");
                        }
                    }
                });
    }

    private void populateMedicalRecord(MedicalRecord mrToPopulateMR) {
        patientFeelGoodRating.setRating(mrToPopulateMR.getFeelGoodRating());
        improvementValue.setText(mrToPopulateMR.getSymptoms());
        medicineValue.setText(mrToPopulateMR.getMedicines());
        // String.valueOf of the stored float, e.g. 500.0 gives "500.0", is what the field shows;
        // updateMedicalRecord compares the field text to this to decide whether the fee was
        // changed.
        originalFees = String.valueOf(mrToPopulateMR.getFeeAmount());
        feesValue.setText(originalFees);
        notesValue.setText(mrToPopulateMR.getNotes());
        diagnosysValue.setText(mrToPopulateMR.getDiagnosys());
        dietPlanValue.setText(mrToPopulateMR.getDietPlan());
        nextVisitDateCalendar = ShahUtils.toCalendar(mrToPopulateMR.getNextVisitDate());
        nextVisitValue.setText(ShahUtils.formatForUserDisplay(mrToPopulateMR.getNextVisitDate()));
        visitDateCalendar = ShahUtils.toCalendar(mrToPopulateMR.getVisitDate());
        visitDtValue.setText(ShahUtils.formatForUserDisplay(mrToPopulateMR.getVisitDate()));
        // Stored attachments are not listed one by one here; the ids go into attachmentArrayList
        // so later updates write them back, and only the previous-attachments container is shown.
        if (mrToPopulateMR.getAttachments() != null && mrToPopulateMR.getAttachments().size() > 0) {
            prevAttachmentsContainer.setVisibility(View.VISIBLE);
            populateAttachmentArrayList(mrToPopulateMR.getAttachments());
        } else {
            prevAttachmentsContainer.setVisibility(View.GONE);
        }
        // A missing or empty branch falls back to HOME_BRANCH_NA so the spinner still has a value
        // to look up.
        String patientBranch = mrToPopulateMR.getBranchVisited();
        if (patientBranch == null || "".equalsIgnoreCase(patientBranch)) {
            patientBranch = ShahConstants.HOME_BRANCH_NA;
        }
        // ArrayAdapter.getPosition returns -1 when the branch is not among the session's branches.
        branchSpinner.setSelection(((ArrayAdapter<String>) branchSpinner.getAdapter()).getPosition(patientBranch));

    }

    private ArrayList<Attachment> populateAttachmentArrayList(List<String> attachmentIdsList) {
        // Replaces rather than extends the list; only ids are known here, so URL and caption are
        // empty strings, and a null input yields an empty list.
        attachmentArrayList = new ArrayList<Attachment>();
        if (attachmentIdsList == null) {
            return attachmentArrayList;
        }
        for (int i = 0; i < attachmentIdsList.size(); i++) {
            attachmentArrayList.add(new Attachment(attachmentIdsList.get(i).toString(), "", ""));
        }
        return attachmentArrayList;
    }

    private void loadAllSpinnerOptions() {
        ShahUtils.loadSpinnerOptions(this, branchSpinner, session.getBranches());
    }

    private void updateToolbarTittleText() {
        String patientName = "";
        if (patient != null) {
            patientName = " : " + ShahUtils.capitalize(patient.getfName());
        }
        // In edit mode the title is replaced with "Edit Record"; in add mode the toolbar's current
        // title is kept as the prefix and the capitalized first name is appended.
        CharSequence titleText = isEditMode ? "Edit Record" : addMedicalRecordToolbar.getTitle();
        addMedicalRecordToolbar.setTitle(titleText + patientName);
    }

    private void prePopulateFields() {
        // Runs only in add mode so values loaded for an edit are never overwritten; isEditMode is
        // already set by the time either caller reaches this.
        if (!isEditMode) {
            updateVisitDate();
            // Adding to DAY_OF_WEEK moves the date by that many days and rolls over month ends,
            // e.g. a gap of 10 from the 25th of a 31-day month lands on the 4th of the next month.
            nextVisitDateCalendar.add(Calendar.DAY_OF_WEEK, ShahConstants.FOLLOW_UP_AFTER_DATE_GAP);
            updateNextVisitDate();

            // Copies the patient's last complaints, medicines, diagnosis, diet plan, fee and home
            // branch so a follow-up visit starts from the previous one.
            if (patient != null) {
                diagnosysValue.setText(patient.getCurrentDiagnosys());
                dietPlanValue.setText(patient.getDietPlan());
                improvementValue.setText(patient.getLastComplaints());
                medicineValue.setText(patient.getLastMedicines());
                feesValue.setText(patient.getLastFeeAmountAsString());
                String patientBranch = patient.getHomeBranch();
                if (patientBranch == null || "".equalsIgnoreCase(patientBranch)) {
                    patientBranch = ShahConstants.HOME_BRANCH_NA;
                }
                branchSpinner.setSelection(((ArrayAdapter<String>) branchSpinner.getAdapter()).getPosition(patientBranch));
            }
        }
    }

    private void updateVisitDate() {
        visitDtValue.setText(ShahUtils.formatForUserDisplay(visitDateCalendar.getTime()));
    }

    private void updateNextVisitDate() {
        nextVisitValue.setText(ShahUtils.formatForUserDisplay(nextVisitDateCalendar.getTime()));
    }

    private void configureVisitDatePicker() {
        final DatePickerDialog.OnDateSetListener visitDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Only year, month and day change, keeping the calendar's time of day; DatePicker
                // and Calendar both count months from zero, so monthOfYear passes through
                // unchanged.
                visitDateCalendar.set(Calendar.YEAR, year);
                visitDateCalendar.set(Calendar.MONTH, monthOfYear);
                visitDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateVisitDate();
            }

        };

        visitDtValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the date currently held in the calendar, not on today.
                new DatePickerDialog(AddMedicalRecordActivity.this, visitDate, visitDateCalendar
                        .get(Calendar.YEAR), visitDateCalendar.get(Calendar.MONTH),
                        visitDateCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }

        });
    }

    private void configureNextVisitDatePicker() {
        final DatePickerDialog.OnDateSetListener nextVisitDate = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // Same handling as the visit date, on the separate next-visit calendar.
                nextVisitDateCalendar.set(Calendar.YEAR, year);
                nextVisitDateCalendar.set(Calendar.MONTH, monthOfYear);
                nextVisitDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateNextVisitDate();
            }

        };

        nextVisitValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(AddMedicalRecordActivity.this, nextVisitDate, nextVisitDateCalendar
                        .get(Calendar.YEAR), nextVisitDateCalendar.get(Calendar.MONTH),
                        nextVisitDateCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }

        });
    }

    private void configureDatePickers() {
        configureVisitDatePicker();
        configureNextVisitDatePicker();
    }

    @OnClick(R.id.show_attachments_btn)
    public void showPrevAttachments() {
        openShowAttachmentsActivity();
    }

    private void openShowAttachmentsActivity() {
        Intent intent = new Intent(this, ShowAttachmentsActivity.class);
        // Passes the same id the attachment dialog receives, whether or not the record has been
        // saved yet.
        intent.putExtra("KEY_PATIENT_ID", patientId);
        intent.putExtra("KEY_MEDICAL_RECORD_ID", getUsableMedicalRecordId());
        startActivity(intent);
    }

    @OnClick(R.id.save_btn)
    public void onSaveBtnClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "add_mr_save_close_btn");
        // true closes the screen after a successful commit; the menu save passes false and keeps
        // it open.
        addPatientRecord(true);
    }

    @Override
    public void onBackPressed() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "add_mr_back_press");
        // Back never closes directly; the user must confirm discarding unsaved input.
        showExitConfirmation();
    }

    @OnClick(R.id.cancel_btn)
    public void onCancelBtnClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "add_mr_cancel_btn");
        showExitConfirmation();
    }

    private void showExitConfirmation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Cancel without saving?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Shared by every exit prompt: Yes leaves through exitFlow, No only dismisses the dialog and
     * keeps the form.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    //Yes button clicked
                    exitFlow();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    //No button clicked
                    break;
            }
        }
    };

    private void exitFlow() {
        // Stopping the user-flow trace before finish makes it cover the whole visit to the screen,
        // whether it ends by cancel, save-and-close or a missing patient id.
        performanceUserFlowTime.stop();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save) {
            ShahUtils.analyticsUserAction(mFirebaseAnalytics, "add_mr_menu_save_clk");
            // Saves without closing, so the user can keep editing; later saves become updates once
            // the first succeeds.
            addPatientRecord(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks in a fixed order and reports only the first empty field; whitespace-only input counts
     * as empty. Notes and diet plan are optional, and "0" satisfies the fee check since only
     * emptiness is tested here.
     */
    private boolean areFieldsValid() {
        if (improvementValue.getText().toString().trim().equals("")) {
            ShahUtils.analyticsValidationFailed(mFirebaseAnalytics, "add_mr_mandatory_complaints");
            showToast("Complaints/Symptoms is mandatory");
            return false;
        } else if (medicineValue.getText().toString().trim().equals("")) {
            ShahUtils.analyticsValidationFailed(mFirebaseAnalytics, "add_mr_mandatory_medicines");
            showToast("Medicines is mandatory");
            return false;
        } else if (diagnosysValue.getText().toString().trim().equals("")) {
            ShahUtils.analyticsValidationFailed(mFirebaseAnalytics, "add_mr_mandatory_diagnosis");
            showToast("Diagnosis is mandatory");
            return false;
        } else if (feesValue.getText().toString().trim().equals("")) {
            ShahUtils.analyticsValidationFailed(mFirebaseAnalytics, "add_mr_mandatory_amount");
            showToast("Fees is mandatory, you can also enter 0");
            return false;
        }
        return true;
    }

    private void addPatientRecord(boolean bInformAndClose) {
        if (areFieldsValid()) {
            pushNewRecordToDb(bInformAndClose);
        }
    }

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    private void showToastShort(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    private float getFees() {
        // Parsing is left to ShahUtils.parseFloat; the result feeds the record's fee fields and
        // the patient's lastFeeAmount.
        return ShahUtils.parseFloat(feesValue.getText().toString().trim());

    }

    /**
     * Uses field updates rather than set, so stored fields not listed here, such as the adder's
     * email and id, keep their values. A Firestore update on a document that does not exist fails,
     * and with it the whole batch.
     */
    private void updateMedicalRecord(WriteBatch batch, DocumentReference medicalRecordRef) {
        batch.update(medicalRecordRef, "patientId", patientId);
        batch.update(medicalRecordRef, "updatedByEmail", session.getUser().getEmailId());
        batch.update(medicalRecordRef, "updatedDate", new Date());
        batch.update(medicalRecordRef, "visitDate", visitDateCalendar.getTime());
        batch.update(medicalRecordRef, "feelGoodRating", patientFeelGoodRating.getRating());
        batch.update(medicalRecordRef, "symptoms", improvementValue.getText().toString().trim());
        batch.update(medicalRecordRef, "medicines", medicineValue.getText().toString().trim());
        float fees = getFees();
        // Fee fields are written only when originalFees is empty or the untrimmed text differs
        // from it. Example: a loaded 500.0 shows "500.0"; left as is, nothing is written and
        // feesPending keeps its stored value; retyped as "500", the text differs and both
        // feeAmount and feesPending become 500.
        if("".equalsIgnoreCase(originalFees) || !feesValue.getText().toString().equalsIgnoreCase(originalFees)) {
            batch.update(medicalRecordRef, "feeAmount", fees);
            batch.update(medicalRecordRef, "feesPending", fees);
        }
        batch.update(medicalRecordRef, "notes", notesValue.getText().toString().trim());
        batch.update(medicalRecordRef, "diagnosys", diagnosysValue.getText().toString().trim());
        batch.update(medicalRecordRef, "nextVisitDate", nextVisitDateCalendar.getTime());
        batch.update(medicalRecordRef, "dietPlan", dietPlanValue.getText().toString().trim());
        // Writes the complete id list, i.e. ids loaded with the record followed by any uploaded on
        // this screen.
        batch.update(medicalRecordRef, "attachments", getAttachmentList(attachmentArrayList));
        batch.update(medicalRecordRef, "branchVisited", branchSpinner.getSelectedItem().toString());
    }

    /**
     * Fills the shared mr instance rather than a new one; pushNewRecordToDb writes that same
     * instance with batch.set. feesPending starts equal to feeAmount.
     */
    private MedicalRecord createMedicalRecordObj() {
        mr.setPatientId(patientId);
        mr.setAddedByEmail(session.getUser().getEmailId());
        mr.setAddedById(session.getUser().getUid());
        mr.setVisitDate(visitDateCalendar.getTime());
        mr.setFeelGoodRating(patientFeelGoodRating.getRating());
        mr.setSymptoms(improvementValue.getText().toString().trim());
        mr.setMedicines(medicineValue.getText().toString().trim());
        float fees = getFees();
        mr.setFeeAmount(fees);
        mr.setFeesPending(fees);
        mr.setNotes(notesValue.getText().toString().trim());
        mr.setDiagnosys(diagnosysValue.getText().toString().trim());
        mr.setNextVisitDate(nextVisitDateCalendar.getTime());
        mr.setDietPlan(dietPlanValue.getText().toString().trim());
        mr.setBranchVisited(branchSpinner.getSelectedItem().toString());

        mr.setAttachments(getAttachmentList(attachmentArrayList));

        return mr;
    }

    private List<String> getAttachmentList(ArrayList<Attachment> attachmentArrayList) {
        // Keeps the list's order; an empty list gives an empty id list, which a save writes as an
        // empty attachments field.
        List<String> attachmentIds = new ArrayList<>();
        for (int i = 0; i < attachmentArrayList.size(); i++) {
            attachmentIds.add(attachmentArrayList.get(i).getId());
        }
        return attachmentIds;
    }

    private void showLoadingPanel(boolean isLoading) {
        if (isLoading) {
            formContainer.setVisibility(View.GONE);
            loadingSpinnerContainer.setVisibility(View.VISIBLE);
        } else {
            loadingSpinnerContainer.setVisibility(View.GONE);
            formContainer.setVisibility(View.VISIBLE);
        }
    }

    private String getNewRecordId(String patientId) {
        // e.g. patient id "p1" with separator S and timestamp T gives "p1" + S + T; T is fixed per
        // activity instance, so repeated calls return the same id.
        return (patientId + ShahConstants.SEPERATOR_FOR_ID + UNIQUE_NUMBER_FOR_THIS_RECORD);

    }

    private void pushNewRecordToDb(final boolean bInformAndClose) {
        // A second tap, menu save or attachment save during a commit is refused here; attachment
        // saves are instead queued via saveAgainWhenDone.
        if (isAddingInProcess) {
            showToastShort("Saving already in process please wait");
            return;
        }

        performanceUserFlowTime.incrementMetric("SAVE_COUNT", 1L);
        performanceSaveSysTime.start();

        db = FirebaseFirestore.getInstance();

        final WriteBatch batch = db.batch();
        final DocumentReference patientRcdRef;
        final DocumentReference finalMedicalRecordInRootRefTemp;
        // Flag raised and form hidden before the batch is built; both are undone only in the
        // completion listener.
        isAddingInProcess = true;
        showLoadingPanel(true);

        patientRcdRef = db.collection("patients").document(patientId);

        // No record id yet means a new document written with set, which replaces the whole
        // document; otherwise only the listed fields are updated.
        if (medicalRecordInRootRefId == null) {
            performanceSaveSysTime.putAttribute("MODE", "ADD");
            finalMedicalRecordInRootRefTemp = db.collection("medicalRecords").document(
                    getNewRecordId(patientId));
            createMedicalRecordObj();
            batch.set(finalMedicalRecordInRootRefTemp, mr);
        } else {
            performanceSaveSysTime.putAttribute("MODE", "EDIT");
            finalMedicalRecordInRootRefTemp = db.collection("medicalRecords").document(
                    medicalRecordInRootRefId);
            updateMedicalRecord(batch, finalMedicalRecordInRootRefTemp);
        }
        float fees = getFees();
        // Patient fields get the untrimmed text, unlike the record fields. The batch is atomic, so
        // if this update fails, for example on a missing patient document, the record write fails
        // too.
        if (!supressPatientProfileUpdateFlag) {
            batch.update(patientRcdRef, "lastVisitDate", visitDateCalendar.getTime());
            batch.update(patientRcdRef, "nextVisitDate", nextVisitDateCalendar.getTime());
            batch.update(patientRcdRef, "lastFeeAmount", fees);
            batch.update(patientRcdRef, "lastComplaints", improvementValue.getText().toString());
            batch.update(patientRcdRef, "lastMedicines", medicineValue.getText().toString());
            batch.update(patientRcdRef, "dietPlan", dietPlanValue.getText().toString());
            batch.update(patientRcdRef, "currentDiagnosys", diagnosysValue.getText().toString());
        }

        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Recording the id makes later saves take the update branch instead of set;
                // getUsableMedicalRecordId keeps returning the same value it did before.
                medicalRecordInRootRefId = finalMedicalRecordInRootRefTemp.getId();
                recordAddedSuccessfully(bInformAndClose);
                successFullyAdded = true;
                performanceUserFlowTime.addMetricSuccess();
                performanceSaveSysTime.addMetricSuccess();

            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The form comes back through the completion listener, so the user can
                        // retry the save with the same inputs.
                        showToastShort("Failed to add record please save again" + e);
                        successFullyAdded = false;
                        performanceUserFlowTime.addMetricFailed();
                        performanceSaveSysTime.addMetricFailed();
                        Crashlytics.log(Log.ERROR,TAG,"Error updating  medicalRecords"
                                +" | ex:"+e.getMessage());
                        ShahUtils.analyticsError(mFirebaseAnalytics, "Add_MR_SAVE_MedicalRecord_Fail");

                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Runs after either outcome, so the form is shown and the guard released
                        // even on failure. A queued attachment save then starts, which revalidates
                        // the fields and never closes the screen.
                        showLoadingPanel(false);
                        isAddingInProcess = false;
                        performanceSaveSysTime.stop();
                        if (saveAgainWhenDone) {
                            saveAgainWhenDone = false;
                            addPatientRecord(false);
                        }
                    }
                });

    }

    private void recordAddedSuccessfully(boolean bInformAndClose) {
        showToastShort("Medical Record Successfully Saved");
        // Closes only when requested; a menu or attachment-triggered save leaves the screen open
        // after the toast.
        if (bInformAndClose) {
            exitFlow();
        }
    }

    private void fetchAndPopulatePatientProfileFromDB(final String patientId) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        performanceLoadPatientSysTime.start();

        // On success the patient is stored, the add-mode prefill runs and the title gains the
        // name; on failure the form stays mostly empty, but patientId is still set so a save can
        // proceed.
        db.collection("patients").document(patientId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A missing document is reported like a failed read
                        if (task.isSuccessful() && task.getResult().exists()) {
                            DocumentSnapshot document = task.getResult();
                            patient = document.toObject(Patient.class);
                            patient.setId(document.getId());//not available in data hence manually set

                            prePopulateFields();
                            updateToolbarTittleText();

                            performanceLoadPatientSysTime.addMetricSuccess();
                            performanceLoadPatientSysTime.stop();

                        } else {
                            Log.w(TAG, "Error while getting patient profile 5 :", task.getException());
                            showToast("Error while getting patient profile 5 :" + task.getException());
                            performanceUserFlowTime.addMetricFailed();
                            performanceLoadPatientSysTime.addMetricFailed();
                            performanceLoadPatientSysTime.stop();
                            Crashlytics.log(Log.ERROR, TAG, "Error loading patientId= " + patientId + " from patients"
                                    + " | ex:" + task.getException());
                            ShahUtils.analyticsError(mFirebaseAnalytics, "Add_MR_loadPatient_Fail");
                        }
                    }
                });
    }

    public String getUsableMedicalRecordId() {
        // Before any record exists this returns the id the first add will create, so uploads and
        // the later record share one id.
        if (medicalRecordInRootRefId == null) {
            return getNewRecordId(patientId);
        } else {
            return medicalRecordInRootRefId;
        }
    }

    @OnClick(R.id.attachment_img)
    public void attachment_1_icoOnClick() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "add_mr_requestAttachment");
        chkPermissionAndRequestAttachment();
    }

    private void chkPermissionAndRequestAttachment() {
        // When permission is missing the system prompt is shown, and onRequestPermissionsResult
        // continues the flow.
        if (ShahUtils.hasReadExternalStoragePermissionFromUser(this, this)) {
            requestAttachment();
        } else {
            ShahUtils.getReadExternalStoragePermissionFromUser(this, this);
        }
    }

    public void requestAttachment() {
        // Saves first without closing, so that with valid fields the record exists before uploads.
        // The dialog opens regardless of whether validation passed or a save was already running.
        addPatientRecord(false);
        addAttachmentDialogFragment = AddAttachmentDialogFragment.newInstance(patientId, getUsableMedicalRecordId(), ShahUtils.getCurrentTimeStamp());
        addAttachmentDialogFragment.show(getSupportFragmentManager(), "AddAttachmentDialog");
    }

    private void appendAttachmentLabelToView() {
        // Header added once, just before the first attachment row.
        TextView lblAttachments = new TextView(this);
        lblAttachments.setText("Attachments:");
        lblAttachments.setTypeface(null, Typeface.BOLD_ITALIC);
        lblAttachments.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        attachmentListContainer.addView(lblAttachments);
    }

    private void appendAttachmentToView(Attachment attach, int count) {
        final String attachmentURL = attach.getAttachmentURL();

        TextView lblAttachmentSingle = new TextView(this);
        // count is the 1-based position in attachmentArrayList; tapping the row opens the
        // attachment's URL through ShahUtils.showImage.
        lblAttachmentSingle.setText(count + ". " + attach.getCaption() + " >");
        lblAttachmentSingle.setEllipsize(TextUtils.TruncateAt.END);
        lblAttachmentSingle.setHorizontallyScrolling(false);
        lblAttachmentSingle.setSingleLine();
        lblAttachmentSingle.setTextAppearance(this, R.style.AppTheme_linkText);
        lblAttachmentSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShahUtils.showImage(getBaseContext(), attachmentURL);
            }

        });
        attachmentListContainer.addView(lblAttachmentSingle);

    }

    /**
     * Returns the new list size, which also numbers the row; in edit mode stored ids count too,
     * e.g. two stored ids make the first new upload row "3.".
     */
    private int appendAttachment(String attachmentId, String attachmentURL, String caption) {
        Attachment attach = new Attachment(attachmentId, attachmentURL, caption);
        if (attachmentArrayList.size() == 0) {
            this.appendAttachmentLabelToView();
        }
        attachmentArrayList.add(attach);
        appendAttachmentToView(attach, attachmentArrayList.size());
        return attachmentArrayList.size();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Ignores requestCode and grantResults and re-checks the permission directly; when it is
        // granted the attachment flow continues as if the icon had been tapped.
        if (ShahUtils.hasReadExternalStoragePermissionFromUser(this, this)) {
            requestAttachment();
        } else {
            showToast("Access to Photos, Media, and Files required to store and upload Attachments, Click on camera icon again if you want to upload Attachments");
        }
    }

    //Implementing AddAttachmentListener
    @Override
    public void onAttachmentUploadComplete(String referenceId, String attachmentId, String attachmentURL, String caption) {
        // Appends the id to attachmentArrayList before saving, so the save writes the new
        // attachment into the record's "attachments" field. A save still in flight would refuse
        // this one, so it then runs once that save is done.
        appendAttachment(attachmentId, attachmentURL, caption);
        if (isAddingInProcess) {
            saveAgainWhenDone = true;
        } else {
            addPatientRecord(false);
        }
    }

    @Override
    public void onAttachmentUploadAbort(String attachmentId) {
    }
}
