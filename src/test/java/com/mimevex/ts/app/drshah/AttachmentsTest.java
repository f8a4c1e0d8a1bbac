/*
 * Tests the attachment flows under Robolectric: adding a camera photo or a picked file through the
 * attachment dialog, and listing attachments by visit, by patient and for all of a patient. Each
 * test starts from reset seed data with one stored patient and with storage and camera permissions
 * already granted. Helpers find the dialog by its fragment tag, answer its activity requests
 * themselves, then read the stored documents back from the "attachments" collection and compare
 * them with the text of the list container. Store writes and queries only settle after
 * AppDriver.idle runs posted work, so every helper idles after acting.
 */
package com.mimevex.ts.app.drshah;

import static com.mimevex.ts.app.drshah.AppDriver.daysFromToday;
import static com.mimevex.ts.app.drshah.PatientDetailActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.mimevex.ts.app.drshah.model.Attachment;
import com.mimevex.ts.app.drshah.model.MedicalRecord;
import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttachmentsTest {
    /**
     * The patient each test attaches to, stored fresh in setUp; its id is the key for the queries
     * and for the expected document ids and file paths.
     */
    private Patient patient;

    @Before
    public void setUp() {
        // Must come before the patient is stored, because reset puts the store back to seed data
        // and would wipe a patient stored earlier.
        AppDriver.reset();
        patient = PatientDetailActivityTest.storedPatient();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any screen opens, so the permission checks on the attachment screens
        // already pass when the dialog's icons are tapped.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    /**
     * Encodes a real 40 by 30 JPEG at quality 90, so whatever the app reads from the camera file
     * or the content URI decodes as an image; the byte length is whatever the encoder gives.
     */
    private static byte[] photo() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Saves the open attachment dialog with this caption once its upload is done. */
    private static void saveAttachment(FragmentActivity host, String caption) {
        // The dialog is a fragment, so its view is fetched through the fragment manager by the tag
        // it was shown under.
        View dialog = host.getSupportFragmentManager().findFragmentByTag("AddAttachmentDialog").getView();
        // A visible save button is the sign that the upload has finished; asserting it first makes
        // a test fail here rather than on a click that does nothing.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.button_save).getVisibility());
        ((EditText) dialog.findViewById(R.id.image_caption)).setText(caption);
        click(dialog.findViewById(R.id.button_save));
    }

    /** Picks a photo in the open attachment dialog as a gallery returns it, then saves it. */
    private static void pickAndSave(FragmentActivity host, String caption) {
        View dialog = host.getSupportFragmentManager().findFragmentByTag("AddAttachmentDialog").getView();
        // Tapping browse must start a GET_CONTENT request for a result; the test plays the gallery
        // itself.
        click(dialog.findViewById(R.id.browse_ico));
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A made-up content URI; registering photo bytes for it in the shadow content resolver is
        // what lets the app open and read it.
        Uri picked = Uri.parse("content://media/external/images/7");
        shadowOf(host.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo()));
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Lets the result handling and upload posted by the result run, so the save button is
        // visible before saveAttachment checks it.
        AppDriver.idle();
        saveAttachment(host, caption);
    }

    /**
     * Collects documents only in the success listener, so the list stays empty until idle runs it;
     * a failed query also gives an empty list.
     */
    private static List<DocumentSnapshot> attachmentsOf(String patientId) {
        List<DocumentSnapshot> found = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("attachments").whereEqualTo("patientId", patientId).get()
                .addOnSuccessListener(result -> found.addAll(result.getDocuments()));
        AppDriver.idle();
        return found;
    }

    private static String listed(Activity activity) {
        // Removes each run of two spaces followed by a newline, so a line holding only two spaces
        // drops out and the numbered entries remain, for example "1. Today : Blood report >\n".
        return AppDriver.screenText(activity.findViewById(R.id.attachment_list_container)).replace("  \n", "");
    }

    @Test
    public void cameraPhotoIsStoredAndLinkedToTheNewVisit() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE in the shadow package manager, so the
        // capture intent resolves to a handler.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        AddMedicalRecordActivity add = AddMedicalRecordActivityTest.openAddVisit(patient);

        // The first attachment icon on the add-visit screen opens the attachment dialog.
        click(add.findViewById(R.id.attachment_1_ico));
        View dialog = add.getSupportFragmentManager().findFragmentByTag("AddAttachmentDialog").getView();
        click(dialog.findViewById(R.id.camera_ico));
        Intent capture = shadowOf(add).getNextStartedActivityForResult().intent;
        // The app hands the camera a content URI to write into; the test then acts as the camera
        // and writes the JPEG to the pictures folder under that URI's last path segment.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        try (FileOutputStream out = new FileOutputStream(new File(add.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            out.write(photo());
        }
        // RESULT_OK with no data, as a camera that wrote to EXTRA_OUTPUT returns.
        shadowOf(add).receiveResult(capture, Activity.RESULT_OK, null);
        AppDriver.idle();
        saveAttachment(add, "Chest X-ray");

        List<DocumentSnapshot> visits = AddMedicalRecordActivityTest.visits(patient.getId());
        // Saving the attachment must also have saved the visit, exactly once.
        assertEquals(1, visits.size());
        List<DocumentSnapshot> attachments = attachmentsOf(patient.getId());
        assertEquals(1, attachments.size());
        Attachment attachment = attachments.get(0).toObject(Attachment.class);
        // The link must hold both ways: the attachment's medicalRecordId is the visit's id, and
        // the visit's attachment list is exactly this attachment's id.
        assertEquals(visits.get(0).getId(), attachment.getMedicalRecordId());
        assertEquals("Chest X-ray", attachment.getCaption());
        assertEquals("doctor@clinic.example", attachment.getAddedByEmail());
        // The stored URL names a non-empty file, so the photo bytes were written out and not just
        // the document.
        assertTrue(new File(Uri.parse(attachment.getAttachmentURL()).getPath()).length() > 0);
        assertEquals(Collections.singletonList(attachments.get(0).getId()),
                visits.get(0).toObject(MedicalRecord.class).getAttachments());
        assertEquals("Attachments:\n1. Chest X-ray >\n", AppDriver.screenText(add.findViewById(R.id.attachment_list_container)));
    }

    @Test
    public void pickedFileIsStoredForThePatient() {
        PatientDetailActivity detail = PatientDetailActivityTest.openPatient("doctor@clinic.example", patient);
        // The menu item starts the attachments screen, which is then built from the started
        // intent.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_show_attachments));
        ShowAttachmentsActivity show = Robolectric.buildActivity(ShowAttachmentsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        AppDriver.idle();
        // With no attachments yet, the screen shows this toast but stays usable, so its add link
        // can be tapped next.
        assertEquals("No Attachments found", ShadowToast.getTextOfLatestToast());

        click(show.findViewById(R.id.add_new_attachment_link));
        pickAndSave(show, "Blood report");

        List<DocumentSnapshot> attachments = attachmentsOf(patient.getId());
        assertEquals(1, attachments.size());
        Attachment attachment = attachments.get(0).toObject(Attachment.class);
        assertEquals("Blood report", attachment.getCaption());
        // A file added from this screen carries this marker string in place of a visit id.
        assertEquals("From:ShowAttachmentsActivity", attachment.getMedicalRecordId());
        assertTrue(new File(Uri.parse(attachment.getAttachmentURL()).getPath()).length() > 0);
        // An attachment added now is listed with "Today" instead of a formatted date.
        assertEquals("1. Today : Blood report >\n", listed(show));
    }

    @Test
    public void anAttachmentAddedFromTheVisitScreensListIsFiledUnderItsPatient() {
        AddMedicalRecordActivity add = AddMedicalRecordActivityTest.openAddVisit(patient);
        // Opens the attachments screen from the add-visit screen instead of from the patient
        // detail screen.
        click(add.findViewById(R.id.show_prev_attachments_btn));
        ShowAttachmentsActivity show = Robolectric.buildActivity(ShowAttachmentsActivity.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        AppDriver.idle();

        click(show.findViewById(R.id.add_new_attachment_link));
        pickAndSave(show, "Knee MRI report");
        List<DocumentSnapshot> attachments = attachmentsOf(patient.getId());
        assertEquals(1, attachments.size());
        // Even when reached from a visit, the document id is keyed on the patient (patient id then
        // "_@"), and the file is placed under mr-attachments, in the patient's folder, with an
        // attach_ prefix.
        assertTrue(attachments.get(0).getId().startsWith(patient.getId() + "_@"));
        Attachment attachment = attachments.get(0).toObject(Attachment.class);
        assertEquals("From:ShowAttachmentsActivity", attachment.getMedicalRecordId());
        assertTrue(Uri.parse(attachment.getAttachmentURL()).getPath().contains("/mr-attachments/" + patient.getId() + "/attach_"));
    }

    /**
     * Writes an attachment document directly under its own id, with a file URL built from that id
     * and an added date daysAgo days before now.
     */
    private void storeAttachment(String id, String patientId, String recordId, int daysAgo, String caption) {
        Attachment attachment = new Attachment(id, "file:///storage/" + id + ".jpg", caption);
        attachment.setPatientId(patientId);
        attachment.setMedicalRecordId(recordId);
        attachment.setAddedDate(daysFromToday(-daysAgo));
        FirebaseFirestore.getInstance().collection("attachments").document(id).set(attachment);
        AppDriver.idle();
    }

    @Test
    public void attachmentsAreShownByVisitByPatientAndAll() {
        // Fixture: visit "_@1" lists a1 and a2, added 3 and 2 days ago; a3 belongs to another
        // visit of the same patient, 9 days ago; a4 belongs to another patient. So the visit view
        // shows 2 entries, the patient-wide views show 3, and a4 never appears.
        String visit = patient.getId() + "_@1";
        MedicalRecord record = new MedicalRecord();
        record.setPatientId(patient.getId());
        record.setVisitDate(daysFromToday(-3));
        record.setAttachments(Arrays.asList("a1", "a2"));
        FirebaseFirestore.getInstance().collection("medicalRecords").document(visit).set(record);
        storeAttachment("a1", patient.getId(), visit, 3, "Scan");
        storeAttachment("a2", patient.getId(), visit, 2, "Report");
        storeAttachment("a3", patient.getId(), patient.getId() + "_@2", 9, "Old scan");
        storeAttachment("a4", "someone_@19900101", "someone_@1", 1, "Not hers");
        // Dates are formatted the way the app shows them, so the expected text does not depend on
        // the display format.
        String day1 = ShahUtils.formatForUserDisplay(daysFromToday(-3));
        String day2 = ShahUtils.formatForUserDisplay(daysFromToday(-2));
        String day3 = ShahUtils.formatForUserDisplay(daysFromToday(-9));

        PatientDetailActivity detail = PatientDetailActivityTest.openPatient("doctor@clinic.example", patient);
        TextView label = AddMedicalRecordActivityTest.records(detail).findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.attachments_label);
        // The label's count comes from the visit's attachment list, which holds a1 and a2.
        assertEquals("Show 2 Attachments >", label.getText().toString());
        label.performClick();
        ShowAttachmentsActivity show = Robolectric.buildActivity(ShowAttachmentsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        AppDriver.idle();
        // Newest first: Report, 2 days ago, comes before Scan, 3 days ago.
        assertEquals("1. " + day2 + " : Report >\n2. " + day1 + " : Scan >\n", listed(show));
        assertEquals(View.VISIBLE, show.findViewById(R.id.medical_record_filter_container).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.patient_filter_container).getVisibility());

        // Show all widens the list from the visit to the whole patient, so a3 joins as entry 3 and
        // the two filter containers swap visibility.
        click(show.findViewById(R.id.show_all_link));
        assertEquals("1. " + day2 + " : Report >\n2. " + day1 + " : Scan >\n3. " + day3 + " : Old scan >\n", listed(show));
        assertEquals(View.VISIBLE, show.findViewById(R.id.patient_filter_container).getVisibility());
        assertEquals(View.GONE, show.findViewById(R.id.medical_record_filter_container).getVisibility());

        // Opening from the detail screen's button must give the same patient-wide list.
        click(detail.findViewById(R.id.show_attachments));
        ShowAttachmentsActivity byPatient = Robolectric.buildActivity(ShowAttachmentsActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        AppDriver.idle();
        assertEquals(listed(show), listed(byPatient));

        // Tapping an entry must start ACTION_VIEW on that attachment's stored URL.
        View entry = AppDriver.findByText(byPatient.findViewById(R.id.attachment_list_container), "3. " + day3 + " : Old scan >");
        entry.performClick();
        Intent image = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("file:///storage/a3.jpg", image.getDataString());
    }

    @Test
    public void withoutAnIdNothingIsShown() {
        // An intent with no extras gives the screen no id to filter by; it must toast and finish.
        ShowAttachmentsActivity show = Robolectric.buildActivity(ShowAttachmentsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShowAttachmentsActivity.class)).setup().get();

        assertEquals("Unable to show attachments", ShadowToast.getTextOfLatestToast());
        assertTrue(show.isFinishing());
    }
}
