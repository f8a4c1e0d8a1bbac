/*
 * Lists attachment records from the Firestore "attachments" collection, filtered by a medical
 * record id or a patient id taken from the starting intent. onCreate picks the filter, giving the
 * medical record priority. The fetch helpers show the matching filter banner and run one query for
 * up to 100 newest entries. Each result goes into attachmentArrayList and is drawn as a numbered,
 * clickable line that opens the image URL. The add buttons check read-storage permission before
 * opening AddAttachmentDialogFragment, whose upload callback appends to the same list. The
 * show-all link re-runs the query by patient id alone.
 */
package com.mimevex.ts.app.drshah;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimevex.ts.app.drshah.model.Attachment;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class ShowAttachmentsActivity extends AppCompatActivity implements AddAttachmentDialogFragment.AddAttachmentListener  {

    public static final String TAG = "ShowAttachmentsActivity";

    /**
     * Intent extra keys; at least one of them must be present, or onCreate closes the activity.
     */
    public static final String KEY_PATIENT_ID = "KEY_PATIENT_ID";
    public static final String KEY_MEDICAL_RECORD_ID="KEY_MEDICAL_RECORD_ID";

    /**
     * Each id stays null when its extra is absent, and null-ness decides which query runs.
     */
    String patientId = null;
    String medicalRecordId = null;

    @BindView(R.id.loading_panel)
    LinearLayout loadingPanel;

    @BindView(R.id.content_container)
    LinearLayout contentContainer;

    @BindView(R.id.attachment_list_container)
    LinearLayout attachmentListContainer;

    @BindView(R.id.patient_filter_container)
    LinearLayout patientFilterContainer;

    @BindView(R.id.medical_record_filter_container)
    LinearLayout medicalRecordFilterContainer;

    @BindView(R.id.show_all_link)
    TextView showAllLink;

    /**
     * Attachments in display order; its size after each add becomes the 1-based number shown for
     * that entry.
     */
    ArrayList<Attachment> attachmentArrayList;

    AddAttachmentDialogFragment addAttachmentDialogFragment;

    private FirebaseFirestore mFirestore;
    private Query mQuery;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Caps each query at 100 documents.
     */
    private static final int LIMIT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_attachments);
        ButterKnife.bind(this);
        setTitle(ShahUtils.getBrandName(this));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"PAGE:OPEN:Show_attachment");

        if(getIntent().hasExtra(KEY_MEDICAL_RECORD_ID)) {
            // getExtras is non-null here because hasExtra just returned true.
            medicalRecordId = getIntent().getExtras().getString(KEY_MEDICAL_RECORD_ID);
        }

        if( getIntent().hasExtra(KEY_PATIENT_ID) ) {
            patientId = getIntent().getExtras().getString(KEY_PATIENT_ID);

            // The show-all link appears only when a patient id exists, because ShowAllClicked
            // needs one.
            showAllLink.setVisibility(View.VISIBLE);
        } else {
            showAllLink.setVisibility(View.GONE);
        }

        // The medical record id wins when both are present. For example, with both extras set, the
        // list is filtered by medicalRecordId and the visible show-all link widens it to the
        // patient.
        if( medicalRecordId != null ) {
            fetchAndPopulateAttachmentsForMedicalRecord(medicalRecordId);
        } else if( patientId != null ) {
            fetchAndPopulateAttachmentsForPatientId(patientId);
        } else {
            // With neither id there is nothing to query, so the user is told and the activity
            // closes.
            showToast("Unable to show attachments");
            Log.e(TAG,"Patient ID & Medical Record ID is null and cant load page without it.");
            finish();
        }

    }

    private void fetchAndPopulateAttachmentsForPatientId(String patientId) {
        medicalRecordFilterContainer.setVisibility(View.GONE);
        patientFilterContainer.setVisibility(View.VISIBLE);

        fetchAndPopulateAttachments("patientId",patientId);
    }

    private void fetchAndPopulateAttachmentsForMedicalRecord(String medicalRecordId) {
        medicalRecordFilterContainer.setVisibility(View.VISIBLE);
        patientFilterContainer.setVisibility(View.GONE);

        fetchAndPopulateAttachments("medicalRecordId",medicalRecordId);
    }

    private void fetchAndPopulateAttachments(String searchKey, String searchValue) {

        // The list and the views are reset before every query, so re-running it through show-all
        // replaces the old entries instead of adding to them.
        attachmentArrayList = new ArrayList<Attachment>();

        if( attachmentListContainer.getChildCount() > 0 ) {
            attachmentListContainer.removeAllViews();
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        showLoadingPanel(true);

        CollectionReference attachmentsRef = db.collection("attachments");

        // Newest first by addedDate, limited to LIMIT. For example, 150 matching documents show
        // only the 100 most recent.
        Query query = attachmentsRef.whereEqualTo(searchKey, searchValue)
                .orderBy("addedDate", Query.Direction.DESCENDING)
                .limit(LIMIT);

        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The loading panel is hidden on every outcome. On failure the list stays
                        // empty and the error is shown.
                        showLoadingPanel(false);
                        if (task.isSuccessful()) {
                            if (task.getResult().size() > 0) {
                                for (DocumentSnapshot document : task.getResult()) {
                                    // toObject maps each document's fields onto Attachment by
                                    // property name.
                                    Attachment attachment = document.toObject(Attachment.class);

                                    appendAttachment(attachment);
                                }
                            } else {
                                showToastShort("No Attachments found");
                            }
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                            showToast("Error getting attachments " + task.getException());
                        }
                    }
                });
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
    private void showToastShort(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Swaps the loading panel and the content, so exactly one of them is visible.
     */
    private void showLoadingPanel(boolean show) {
        if( show  ) {
            contentContainer.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.VISIBLE);

        } else {
            loadingPanel.setVisibility(View.GONE);
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds two views per attachment: a blank spacer line, then a link reading "sl. date : caption
     * >". For example, the third entry with caption "X-ray" starts "3. " and ends " : X-ray >".
     */
    private void appendAttachmentToView(Attachment attachment,int sl) {

        // final so the click listener below can capture the URL.
        final String attachmentURL = attachment.getAttachmentURL();

        TextView textView = new TextView(this);
        textView.setText("  ");
        textView.setTextAppearance(this, R.style.AppTheme_linkText);
        attachmentListContainer.addView(textView);


        TextView attachmentLink = new TextView(this);
        attachmentLink.setTextAppearance(this, R.style.AppTheme_linkTextLarge);

        attachmentLink.setText(sl+". "+ShahUtils.formatForUserDisplay(attachment.getAddedDate(),"Today") +" : "+attachment.getCaption() + " >");
        attachmentLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShahUtils.showImage(ShowAttachmentsActivity.this.getBaseContext(), attachmentURL);
            }
        });
        attachmentListContainer.addView(attachmentLink);


    }

    /**
     * Wraps raw upload values into an Attachment and returns the new list size.
     */
    private int appendAttachment(String attachmentId, String attachmentURL,String caption) {

        Attachment attachment = new Attachment(attachmentId,attachmentURL,caption);

        return appendAttachment(attachment);
    }

    private int appendAttachment(Attachment attachment) {
        // Creates the list if nothing has created it yet, so an add never hits a null list.
        if( attachmentArrayList == null ) {
            attachmentArrayList = new ArrayList<Attachment>();
        }

        attachmentArrayList.add(attachment);

        // The size after the add is the entry's 1-based number: the first attachment is shown as
        // "1.".
        appendAttachmentToView(attachment, attachmentArrayList.size());

        return  attachmentArrayList.size();
    }

    @OnClick(R.id.add_floating_btn)
    public void requestAttachmentBtn() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"show_attach_add_float_btn");
        chkPermissionAndRequestAttachment();
    }

    @OnClick(R.id.add_new_attachment_link)
    public void requestAttachmentLink() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"show_attach_link");
        chkPermissionAndRequestAttachment();
    }

    /**
     * If permission is missing, it is requested, and the answer arrives in
     * onRequestPermissionsResult, which checks again.
     */
    private void chkPermissionAndRequestAttachment() {
        if( ShahUtils.hasReadExternalStoragePermissionFromUser(this, this)  ) {
            requestAttachment();
        } else {
            ShahUtils.getReadExternalStoragePermissionFromUser(this, this);
        }

    }

    public void requestAttachment() {

        //Show dialog to request attachment

        addAttachmentDialogFragment = AddAttachmentDialogFragment.newInstance(patientId, "From:ShowAttachmentsActivity",ShahUtils.getCurrentTimeStamp());
        addAttachmentDialogFragment.show(getSupportFragmentManager(), "AddAttachmentDialog");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The granted state is read again instead of from grantResults, so any requestCode ends up
        // here.
        if( ShahUtils.hasReadExternalStoragePermissionFromUser(this, this)) {
            requestAttachment();
        } else {
            showToast("Access to Photos, Media, and Files required to store and upload Attachments, Click on camera icon again if you want to upload Attachments");
        }
    }

    @Override
    public void onAttachmentUploadComplete(String requestId,String attachmentId, String attachmentURL, String caption) {
        // The new upload goes after the fetched entries with the next number, without re-querying,
        // even though fetched entries are newest first.
        appendAttachment(attachmentId,attachmentURL,caption);
    }

    @Override
    public void onAttachmentUploadAbort(String message) {
    }


    @OnClick(R.id.show_all_link)
    public void ShowAllClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"show_attach_show_all_btn");

        // Re-queries by patient id only, dropping the medical record filter and replacing the
        // list; does nothing when patientId is null.
        if( patientId != null ) {
            fetchAndPopulateAttachmentsForPatientId(patientId);
        }
    }

    @OnClick(R.id.button_cancel)
    public void cancelClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics,"show_attach_cancel_btn");

        // Cancel just closes the activity; nothing is kept.
        finish();
    }
}
