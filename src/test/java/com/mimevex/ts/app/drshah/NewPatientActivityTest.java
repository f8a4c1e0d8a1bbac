/*
 * Tests NewPatientActivity's add, edit and copy modes, its validation, its camera photo and a
 * failed save, by filling the form's views, saving and reading the stored document back. Document
 * ids come from ShahUtils.getPatientId on first name and birth date, so tests recompute an id
 * instead of querying for it. Helpers sign in before opening the form because the stored addedBy
 * or updatedBy email is checked against the signed-in user. Each action is followed by idle so
 * that posted store calls and their callbacks finish before anything is asserted.
 */
package com.mimevex.ts.app.drshah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NewPatientActivityTest {

    /**
     * JUnit makes a new test instance per test, so the adds in setUp run once per test: a birth
     * date 30 years and 3 days before now, shared by the form and the recomputed id.
     */
    private final Calendar dob = Calendar.getInstance();

    @Before
    public void setUp() {
        AppDriver.reset();
        dob.add(Calendar.YEAR, -30);
        dob.add(Calendar.DAY_OF_MONTH, -3);
    }

    @Test
    public void addFromSearchSavesPatientAndOpensDetail() {
        SearchPatientActivity search = AppDriver.signInAndOpen("reception@clinic.example", SearchPatientActivity.class);
        search.findViewById(R.id.add_floating_btn).performClick();
        NewPatientActivity form = open(shadowOf(search).getNextStartedActivity());
        // Stray spaces and mixed case are typed on purpose; the stored names and email are
        // expected trimmed and lowercased.
        type(form, R.id.first_name, "  Asha ");
        type(form, R.id.last_name, "RAO");
        type(form, R.id.mobile_number, "98765 43210");
        type(form, R.id.email, "Asha@Example.COM");
        type(form, R.id.address, "12 MG Road");
        form.findViewById(R.id.radio_option_female).performClick();
        form.findViewById(R.id.radio_option_opt_out_no).performClick();
        select(form, R.id.person_title_spinner, "Mrs");
        select(form, R.id.branch_spinner, "East Branch");
        pickDob(form, dob);
        form.findViewById(R.id.action_save).performClick();
        AppDriver.idle();

        // The id is computed from the typed "Asha", and a later check derives the same id from the
        // stored lowercase name and stored birth date, so the id must not depend on the name's
        // case.
        String id = ShahUtils.getPatientId("Asha", dob.getTime());
        DocumentSnapshot saved = doc(id);
        assertEquals("asha", saved.get("fName"));
        assertEquals("rao", saved.get("lName"));
        assertEquals("asha@example.com", saved.get("email"));
        assertEquals("12 MG Road", saved.get("address"));
        assertEquals("Mrs", saved.get("tittle"));
        assertEquals("F", saved.get("gender"));
        // The opt-out "no" radio is stored as "I".
        assertEquals("I", saved.get("smsOptOut"));
        assertEquals("East Branch", saved.get("homeBranch"));
        assertEquals("reception@clinic.example", saved.get("addedByEmail"));
        assertEquals(ShahUtils.getPatientId("asha", (Date) saved.get("dob")), id);
        Intent detail = shadowOf(form).getNextStartedActivity();
        assertEquals(PatientDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra(PatientDetailActivity.KEY_PATIENT_ID));
        // The expected toast text ends with a space.
        assertEquals("New Patient Created ", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void emptyMandatoryFieldShowsOneMessageAndSavesNothing() {
        NewPatientActivity form = openAddForm();
        // Only first name and birth date are filled; a single toast naming the mobile number shows
        // that one message is shown, not one per empty field.
        type(form, R.id.first_name, "Asha");
        pickDob(form, dob);
        form.findViewById(R.id.action_save).performClick();
        AppDriver.idle();

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Mobile Number is mandatory", ShadowToast.getTextOfLatestToast());
        assertEquals(0, patients().size());
        assertFalse(form.isFinishing());
    }

    @Test
    public void sameFirstNameAndBirthDayIsRefusedAndFormKept() {
        // An existing patient born the same day but at 00:05, so the duplicate check must match on
        // the day, not the exact instant.
        Calendar earlierThatDay = (Calendar) dob.clone();
        earlierThatDay.set(Calendar.HOUR_OF_DAY, 0);
        earlierThatDay.set(Calendar.MINUTE, 5);
        store(patient("asha", earlierThatDay));
        NewPatientActivity form = openAddForm();
        // Leading space and capitals, which still count as the same first name.
        type(form, R.id.first_name, " ASHA");
        type(form, R.id.mobile_number, "5550000");
        pickDob(form, dob);
        shadowOf(form).clickMenuItem(R.id.action_save);
        AppDriver.idle();

        assertEquals("Patient with same First Name & Date of Birth already exists. NOT adding new patient",
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, patients().size());
        // The stored record still has mobile "111", so the refused form's "5550000" did not
        // overwrite it.
        assertEquals("111", doc(ShahUtils.getPatientId("asha", dob.getTime())).get("mobile"));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
        assertEquals(View.VISIBLE, form.findViewById(R.id.new_patient_form).getVisibility());
    }

    @Test
    public void editFromDetailPrefillsAndUpdatesSameDocument() {
        String id = store(patient("asha", dob));
        // Edit mode is reached through the detail screen's menu, which passes the stored patient
        // on to the form.
        NewPatientActivity form = openFromDetailMenu(id, R.id.menu_edit_patient_profile);

        assertEquals("asha", text(form, R.id.first_name));
        assertEquals("rao", text(form, R.id.last_name));
        assertEquals("111", text(form, R.id.mobile_number));
        // The birth date is shown in ShahUtils' display format.
        assertEquals(ShahUtils.formatForUserDisplay(dob.getTime()), text(form, R.id.date_of_birth));
        assertEquals("CF-7", text(form, R.id.case_file));
        assertTrue(((CompoundButton) form.findViewById(R.id.radio_option_female)).isChecked());
        assertEquals("Mrs", ((Spinner) form.findViewById(R.id.person_title_spinner)).getSelectedItem());
        assertEquals("East Branch", ((Spinner) form.findViewById(R.id.branch_spinner)).getSelectedItem());

        // The trailing space is trimmed and the name lowercased, giving "kumar".
        type(form, R.id.last_name, "Kumar ");
        shadowOf(form).clickMenuItem(R.id.action_save);
        AppDriver.idle();

        // Still one document: the update rewrites the same id instead of adding a patient.
        assertEquals(1, patients().size());
        DocumentSnapshot saved = doc(id);
        assertEquals("kumar", saved.get("lName"));
        assertEquals("asha", saved.get("fName"));
        assertEquals("doctor@clinic.example", saved.get("updatedByEmail"));
        assertEquals("Patient Updated", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
    }

    @Test
    public void copyFromDetailPrefillsContactAndSavesNewPatient() {
        String sourceId = store(patient("asha", dob));
        NewPatientActivity form = openFromDetailMenu(sourceId, R.id.menu_copy_patient_profile);

        // Copy blanks the identity fields (first name, birth date, case file) and keeps the
        // contact fields (last name, mobile, address, branch).
        assertEquals("", text(form, R.id.first_name));
        assertEquals("", text(form, R.id.date_of_birth));
        assertEquals("", text(form, R.id.case_file));
        assertEquals("rao", text(form, R.id.last_name));
        assertEquals("111", text(form, R.id.mobile_number));
        assertEquals("1 Hill St", text(form, R.id.address));
        assertEquals("East Branch", ((Spinner) form.findViewById(R.id.branch_spinner)).getSelectedItem());

        // A new first name and a birth date four years ago give the copy a different id from the
        // source.
        Calendar childDob = Calendar.getInstance();
        childDob.add(Calendar.YEAR, -4);
        type(form, R.id.first_name, "Ravi");
        pickDob(form, childDob);
        form.findViewById(R.id.action_save).performClick();
        AppDriver.idle();

        assertEquals(2, patients().size());
        DocumentSnapshot copy = doc(ShahUtils.getPatientId("Ravi", childDob.getTime()));
        assertEquals("ravi", copy.get("fName"));
        assertEquals("rao", copy.get("lName"));
        assertEquals("1 Hill St", copy.get("address"));
        assertEquals("doctor@clinic.example", copy.get("addedByEmail"));
        // The source patient is left unchanged.
        assertEquals("asha", doc(sourceId).get("fName"));
        assertEquals("New Patient Created ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraPhotoIsUploadedAndSavedAsPhotoUrl() throws Exception {
        NewPatientActivity form = openAddForm();
        type(form, R.id.first_name, "Asha");
        type(form, R.id.mobile_number, "111");
        pickDob(form, dob);
        Application app = RuntimeEnvironment.getApplication();
        // Registers an activity with an IMAGE_CAPTURE filter in the DEFAULT category, so the
        // capture intent resolves.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capturing);

        // Without the camera grant, the tap must request CAMERA, and the next started intent is
        // something other than a capture.
        form.findViewById(R.id.patient_image_container).performClick();
        AppDriver.idle();
        assertTrue(Arrays.asList(shadowOf(form).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(form).getNextStartedActivity().getAction());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // After granting, the permission callback is called by hand with request code 100 and
        // empty arrays; it must then start the capture.
        form.onRequestPermissionsResult(100, new String[0], new int[0]);

        Intent capture = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // Acts as the camera: writes a 60 by 40 JPEG into the pictures folder under the output
        // URI's last path segment.
        File shot = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(form).receiveResult(capture, Activity.RESULT_OK, null);
        AppDriver.idle();
        form.findViewById(R.id.action_save).performClick();
        AppDriver.idle();

        String id = ShahUtils.getPatientId("Asha", dob.getTime());
        String photoURL = (String) doc(id).get("photoURL");
        File uploaded = new File(Uri.parse(photoURL).getPath());
        // The photo URL must be a file URL whose file name starts with the patient id.
        assertTrue(photoURL, photoURL.startsWith("file:") && uploaded.getName().startsWith(id));
        byte[] stored = Files.readAllBytes(uploaded.toPath());
        // The stored bytes must equal getStreamByteFromImage(shot, 100, 300) on the same file, so
        // the processed stream is what gets uploaded, not the raw camera file.
        assertArrayEquals(ShahUtils.getStreamByteFromImage(shot, 100, 300), stored);
    }

    @Test
    public void failedSaveKeepsFormVisible() {
        signIn("doctor@clinic.example");
        // Edit mode, flagged by the string "true", on a patient whose document was never stored,
        // so the update fails.
        Patient gone = patient("asha", dob);
        gone.setId(ShahUtils.getPatientId("asha", dob.getTime()));
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), NewPatientActivity.class);
        edit.putExtra("KEY_IS_EDIT_MODE", "true");
        edit.putExtra(PatientDetailActivity.KEY_PATIENT_OBJ, gone);
        NewPatientActivity form = open(edit);
        form.findViewById(R.id.action_save).performClick();
        AppDriver.idle();

        // A failed save must show the error, hide the loading panel, keep the form open and
        // visible, and create no document.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error adding document"));
        assertEquals(View.VISIBLE, form.findViewById(R.id.new_patient_form).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.loadingPanel).getVisibility());
        assertFalse(form.isFinishing());
        assertEquals(0, patients().size());
    }

    private NewPatientActivity openAddForm() {
        // Add mode with no extras, opened as the reception account.
        signIn("reception@clinic.example");
        return open(new Intent(RuntimeEnvironment.getApplication(), NewPatientActivity.class));
    }

    /**
     * Signs in as the doctor, opens the detail screen by id, picks the menu item, and checks that
     * it started the form before building it.
     */
    private NewPatientActivity openFromDetailMenu(String id, int menuItem) {
        signIn("doctor@clinic.example");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class);
        intent.putExtra(PatientDetailActivity.KEY_PATIENT_ID, id);
        PatientDetailActivity detail = Robolectric.buildActivity(PatientDetailActivity.class, intent).setup().get();
        AppDriver.idle();
        shadowOf(detail).clickMenuItem(menuItem);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewPatientActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    private static void signIn(String email) {
        // Fails at once if the account was refused and sign-in opened no next screen.
        assertNotNull(shadowOf(AppDriver.signIn(email).get()).getNextStartedActivity());
    }

    private static NewPatientActivity open(Intent intent) {
        assertNotNull(intent);
        NewPatientActivity form = Robolectric.buildActivity(NewPatientActivity.class, intent).setup().get();
        AppDriver.idle();
        return form;
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the spinner's adapter is an ArrayAdapter of strings; an item that is not in the
     * adapter gives position -1.
     */
    @SuppressWarnings("unchecked")
    private static void select(Activity activity, int id, String item) {
        Spinner spinner = activity.findViewById(id);
        spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
    }

    /**
     * Tapping the field opens a DatePickerDialog; year, month and day are copied from the Calendar
     * (both count months from 0) and confirmed with the positive button.
     */
    private static void pickDob(Activity activity, Calendar day) {
        activity.findViewById(R.id.date_of_birth).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    /**
     * Fixed values that the edit and copy tests check the prefilled form against.
     */
    private static Patient patient(String fName, Calendar birth) {
        Patient patient = new Patient();
        patient.setTittle("Mrs");
        patient.setfName(fName);
        patient.setlName("rao");
        patient.setGender("F");
        patient.setDob(birth.getTime());
        patient.setMobile("111");
        patient.setEmail("asha@example.com");
        patient.setAddress("1 Hill St");
        patient.setCaseFileNumber("CF-7");
        patient.setHomeBranch("East Branch");
        patient.setSmsOptOut("I");
        patient.setInceptionDate(new Date());
        return patient;
    }

    /**
     * Writes the patient under the same id the app would compute, so the app's duplicate check and
     * the test's lookups find it.
     */
    private static String store(Patient patient) {
        String id = ShahUtils.getPatientId(patient.getfName(), patient.getDob());
        FirebaseFirestore.getInstance().collection("patients").document(id).set(patient);
        AppDriver.idle();
        return id;
    }

    private static DocumentSnapshot doc(String id) {
        // Asserts the document exists, with its id as the failure message.
        DocumentSnapshot snapshot = AppDriver.result(FirebaseFirestore.getInstance().collection("patients").document(id).get());
        assertTrue(id, snapshot.exists());
        return snapshot;
    }

    private static QuerySnapshot patients() {
        // All patient documents; used to count saves and to check that nothing was added.
        return AppDriver.result(FirebaseFirestore.getInstance().collection("patients").get());
    }
}
