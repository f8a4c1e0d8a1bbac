package com.mimevex.ts.app.drshah;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimevex.ts.app.drshah.model.Attachment;
import com.mimevex.ts.app.drshah.util.ShahConstants;
import com.mimevex.ts.app.drshah.util.ShahSession;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.mimevex.ts.app.drshah.wrapper.FirebasePerformanceWrapper;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Allows to add an attachment to a medical record
 */
public class AddAttachmentDialogFragment extends DialogFragment {

    // TAG for logger
    public static final String TAG = "AddAttachmentDialog";
    // private reference to listener
    private AddAttachmentListener addAttachmentListener;

    private View mRootView;

    private Attachment attachment;

    private FirebaseFirestore db;
    public static final String KEY_PATIENT_ID = "KEY_PATIENT_ID";// key to identify DialogFragment arguments
    public static final String KEY_MEDICAL_RECORD_ID = "KEY_MEDICAL_RECORD_ID"; // key to identify DialogFragment arguments
    public static final String KEY_REQUEST_ID = "KEY_REQUEST_ID"; // key to identify DialogFragment arguments

    /**
     * Each dialog holds its own ids, read from its arguments in onCreate.
     */
    private String patientId = ""; // patient id for whom this attachment needs to be added
    private String requestId = ""; // arbitrary numebr created by parent to identify call back
    /**
     * If no medical record id is passed, this default text remains and ends up in the attachment
     * name and the stored entry.
     */
    private String medicalRecordID = "medicalRecordID"; // medical record id of the record

    private FirebaseAnalytics mFirebaseAnalytics; // reference to firebase analytics

    @BindView(R.id.image_container)
    RelativeLayout imageContainer;

    @BindView(R.id.loading_image_panel)
    LinearLayout loadingPanel; // loading spinner which is diplayed while camera photo is being uploaded

    @BindView(R.id.loading_percent)
    TextView loadingPercentTxt; // panel used to show percent of file uploaded

    @BindView(R.id.attachment_image_view)
    ImageView attachmentImageView;// main imaage view showing current image

    @BindView(R.id.button_save)
    Button buttonSave;

    @BindView(R.id.image_caption)
    EditText imageCaption; // description of the image to be uploaded

    @BindView(R.id.loading_panel)
    LinearLayout loadingSpinnerContainer;// main container for loading spinner which spans entire view

    @BindView(R.id.user_form)
    LinearLayout formContainer;  // main container for user information
    
    String photoURL;
    boolean isAddingInProcess = false; //tells wehter we are currently in the process of adding a document
    boolean successFullyAdded = false; // tells whether the information was successfully added
    File imageCaptureFile; // for capturing image in camera - ref to file
    final int REQUEST_IMAGE_CAPTURE = 200; // request code for camera - tells which button clicked
    final int REQUEST_PICK_IMAGE = 300; //requset code for photo gallery
    final FirebasePerformanceWrapper performanceUserFlowTime = new FirebasePerformanceWrapper(ShahConstants.PERFORMANCE_USER_FLOW_PREFIX + "Add_attachment");// used to track user flow time

    public AddAttachmentDialogFragment() {
        // Required empty public constructor
    }


    /**
     * Null ids are simply left out of the bundle, so onCreate keeps the fields' defaults.
     */
    public static AddAttachmentDialogFragment newInstance(String patIdIn, String medicalRecordIDIn, String requestIdIN) {
        AddAttachmentDialogFragment f = new AddAttachmentDialogFragment();
        Bundle args = new Bundle();

        if (patIdIn != null)
            args.putSerializable(KEY_PATIENT_ID, patIdIn);

        if (medicalRecordIDIn != null)
            args.putSerializable(KEY_MEDICAL_RECORD_ID, medicalRecordIDIn);

        if (requestIdIN != null)
            args.putSerializable(KEY_REQUEST_ID, requestIdIN);

        f.setArguments(args);
        return f;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read arguments from call
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            if (mArgs.containsKey(KEY_PATIENT_ID)) {
                patientId = (String) mArgs.getSerializable(KEY_PATIENT_ID);
            }
            if (mArgs.containsKey(KEY_MEDICAL_RECORD_ID)) {
                medicalRecordID = (String) mArgs.getSerializable(KEY_MEDICAL_RECORD_ID);
            }

            if (mArgs.containsKey(KEY_REQUEST_ID)) {
                requestId = (String) mArgs.getSerializable(KEY_REQUEST_ID);
            }
        }
        // The capture file is created before the analytics instance is assigned, so a failure here
        // reports its error with a null analytics reference.
        createFileForImageCapture();

        // obtain Firebase Analytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        // performance
        performanceUserFlowTime.start();

        // track main event
        if (medicalRecordID == null){
            // This branch is reached only when the argument was explicitly stored as null, because
            // the default is non-null.
            ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:Add_Attachment_NO_MR");
        }
        else {
            ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:Add_Attachment");
        }
    }

    /**
     * This generates the DialogFragment layout
     * @return
     */
    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.dialog_add_attachment, container, false);
        ButterKnife.bind(this, mRootView); // binds the root of the dialog fragment to Butter knife

        buttonSave.setVisibility(View.GONE); // initially invisible

        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is taken only from the host context; if the host does not implement the
        // interface it stays null.
        if (context instanceof AddAttachmentListener) {
            addAttachmentListener = (AddAttachmentListener) context;
        }
    }

    /**
     * Resets the dialog layout to full width and wrapped height.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The dialog window wraps its content by default, so the width is forced to match the
        // parent each time the dialog resumes.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @OnClick(R.id.button_cancel)
    public void onCancelClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "Add_Attachment_Cancel_CLK");
        // inform the parent that this was cancelled
        addAttachmentListener.onAttachmentUploadAbort(requestId);
        performanceUserFlowTime.addMetricCancelled();
        exitFlow();
    }

    /**
     * this would be executed both in save or cancel
     */
    public void exitFlow() {
        //remove performance trace
        performanceUserFlowTime.stop();
        // Dismissing while not visible can crash when a late upload or database callback arrives
        // after the screen has gone; allowing state loss lets dismissal run even after the state
        // has been saved.
        if (isVisible())// must check or else it would crash if you get a callback and this screen has exited
        {
            //how do we ensure this doesn't conflict with onSaveInstanceState
            dismissAllowingStateLoss();

        }
    }

    @OnClick(R.id.button_save)
    public void onSaveClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "Add_Attachment_Save_CLK");
        updateDbAndInformParentAfterValidate();
    }

    public void updateDbAndInformParentAfterValidate() {
        if (areFieldsValid()) {
            addEntryToDb();
        }
    }

    // inform parent that this was added
    public void attachmentEntryAddedToDb(String newlyAddedId) {
        if (addAttachmentListener != null) {
            addAttachmentListener.onAttachmentUploadComplete(requestId, newlyAddedId, photoURL, imageCaption.getText().toString());
        }
        performanceUserFlowTime.addMetricSuccess();
        exitFlow();
    }

    /**
     * This is a basic check for validation
     *
     * @return
     */
    private boolean areFieldsValid() {
        // The upload sets photoURL to empty when it starts and to the download address only on
        // success, so this also rejects saving while an upload is in progress or after one failed.
        if (photoURL == null || photoURL.equalsIgnoreCase("")) {
            showToast("Please take a picture to upload");
            return false;
        }

        String captionTxt = imageCaption.getText().toString().trim();
        if (captionTxt.equals("")) {
            showToast("Image Caption/Description is mandatory");
            return false;
        }
        return true;
    }


    /**
     * Displays a long toast
     *
     * @param messageToShow message to be shown in toast
     */
    private void showToast(String messageToShow) {
        try {
            Toast.makeText(getContext(), messageToShow, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(Log.INFO, TAG, "showToastFailed Ex " + e.getMessage());

        }
    }

    /**
     * Displays a short toast
     *
     * @param messageToShow message to be shown in toast
     */
    private void showToastShort(String messageToShow) {
        try {
            Toast.makeText(getContext(), messageToShow, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.log(Log.INFO, TAG, "showToastFailed Ex " + e.getMessage());

        }
    }

    /**
     * gets the string for the name of an attachment
     *
     * @return
     */
    private String getAttachmentName() {
        // Example: record id R1 and timestamp T give attach_R1, then the separator, then T, then
        // .jpg; the timestamp keeps repeated uploads for one record from overwriting each other.
        return "attach_" + medicalRecordID + ShahConstants.SEPERATOR_FOR_ID + ShahUtils.getCurrentTimeStamp() + ".jpg"; //current layout is attach_[medicalRecordId][separator][timestamp].jpg
    }

    /**
     * gets the folder name for the patient
     *
     * @return
     */
    private String getPatientAttachmentFolder() {
        return patientId + "/"; // current layout is [patientID]/
    }


    private void createFileForImageCapture() {
        imageCaptureFile = ShahUtils.createFileForImageCapture(getContext());

        // On failure the camera cannot be used, but gallery selection still works because it
        // builds its own file.
        if (imageCaptureFile == null) {
            Crashlytics.log(Log.ERROR, TAG, "createFileForImageCapture: failed Ex: ");
            showToast("Error occurred while creating temp file for image capture. Please try again later.");
            ShahUtils.analyticsError(mFirebaseAnalytics, "Add_attachment_createFile4_FALIED");
            performanceUserFlowTime.addMetricFatalError();
        }

    }

    /**
     * Launches camera to take image
     */
    @OnClick(R.id.camera_ico)
    public void onCameraIconClick() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "Add_Attachment_Camera_CLK");
        launchCamera();
        performHapticFeedback();
    }

    private void performHapticFeedback() {
        formContainer.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    @OnClick(R.id.browse_ico)
    public void onBrowseIconClick() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "Add_Attachment_browse_CLK");
        launchGalleryBrowser();
        performHapticFeedback();
    }


    public void launchGalleryBrowser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*"); // specific filter
        // Launch the gallery photo picker
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * launch the camera for taking photo
     */
    public void launchCamera() {
        // The camera writes the full-size photo into this file rather than returning it in the
        // result intent, which is why the capture result uploads imageCaptureFile instead of
        // reading data.
        if (imageCaptureFile == null) {
            return;
        }
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", imageCaptureFile);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Ensure that there's a camera activity to handle the intent
        if (cameraIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The capture result carries no data; the photo is read from the file passed as
        // EXTRA_OUTPUT.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            uploadToFirebaseCloud(imageCaptureFile); //upload to firase cloud
        }

        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                // The picked content is copied into a local file first because the upload helper
                // works on a File, not a content Uri.
                Uri imageUri = data.getData();
                InputStream imageStream = getContext().getContentResolver().openInputStream(imageUri);

                File imageFile = ShahUtils.inputStreamToFile(getContext(), imageStream);
                uploadToFirebaseCloud(imageFile); //upload to firase cloud
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, TAG, "" + e.getMessage());
                ShahUtils.analyticsError(mFirebaseAnalytics, "Add_attachment_UPLOAD_FALIED");
                showToast("Unable to upload file" + e.getMessage());
                System.out.print("Unable to upload file" + e.getMessage());
            }
        }
    }

    // show or hide loading panel
    private void showLoadingPanel(boolean toggle) {
        if (toggle) {
            // show loading screen
            formContainer.setVisibility(View.GONE);
            loadingSpinnerContainer.setVisibility(View.VISIBLE);
        } else {
            // hide loading screen
            loadingSpinnerContainer.setVisibility(View.GONE);
            formContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides or displays the image container and displays loading image panel accordingly .
     * @param toggle
     */
    private void showLoadingImagePanel(boolean toggle) {
        if (toggle) {
            // show loading loading spinner. Hide image
            imageContainer.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.VISIBLE);
        } else {
            // hide loading panel. Show image
            loadingPanel.setVisibility(View.GONE);
            imageContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uploads the file to firebase cloud
     *
     * @param fileToUpload
     */
    public void uploadToFirebaseCloud(File fileToUpload) {
        showLoadingImagePanel(true); // show loading panel

        // Hiding save during upload stops a record from being saved with the empty photoURL set
        // just below.
        buttonSave.setVisibility(View.GONE); // disable save button while file is uploaded

        FirebaseStorage storage = FirebaseStorage.getInstance(ShahConstants.FIREBASE_STORAGE_PATH);
        StorageReference storageRef = storage.getReference();

        final StorageReference attachmentRef = storageRef.child(ShahConstants.FIREBASE_STORAGE_MR_ATTACHMENT_FOLDER + getPatientAttachmentFolder() + getAttachmentName());
        // Cleared before the upload so that a failure leaves no earlier picture's address to be
        // saved.
        photoURL = ""; // make empty as the upload is starting
        // Quality 100 with the attachment size constant; the image is re-encoded and uploaded as
        // bytes instead of streaming the original file.
        byte[] data = ShahUtils.getStreamByteFromImage(fileToUpload, 100, ShahConstants.IMAGE_SIZE_ATTACHMENT);

        final FirebasePerformanceWrapper myTrace = new FirebasePerformanceWrapper("fileUploadTime");
        myTrace.start();
        // upload file
        final UploadTask uploadTask = attachmentRef.putBytes(data);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Example: 250 of 1000 bytes transferred gives 25.0, shown as 25%. The total can
                // be zero before the size is known, which gives NaN and shows 0%.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                int currentprogress = (int) progress;
                myTrace.incrementMetric("addOnProgressListener_called", 1); // increment this everytime it is called
                // Set progress on progress bar.
                loadingPercentTxt.setText(currentprogress + "%");
            }
        });
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    myTrace.stop(); // stop performance diagnosis
                    ShahUtils.analyticsError(mFirebaseAnalytics, "Add_attachment_FileUploadFailed_1");
                    performanceUserFlowTime.addMetricFailed();
                    // Rethrowing makes the chained task fail, so onComplete takes its failure
                    // branch with this exception.
                    throw task.getException();
                }

                // Continue with the task to get the download URL
                return attachmentRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                /*
                 * This is called both if there is a failure or success. Success is determined by task.isSuccessful
                 */
                myTrace.stop(); // stop performance diagnosis
                if (task.isSuccessful()) {
                    // upload Successful
                    try {
                        showLoadingImagePanel(false); // hide loading panel. Show photo
                        buttonSave.setVisibility(View.VISIBLE); // show save button as photo upload complete
                        performanceUserFlowTime.addMetricSuccess();
                        // getResult is inside the try so that a missing or failed result reaches
                        // the catch instead of escaping the callback.
                        Uri downloadUri = task.getResult();
                        photoURL = downloadUri.toString(); // save the image

                        //load image into image view
                        Glide.with(attachmentImageView.getContext())
                                .load(photoURL)
                                .into(attachmentImageView);

                    } catch (Exception e) {
                        showLoadingImagePanel(false);
                        performanceUserFlowTime.addMetricFailed();
                        ShahUtils.analyticsError(mFirebaseAnalytics, "Add_attachment_GetDownloadUri_FAILED");
                        showToast("Photo upload failed, take photo again if you wish. Error: " + e.getMessage());
                        Crashlytics.log(Log.ERROR, TAG, "" + e.getMessage());
                    }
                } else {
                    // Handle failures
                    showLoadingImagePanel(false);
                    performanceUserFlowTime.addMetricFailed();
                    ShahUtils.analyticsError(mFirebaseAnalytics, "Add_attachment_FileUploadFailed_2");
                    showToast("Photo upload failed, take photo again if you wish. Error: " + task.getException().getMessage());
                    Crashlytics.log(Log.ERROR, TAG, "" + task.getException().getMessage());
                }
            }
        });
    }

    // generate new record id
    private String getNewRecordId() {
        // Example: patient P and timestamp T give P, the separator, then T; two saves in the same
        // timestamp unit would reuse one document id and overwrite it.
        return patientId + ShahConstants.SEPERATOR_FOR_ID + ShahUtils.getCurrentTimeStamp(); // prefix record id with patient id
    }


    /**
     * Adds the data typed in the main form to DB
     */
    private void addEntryToDb() {
        // Guards against a second save tap while the first write is in flight; the flag is cleared
        // in both the success and failure callbacks.
        if (isAddingInProcess) {
            return; //something is already in process
        }

        //update db
        final FirebaseFirestore db;
        final String newRecordId = getNewRecordId();
        ShahSession shahSession = new ShahSession(getContext());

        Map<String, Object> entry = new HashMap<>();
        entry.put("attachmentURL", photoURL);
        entry.put("caption", imageCaption.getText().toString().trim());
        entry.put("patientId", patientId); // this is used for filtering
        entry.put("medicalRecordId", medicalRecordID); // this is used for filtering
        entry.put("addedByEmail", shahSession.getUser().getEmailId().toLowerCase()); // store whoever added this attachment along with timestamp
        entry.put("addedById", shahSession.getUser().getUid()); // store whoever added this attachment along with timestamp
        // The server sets the time when it writes, so the device clock does not affect the stored
        // date.
        entry.put("addedDate", FieldValue.serverTimestamp()); // uses actual server time of DB

        db = FirebaseFirestore.getInstance();
        showLoadingPanel(true);
        isAddingInProcess = true; // to avoid duplicates

        // Add a new document with the generated record ID
        db.collection("attachments").document(newRecordId)
                .set(entry)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        showLoadingPanel(false);
                        isAddingInProcess = false;
                        performanceUserFlowTime.addMetricSuccess();
                        attachmentEntryAddedToDb(newRecordId);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        showLoadingPanel(false);
                        isAddingInProcess = false;
                        showToast("Error adding document, try again " + e);
                        performanceUserFlowTime.addMetricFailed();
                        Crashlytics.log(Log.ERROR, TAG, "Error adding document in attachments" + e.getMessage());
                        ShahUtils.analyticsError(mFirebaseAnalytics, "Add_attachment_AddToAttachColln_Fail");
                    }
                });
    }

    /**
     * Callbacks carry the caller's requestId so the host can match the result to the request that
     * opened this dialog.
     */
    interface AddAttachmentListener {
        void onAttachmentUploadComplete(String requestID, String attachmentId, String attachmentURL, String attachmentDescription);

        void onAttachmentUploadAbort(String requestID);
    }
}
