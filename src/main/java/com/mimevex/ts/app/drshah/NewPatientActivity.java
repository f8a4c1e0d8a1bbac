/*
 * Collects a patient's details on one form and writes them as a document in the Firestore
 * "patients" collection, either as a new patient or as an update to an existing one. onCreate
 * picks the mode from the launching intent: no patient extra means add, a patient extra with the
 * edit flag means edit, and a patient extra without it means copy, which prefills some fields and
 * then saves like an add. Saving validates the form, then edit runs a batched field update, while
 * add and copy first query for a patient with the same first name and birth day and only write if
 * none is found. A profile photo can be taken with the camera and uploaded to Firebase Storage at
 * any time; its download URL is kept in photoURL and written on the next save. Success or cancel
 * stops the user-flow timer and finishes the activity.
 */
package com.mimevex.ts.app.drshah;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahConstants;
import com.mimevex.ts.app.drshah.util.ShahSession;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.mimevex.ts.app.drshah.wrapper.FirebasePerformanceWrapper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class NewPatientActivity extends AppCompatActivity {

    private static final String TAG = "NewPatientActivity";
    /**
     * Intent extra keys shared with other screens; KEY_IS_EDIT_MODE is checked only for presence,
     * and KEY_PATIENT_ID is what openPatientDetail sends to the detail screen.
     */
    public final static String KEY_IS_EDIT_MODE = "KEY_IS_EDIT_MODE";
    public final static String KEY_PATIENT_ID = "key_patient_id";
    public final static String KEY_PATIENT_OBJ = "key_patient_obj";
    private EditText addressTxt;
    @BindView(R.id.case_file)
    EditText caseFileNumberTxt;
    private EditText dobTxt;
    private EditText emailIdTxt;
    private EditText fNameTxt;
    private EditText lNameTxt;
    private EditText mNameTxt;
    private EditText mobileTxt;
    private RadioButton femaleOption;
    private RadioGroup genderGroup;
    private RadioButton maleOption;
    private RadioButton otherOption;
    private EditText notesTxt;
    private Button saveBtn;
    private EditText zipTxt;
    private EditText refSrcTxt;
    private RadioGroup smsOptOutRadioGrp;
    private RadioButton radioOptionOptOutNo, radioOptionOptOutYes;
    /**
     * Holds the chosen birth date. It starts as the current instant and the picker sets only year,
     * month and day, so the time of day stays whatever it was when the activity was created; the
     * duplicate query allows for this by matching a whole day.
     */
    private Calendar dobCalendar = Calendar.getInstance();
    @BindView(R.id.inception_dt_value)
    EditText inceptionDate;
    @BindView(R.id.patient_image)
    ImageView patientImageView;
    @BindView(R.id.branch_spinner)
    Spinner branchSpinner;
    /**
     * Defaults to now and is shown as the inception date by prePopulateFields; edit and copy
     * replace it only when the source patient has an inception date.
     */
    private Calendar inceptionDateCalendar = Calendar.getInstance();
    /**
     * Request code passed to the camera intent and matched again in onActivityResult.
     */
    final int REQUEST_IMAGE_CAPTURE = 200;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * Temporary file the camera writes into; it is null when creating it failed, which
     * launchCamera uses as its signal to stop.
     */
    File imageCaptureFile;
    /**
     * Download URL of the last successful photo upload; it stays null until then, and a new upload
     * replaces it.
     */
    private String photoURL;
    /**
     * Guards against a second save being started while a Firestore write is still pending; set
     * just before the write and cleared in its listeners.
     */
    boolean isAddingInProcess = false;
    /**
     * True only when the intent carries KEY_IS_EDIT_MODE; copy mode also carries a patient object
     * but leaves this false, so it saves through the add path.
     */
    boolean isEditMode = false;
    String patientId = null;
    Patient patient = null;
    PatientProfile patientProfile = null;
    private ShahSession session;
    private LinearLayout formContainer, loadingSpinnerContainer;
    /**
     * Times the whole screen from onCreate until a save succeeds or the user cancels, tagged with
     * MODE ADD, EDIT or COPY.
     */
    final FirebasePerformanceWrapper performanceUserFlowTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_USER_FLOW_PREFIX + "Add_patient");
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Separate timers for the write itself: the first wraps the edit batch commit, the second the
     * add document set.
     */
    final FirebasePerformanceWrapper performanceSaveSysTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_SYS_TIME_PREFIX + "ADD_PATIENT_EDIT");
    final FirebasePerformanceWrapper performanceAddSaveSysTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_SYS_TIME_PREFIX + "ADD_PATIENT_ADD");
    private Spinner tittleSpinner;

    /**
     * Order matters here: views must be bound and spinner adapters loaded before the edit or copy
     * prefill runs, because the prefill selects spinner entries by looking up their position in
     * those adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_patient);
        // Binds the @BindView fields and @OnClick handlers; the remaining views are looked up by
        // hand below.
        ButterKnife.bind(NewPatientActivity.this);
        session = new ShahSession(this);
        setTitle(ShahUtils.getBrandName(session));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        fNameTxt = findViewById(R.id.first_name);
        mNameTxt = findViewById(R.id.middle_name);
        lNameTxt = findViewById(R.id.last_name);
        genderGroup = findViewById(R.id.radio_gender);
        maleOption = findViewById(R.id.radio_option_male);
        femaleOption = findViewById(R.id.radio_option_female);
        otherOption = findViewById(R.id.radio_option_other);
        smsOptOutRadioGrp = findViewById(R.id.radio_sms_opt_out_grp);
        radioOptionOptOutNo = findViewById(R.id.radio_option_opt_out_no);
        radioOptionOptOutYes = findViewById(R.id.radio_option_opt_out_yes);
        dobTxt = findViewById(R.id.date_of_birth);
        emailIdTxt = findViewById(R.id.email);
        mobileTxt = findViewById(R.id.mobile_number);
        addressTxt = findViewById(R.id.address);
        zipTxt = findViewById(R.id.zip_code);
        notesTxt = findViewById(R.id.notes);
        refSrcTxt = findViewById(R.id.refSrc);
        saveBtn = findViewById(R.id.action_save);
        formContainer = findViewById(R.id.new_patient_form);
        loadingSpinnerContainer = findViewById(R.id.loadingPanel);
        tittleSpinner = findViewById(R.id.person_title_spinner);

        //Date Pickers for inception date and date of birth
        configureDatePickers();

        //Show the current date as default inception date
        prePopulateFields();

        // Fills the title spinner from a string array and the branch spinner from the branches
        // held in the session.
        loadAllSpinnerOptions();

        performanceUserFlowTime.start();

        // Only the presence of the extra counts; its value is never read.
        if (getIntent().hasExtra(NewPatientActivity.KEY_IS_EDIT_MODE)) {
            isEditMode = true;
        }
        // The patient object arrives as a Serializable extra and is kept in the field for later
        // use, such as the edit document id.
        if (getIntent().hasExtra(NewPatientActivity.KEY_PATIENT_OBJ)) {
            //Is initiated via Edit or Copy Patient flow
            patient = (Patient) getIntent().getExtras().getSerializable(NewPatientActivity.KEY_PATIENT_OBJ);
            // patientId is always null at this point in onCreate, so it takes the passed patient's
            // id.
            if (patientId == null) {
                patientId = patient.getId();
            }
            if (isEditMode) {
                performanceUserFlowTime.putAttribute("MODE", "EDIT");
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:EDIT_PATIENT");
                prePopulatePatientFieldsForEdit(patient);
            } else {
                ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:COPY_PATIENT");
                performanceUserFlowTime.putAttribute("MODE", "COPY");
                // Copy clears both the field and the patient's own id, so nothing of the source
                // patient's identity is kept; the saved copy gets an id from
                // getNewPatientDocumentId like a new patient.
                patientId = "";
                patient.setId("");
                prePopulatePatientFieldsForCopy(patient);
            }
        } else {
            //Add patient flow
            ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:ADD_PATIENT");
            performanceUserFlowTime.putAttribute("MODE", "ADD");
        }
    }

    /**
     * Fills every form field from an existing patient and renames the toolbar for editing. The
     * casts assume both spinners were given ArrayAdapter<String> adapters by
     * loadAllSpinnerOptions, and selection works by matching the stored text against the adapter
     * entries.
     */
    private void prePopulatePatientFieldsForEdit(Patient patient) {
        mToolbar.setTitle(ShahUtils.getSettingString(R.string.heading_edit_patient));
        // The patient's title must match a spinner entry exactly for getPosition to find it;
        // ArrayAdapter.getPosition returns -1 when there is no match.
        tittleSpinner.setSelection(((ArrayAdapter<String>) tittleSpinner.getAdapter()).getPosition(patient.getTittle()));
        String homeBranch = patient.getHomeBranch();
        // A missing or empty home branch is shown as the HOME_BRANCH_NA entry, so older records
        // still select a branch option.
        if (homeBranch == null || "".equalsIgnoreCase(homeBranch)) {
            homeBranch = ShahConstants.HOME_BRANCH_NA;
        }
        branchSpinner.setSelection(((ArrayAdapter<String>) branchSpinner.getAdapter()).getPosition(homeBranch));
        fNameTxt.setText(patient.getfName());
        mNameTxt.setText(patient.getmName());
        lNameTxt.setText(patient.getlName());
        mobileTxt.setText(patient.getMobile());
        dobTxt.setText(ShahUtils.formatForUserDisplay(patient.getDob()));
        // The calendar is replaced, not just the text, because saving writes dobCalendar and the
        // date picker opens on it.
        dobCalendar = ShahUtils.toCalendar(patient.getDob());
        setGenderRadio(patient.getGender());
        setSMSOptOut(patient.getSmsOptOut());
        refSrcTxt.setText(patient.getRefSource());
        emailIdTxt.setText(patient.getEmail());
        addressTxt.setText(patient.getAddress());
        zipTxt.setText(patient.getZip());
        notesTxt.setText(patient.getNotes());
        inceptionDate.setText(ShahUtils.formatForUserDisplay(patient.getInceptionDate()));
        // Without a stored inception date the text is set from a null value, but the calendar
        // keeps today's date from prePopulateFields.
        if (patient.getInceptionDate() != null) {
            inceptionDateCalendar = ShahUtils.toCalendar(patient.getInceptionDate());
        }
        caseFileNumberTxt.setText(patient.getCaseFileNumber());
        // Shows the stored photo as a circle with a person placeholder; exceptions from Glide are
        // swallowed so a bad image never stops the form from loading.
        try {
            Glide.with(patientImageView.getContext())
                    .load(this.patient.getProcessedPhotoURL())
                    .placeholder(R.drawable.person)
                    .apply(RequestOptions.circleCropTransform())
                    .into(patientImageView);
        } catch (Exception e) {
        }
    }

    /*
    Like edit, this will prepopulate basic fields, but not all fields (like first name, gender, date of birth, case file, etc.)
     */
    private void prePopulatePatientFieldsForCopy(Patient patient) {
        mNameTxt.setText(patient.getmName());
        lNameTxt.setText(patient.getlName());
        mobileTxt.setText(patient.getMobile());
        emailIdTxt.setText(patient.getEmail());
        addressTxt.setText(patient.getAddress());
        zipTxt.setText(patient.getZip());
        notesTxt.setText(patient.getNotes());
        // Same empty-branch rule as in edit, so a copied patient with no branch shows
        // HOME_BRANCH_NA.
        String homeBranch = patient.getHomeBranch();
        if (homeBranch == null || "".equalsIgnoreCase(homeBranch)) {
            homeBranch = ShahConstants.HOME_BRANCH_NA;
        }
        branchSpinner.setSelection(((ArrayAdapter<String>) branchSpinner.getAdapter()).getPosition(homeBranch));
        setSMSOptOut(patient.getSmsOptOut());
        refSrcTxt.setText(patient.getRefSource());
        // The copy keeps the source patient's inception date rather than today's.
        inceptionDate.setText(ShahUtils.formatForUserDisplay(patient.getInceptionDate()));
        if (patient.getInceptionDate() != null) {
            inceptionDateCalendar = ShahUtils.toCalendar(patient.getInceptionDate());
        }
    }

    /**
     * Shows today's date as the inception date; for edit and copy this default is overwritten
     * later in onCreate.
     */
    private void prePopulateFields() {
        updateInceptionDate();

    }

    /**
     * Wires both date fields to open a DatePickerDialog on tap, starting at the date the matching
     * calendar holds. Picking a date writes it back into that calendar and refreshes the text, so
     * the calendar, not the text, is the value that gets saved.
     */
    private void configureDatePickers() {
        final DatePickerDialog.OnDateSetListener inceptionDatePicker = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view,
                                  int year, int monthOfYear, int dayOfMonth) {
                // DatePickerDialog months are zero-based like Calendar.MONTH, so a picked March
                // arrives as 2 and is stored as is.
                inceptionDateCalendar.set(Calendar.YEAR, year);
                inceptionDateCalendar.set(Calendar.MONTH, monthOfYear);
                inceptionDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateInceptionDate();
            }

        };


        inceptionDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on each tap so it always opens on the current calendar
                // value.
                new DatePickerDialog(NewPatientActivity.this, inceptionDatePicker, inceptionDateCalendar
                        .get(Calendar.YEAR), inceptionDateCalendar.get(Calendar.MONTH),
                        inceptionDateCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        final DatePickerDialog.OnDateSetListener dobDatePicker = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                dobCalendar.set(Calendar.YEAR, year);
                dobCalendar.set(Calendar.MONTH, monthOfYear);
                dobCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateDOB();
            }
        };

        dobTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DatePickerDialog(NewPatientActivity.this, dobDatePicker, dobCalendar
                        .get(Calendar.YEAR), dobCalendar.get(Calendar.MONTH),
                        dobCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    /**
     * Must run before any prefill, since the prefill selects spinner items by position in these
     * adapters.
     */
    private void loadAllSpinnerOptions() {
        ShahUtils.loadSpinnerOptions(this, tittleSpinner, R.array.person_titles);
        ShahUtils.loadSpinnerOptions(this, branchSpinner, session.getBranches());
    }

    /**
     * The request code and results are not inspected; the permission is checked again and the
     * camera opens only if it is now granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (ShahUtils.hasReadExternalStoragePermissionFromUser(this, this)) {
            launchCamera();
        } else {
            showToast("Access to Photos, Media, and Files required to store and upload Patient Profile images, Click on camera icon again if you want to upload profile picture");
        }
    }

    /**
     * Stores the result in imageCaptureFile; on failure it reports the error to the user, to
     * analytics and to the flow timer, and leaves the field null for launchCamera to test.
     */
    private void createFileForImageCapture() {
        imageCaptureFile = ShahUtils.createFileForImageCapture(NewPatientActivity.this);
        if (imageCaptureFile == null) {
            showToast("Error occurred while creating temp file for image capture. Please try again later.");
            ShahUtils.analyticsError(mFirebaseAnalytics, "add_patient_crtFile4ImgCapture_FAIL");
            performanceUserFlowTime.addMetricFatalError();
        }
    }

    @OnClick(R.id.action_save)
    public void onSaveBtnClick() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "add_patient_save_clk");
        savePatient();
    }

    @OnClick(R.id.patient_image)
    public void onPatientImageClick() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "add_patient_patient_pic_camera");
        showToastShort("Opening Camera");
        // Without storage permission this only asks for it; the camera then opens from
        // onRequestPermissionsResult once the user grants it.
        if (ShahUtils.hasReadExternalStoragePermissionFromUser(this, this)) {
            launchCamera();
        } else {
            ShahUtils.getReadExternalStoragePermissionFromUser(this, this);
        }
    }

    /**
     * Creates the target file and starts the system camera with that file as EXTRA_OUTPUT, so the
     * photo is read from the file afterwards rather than from the returned intent.
     */
    public void launchCamera() {
        createFileForImageCapture();
        if (imageCaptureFile == null) {
            return;
        }
        Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", imageCaptureFile);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Only a successful capture under REQUEST_IMAGE_CAPTURE triggers an upload; a cancelled camera
     * leaves the form unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            uploadToFirebaseCloud(imageCaptureFile);
        }
    }

    /**
     * Uploads the captured image to Storage, then fetches its download URL, saves it in photoURL
     * and shows it in the image view. The object name is the profile folder, the patient document
     * id, a separator and a timestamp, for example folder + id + separator + timestamp + ".jpg".
     * In add mode the id comes from the first name and birth date entered so far, so it reflects
     * the form at the moment of the upload.
     */
    public void uploadToFirebaseCloud(File fileToUpload) {
        final StorageReference profilePictureRef = FirebaseStorage.getInstance(ShahConstants.FIREBASE_STORAGE_PATH)
                .getReference()
                .child(ShahConstants.FIREBASE_STORAGE_PATIENT_PROFILE_FOLDER + getNewPatientDocumentId()
                        + ShahConstants.SEPERATOR_FOR_ID + ShahUtils.getCurrentTimeStamp() + ".jpg");
        // The bytes are produced by ShahUtils from the captured file before the upload starts.
        UploadTask uploadTask = profilePictureRef.putBytes(ShahUtils.getStreamByteFromImage(fileToUpload,
                100, ShahConstants.IMAGE_SIZE_PROFILE_PIC));
        Task<Uri> uriTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing makes an upload failure fail the chained task as well, so it reaches
                // the else branch in onComplete instead of asking for a download URL.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return profilePictureRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // Only here is photoURL set; the URL is written to Firestore only when the form is
                // later saved.
                if (task.isSuccessful()) {
                    try {
                        Uri downloadUri = task.getResult();
                        photoURL = downloadUri.toString();
                        Glide.with(patientImageView.getContext())
                                .load(photoURL)
                                .placeholder(R.drawable.person)
                                .apply(RequestOptions.circleCropTransform())
                                .into(patientImageView);
                    } catch (Exception e) {
                        showToast("Photo upload failed, take photo again if you wish. Error was:");
                        Log.e(TAG, "Profile Pic upload filed ");
                        e.printStackTrace();
                    }
                } else {
                    // The failure reason is added to the message so the user can retry by taking
                    // the photo again.
                    showToast("Photo upload failed, take photo again if you wish Error. was:" + task.getException().getMessage());
                    Log.e(TAG, "Profile Pic upload filed " + task.getException().getMessage());
                }
            }
        });
    }

    /**
     * Formats the inception calendar with the display date pattern from settings, using Locale.US
     * so the output does not depend on the device language.
     */
    private void updateInceptionDate() {
        String myFormat = ShahUtils.getSettingString(R.string.setting_format_date_user_display);
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        inceptionDate.setText(sdf.format(inceptionDateCalendar.getTime()));
    }

    /**
     * Same formatting as updateInceptionDate, applied to the birth date.
     */
    private void updateDOB() {
        String myFormat = ShahUtils.getSettingString(R.string.setting_format_date_user_display);
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        dobTxt.setText(sdf.format(dobCalendar.getTime()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * The menu save action follows the same path as the on-screen save button, with its own
     * analytics event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            ShahUtils.analyticsUserAction(mFirebaseAnalytics, "add_patient_menu_save_clk");
            savePatient();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the radio button for "M", "F" or "O" in either case; any other code leaves the group
     * unchanged. The argument must not be null, since switching on a null String throws
     * NullPointerException.
     */
    private void setGenderRadio(String gender) {
        switch (gender) {
            case "M":
            case "m":
                maleOption.setChecked(true);
                break;
            case "F":
            case "f":
                femaleOption.setChecked(true);
                break;
            case "O":
            case "o":
                otherOption.setChecked(true);
                break;
        }
    }

    /**
     * Maps the checked radio button back to "M", "F" or "O" and returns "?" when none is checked.
     */
    private String getGender() {
        String genderCode = "?";
        int selectedId = genderGroup.getCheckedRadioButtonId();
        if (selectedId == maleOption.getId()) {
            genderCode = "M";
        } else if (selectedId == femaleOption.getId()) {
            genderCode = "F";
        } else if (selectedId == otherOption.getId()) {
            genderCode = "O";
        }
        return genderCode;
    }

    /**
     * Matches case-insensitively: SMS_OPT_IN checks the "No" opt-out button and SMS_OPT_OUT checks
     * "Yes"; any other value, null included, leaves both unchecked.
     */
    private void setSMSOptOut(String smsOptOut) {
        if (ShahConstants.SMS_OPT_IN.equalsIgnoreCase(smsOptOut)) {
            radioOptionOptOutNo.setChecked(true);
        } else if (ShahConstants.SMS_OPT_OUT.equalsIgnoreCase(smsOptOut)) {
            radioOptionOptOutYes.setChecked(true);
        }
    }

    /**
     * Reverse of setSMSOptOut; returns an empty string when neither option is checked, and that
     * empty string is what gets saved.
     */
    private String getSMSOptOut() {
        String smsOptOut = "";
        int selectedId = smsOptOutRadioGrp.getCheckedRadioButtonId();
        if (selectedId == radioOptionOptOutNo.getId()) {
            smsOptOut = ShahConstants.SMS_OPT_IN;
        } else if (selectedId == radioOptionOptOutYes.getId()) {
            smsOptOut = ShahConstants.SMS_OPT_OUT;
        }
        return smsOptOut;
    }

    /**
     * Edit mode reuses the existing patient's id. Add and copy build an id from the typed first
     * name and the birth date calendar, so the id changes if either is edited before saving.
     */
    private String getNewPatientDocumentId() {
        if (isEditMode) {
            return patient.getId();
        } else {
            return ShahUtils.getPatientId(fNameTxt.getText().toString(), dobCalendar.getTime());
        }
    }

    /**
     * Checks first name, then mobile, then birth date, and stops at the first empty one, so only
     * one message shows per attempt. Name and mobile are trimmed first, so whitespace alone counts
     * as empty.
     */
    private boolean areFieldsValid() {
        boolean isValid = false;
        if (fNameTxt.getText().toString().trim().equals("")) {
            showToastShort("First Name is mandatory");
            ShahUtils.analyticsValidationFailed(mFirebaseAnalytics, "add_patient_mandatory_fname");
        } else if (mobileTxt.getText().toString().trim().equals("")) {
            showToastShort("Mobile Number is mandatory");
            ShahUtils.analyticsValidationFailed(mFirebaseAnalytics, "add_patient_mandatory_mobile");
        } else if (dobTxt.getText().toString().equals("")) {
            showToast("Date of birth is mandatory, if you don't know please select approximate date based on age");
            ShahUtils.analyticsValidationFailed(mFirebaseAnalytics, "add_patient_mandatory_dob");
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Edit goes straight to the update; add and copy must first pass the duplicate query, which
     * writes only when no match is found.
     */
    private void savePatient() {
        if (areFieldsValid()) {
            if (isEditMode) {
                updateExisitingPatientInDB();
            } else {
                checkForDuplicatePatientAndContinue();
            }
        }
    }

    /**
     * Looks for an existing patient with the same lower-cased, trimmed first name whose birth date
     * falls anywhere on the selected day, and creates the new patient only if none is found.
     * limit(1) is enough because only the presence of a match matters.
     */
    private void checkForDuplicatePatientAndContinue() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The clones keep dobCalendar's own time of day, which the picker never resets, from
        // affecting the match. Example: a birth date of 5 March picked at 14:27 gives a range from
        // 5 March 00:00:00 to 23:59:59.
        Calendar dobEarliest = (Calendar) dobCalendar.clone();
        dobEarliest.set(Calendar.HOUR_OF_DAY, 0);
        dobEarliest.set(Calendar.MINUTE, 0);
        dobEarliest.set(Calendar.SECOND, 0);
        Calendar dobLatest = (Calendar) dobCalendar.clone();
        dobLatest.set(Calendar.HOUR_OF_DAY, 23);
        dobLatest.set(Calendar.MINUTE, 59);
        dobLatest.set(Calendar.SECOND, 59);
        // First names are stored trimmed and in lower case
        db.collection("patients")
                .whereEqualTo("fName", fNameTxt.getText().toString().trim().toLowerCase())
                .whereGreaterThanOrEqualTo("dob", dobEarliest.getTime())
                .whereLessThanOrEqualTo("dob", dobLatest.getTime())
                .limit(1).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot querySnapshot = task.getResult();
                            // A null or empty result counts as no duplicate and goes on to the
                            // write.
                            if (querySnapshot != null && querySnapshot.size() > 0) {
                                showDuplicatePatientMsg();
                            } else {
                                pushNewPatientToDb();
                            }
                        } else {
                            // A failed query neither saves nor shows the duplicate message; the
                            // user only sees the error text.
                            Crashlytics.log(Log.ERROR, TAG,
                                    "Error while adding," + Log.getStackTraceString(task.getException()));
                            Toast.makeText(NewPatientActivity.this,
                                    "Error while adding, please logout and try again." + task.getException(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void showDuplicatePatientMsg() {
        ShahUtils.analyticsValidationFailed(mFirebaseAnalytics, "add_patient_duplicate_patient");
        showToast("Patient with same First Name & Date of Birth already exists. NOT adding new patient");
        performHapticFeedback();
    }

    /**
     * Vibrates through formContainer to draw attention to the duplicate warning.
     */
    private void performHapticFeedback() {
        formContainer.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    private void showToast(String inputMsg) {
        Toast.makeText(NewPatientActivity.this, inputMsg, Toast.LENGTH_LONG).show();
    }

    private void showToastShort(String inputMsg) {
        Toast.makeText(NewPatientActivity.this, inputMsg, Toast.LENGTH_SHORT).show();
    }

    /**
     * true hides formContainer and shows loadingSpinnerContainer; false restores the reverse.
     * Every save path calls it with false again on both success and failure.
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
     * Writes every form field into the existing patient document in one batch, so either all
     * fields change or none do. Text is stored trimmed and lower-cased for most fields, while
     * address and case file number keep their typed form. A Firestore update fails when the
     * document does not exist, which sends it to the failure listener.
     */
    private void updateExisitingPatientInDB() {
        // Set just before the commit and cleared in the success, failure and complete listeners,
        // so a second tap while saving does nothing.
        if (isAddingInProcess) {
            return;
        }
        String patientId = getNewPatientDocumentId();
        performanceSaveSysTime.start();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        WriteBatch batch = db.batch();
        isAddingInProcess = true;
        showLoadingPanel(true);
        // Uses the original patient's id, so changing the first name or birth date in edit mode
        // does not move the document.
        DocumentReference setPatientRef = db.collection("patients").document(patientId);
        batch.update(setPatientRef, "tittle", tittleSpinner.getSelectedItem().toString());
        batch.update(setPatientRef, "fName", fNameTxt.getText().toString().trim().toLowerCase());
        batch.update(setPatientRef, "mName", mNameTxt.getText().toString().trim().toLowerCase());
        batch.update(setPatientRef, "lName", lNameTxt.getText().toString().trim().toLowerCase());
        batch.update(setPatientRef, "gender", getGender());
        batch.update(setPatientRef, "dob", dobCalendar.getTime());
        batch.update(setPatientRef, "email", emailIdTxt.getText().toString().trim().toLowerCase());
        batch.update(setPatientRef, "mobile", mobileTxt.getText().toString().trim().toLowerCase());
        batch.update(setPatientRef, "address", addressTxt.getText().toString());
        batch.update(setPatientRef, "zip", zipTxt.getText().toString().trim().toLowerCase());
        batch.update(setPatientRef, "notes", notesTxt.getText().toString().trim().toLowerCase());
        batch.update(setPatientRef, "inceptionDate", inceptionDateCalendar.getTime());
        batch.update(setPatientRef, "caseFileNumber", caseFileNumberTxt.getText().toString());
        batch.update(setPatientRef, "homeBranch", branchSpinner.getSelectedItem().toString());
        batch.update(setPatientRef, "smsOptOut", getSMSOptOut());
        batch.update(setPatientRef, "refSource", refSrcTxt.getText().toString().trim().toLowerCase());
        // The photo field is changed only when a new upload finished in this session, so saving
        // without a new photo keeps the stored one.
        if (photoURL != null && !"".equalsIgnoreCase(photoURL)) {
            batch.update(setPatientRef, "photoURL", photoURL);
        }
        batch.update(setPatientRef, "updatedByEmail", session.getUser().getEmailId().toLowerCase());
        // Server timestamp is resolved by Firestore at commit time, not taken from the device
        // clock.
        batch.update(setPatientRef, "updatedDate", FieldValue.serverTimestamp());
        batch.commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully written!");
                        showLoadingPanel(false);
                        isAddingInProcess = false;
                        performanceSaveSysTime.addMetricSuccess();
                        performanceUserFlowTime.addMetricSuccess();
                        patientSuccessfullyAdded();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error writing document", e);
                        Crashlytics.log(Log.ERROR, TAG, "Add Patient | Err: " + e.getMessage());
                        showLoadingPanel(false);
                        isAddingInProcess = false;
                        performanceSaveSysTime.addMetricFailed();
                        performanceUserFlowTime.addMetricFailed();
                        Toast.makeText(NewPatientActivity.this, "Error adding document " + e, Toast.LENGTH_LONG).show();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Void>() {
            // Runs after whichever of success or failure fired, so the loading panel and guard are
            // reset in every outcome before the save timer stops.
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                showLoadingPanel(false);
                isAddingInProcess = false;
                performanceSaveSysTime.stop();
            }
        });
    }

    /**
     * Builds the full field map for a new patient and writes it with set, which replaces any
     * document already at that id. It runs only after the duplicate query found nothing and uses
     * the id from getNewPatientDocumentId.
     */
    private void pushNewPatientToDb() {
        // Same re-entry guard as the edit path; the flag is set just before the write begins.
        if (isAddingInProcess) {
            return;
        }
        final String patientId = getNewPatientDocumentId();
        session = new ShahSession(this);
        if (dobTxt.getText().toString().equals("")) {
            dobCalendar.set(1900, 1, 1);
        }
        performanceAddSaveSysTime.start();
        // Field names and normalisation match the edit batch so both paths store data the same
        // way, and the first name is lower-cased as the duplicate query expects.
        Map<String, Object> setPatientData = new HashMap<>();
        setPatientData.put("tittle", tittleSpinner.getSelectedItem().toString());
        setPatientData.put("fName", fNameTxt.getText().toString().trim().toLowerCase());
        setPatientData.put("mName", mNameTxt.getText().toString().trim().toLowerCase());
        setPatientData.put("lName", lNameTxt.getText().toString().trim().toLowerCase());
        setPatientData.put("gender", getGender());
        setPatientData.put("dob", dobCalendar.getTime());
        setPatientData.put("email", emailIdTxt.getText().toString().trim().toLowerCase());
        setPatientData.put("mobile", mobileTxt.getText().toString().trim().toLowerCase());
        setPatientData.put("address", addressTxt.getText().toString());
        setPatientData.put("zip", zipTxt.getText().toString().trim().toLowerCase());
        setPatientData.put("notes", notesTxt.getText().toString().trim().toLowerCase());
        setPatientData.put("inceptionDate", inceptionDateCalendar.getTime());
        setPatientData.put("caseFileNumber", caseFileNumberTxt.getText().toString());
        setPatientData.put("homeBranch", branchSpinner.getSelectedItem().toString());
        setPatientData.put("smsOptOut", getSMSOptOut());
        setPatientData.put("refSource", refSrcTxt.getText().toString().trim().toLowerCase());
        // Null is written when no photo was uploaded, so the field is always present on a new
        // document.
        setPatientData.put("photoURL", photoURL);
        // A new patient's next visit date is set to the time of creation.
        setPatientData.put("nextVisitDate", Calendar.getInstance().getTime());
        setPatientData.put("addedByEmail", session.getUser().getEmailId().toLowerCase());
        setPatientData.put("addedById", session.getUser().getUid());
        setPatientData.put("addedDate", FieldValue.serverTimestamp());
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        showLoadingPanel(true);
        isAddingInProcess = true;
        // The success handler records the metrics and then leaves the screen through
        // patientSuccessfullyAdded; the failure handler only logs, resets the form and reports the
        // error, leaving the user on the form to try again.
        db.collection("patients").document(patientId)
                .set(setPatientData)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully written!");
                        showLoadingPanel(false);
                        isAddingInProcess = false;
                        performanceAddSaveSysTime.addMetricSuccess();
                        performanceUserFlowTime.addMetricSuccess();
                        performanceAddSaveSysTime.stop();
                        patientSuccessfullyAdded();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error writing document", e);
                        Crashlytics.log(Log.ERROR, TAG, "Add Patient | Err: " + e.getMessage());
                        showLoadingPanel(false);
                        isAddingInProcess = false;
                        performanceAddSaveSysTime.addMetricFailed();
                        performanceUserFlowTime.addMetricFailed();
                        performanceAddSaveSysTime.stop();
                        Toast.makeText(NewPatientActivity.this, "Error adding document " + e, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Opens the detail screen for the saved patient with a slide transition, passing the same
     * document id the save used.
     */
    public void openPatientDetail() {
        Intent intent = new Intent(this, PatientDetailActivity.class);
        intent.putExtra(KEY_PATIENT_ID, getNewPatientDocumentId());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Ends the user-flow timer, optionally shows the saved patient, then always finishes this
     * screen; the message text depends on edit mode.
     */
    private void patientSuccessfullyAdded() {
        performanceUserFlowTime.stop();
        session = new ShahSession(this);
        // The session is rebuilt so the role check reads current user data; users below reception
        // level get no detail screen and simply return to where they came from.
        if (session.getUser().isReceptionAtleast()) {
            openPatientDetail();
        }
        Toast.makeText(NewPatientActivity.this, isEditMode ? "Patient Updated" : "New Patient Created ", Toast.LENGTH_LONG).show();
        exitFlow();
    }

    /**
     * Cancel records the flow as cancelled and closes without saving; any photo already uploaded
     * stays in Storage.
     */
    @OnClick(R.id.action_cancel)
    public void onCancelBtnClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "add_patient_cancel");
        performanceUserFlowTime.addMetricCancelled();
        performanceUserFlowTime.stop();
        exitFlow();
    }

    /**
     * Finishes this activity so back navigation does not return to a completed form.
     */
    private void exitFlow() {
        this.finish();
    }
}
