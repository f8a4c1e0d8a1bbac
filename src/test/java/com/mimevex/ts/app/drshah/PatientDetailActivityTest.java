/*
 * Drives the patient detail screen under Robolectric against the Firestore instance that AppDriver
 * resets before each test, checking what a doctor account and a reception account see and what
 * taps do. Each test stores a patient through storedPatient, then opens the screen either from the
 * search list with openPatient or with only an id in the intent. It then reads views, the options
 * menu and the next started intent. AppDriver.idle runs pending looper work after each step, so
 * asynchronous reads and writes have landed before the asserts.
 */
package com.mimevex.ts.app.drshah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PatientDetailActivityTest {

    @Before
    public void setUp() {
        // Clears the shared sign-in and database state so that one test's patient or settings
        // change cannot leak into the next.
        AppDriver.reset();
    }

    /** A stored patient, opened from the search list as a tap opens it. */
    static PatientDetailActivity openPatient(String email, Patient patient) {
        SearchPatientActivity search = AppDriver.signInAndOpen(email, SearchPatientActivity.class);
        search.onPatientSelected(patient);
        // Selecting a patient only records the intent that would start the detail screen; that
        // recorded intent is replayed here to build the activity with the same extras a real tap
        // passes.
        Intent next = shadowOf(search).getNextStartedActivity();
        PatientDetailActivity detail = Robolectric.buildActivity(PatientDetailActivity.class, next).setup().get();
        // Lets the screen's asynchronous loads and fragment work finish before callers read its
        // views.
        AppDriver.idle();
        return detail;
    }

    static Patient storedPatient() {
        Calendar dob = Calendar.getInstance();
        dob.add(Calendar.YEAR, -30);
        // Thirty years and three more days back keeps today off the birthday, so the profile's
        // whole-year age is expected to read exactly 30 yrs.
        dob.add(Calendar.DAY_OF_MONTH, -3);
        Patient patient = new Patient();
        patient.setfName("asha");
        patient.setlName("rao");
        patient.setGender("F");
        patient.setDob(dob.getTime());
        patient.setMobile("9876543210");
        patient.setEmail("asha@example.com");
        patient.setHomeBranch("Main Branch");
        patient.setDietPlan("Low salt");
        patient.setLastComplaints("Cough");
        patient.setLastMedicines("Syrup");
        patient.setCurrentDiagnosys("Cold");
        patient.setLastFeeAmount(300);
        // The id is derived from the first name and birth date through ShahUtils, and it also
        // serves as the Firestore document key below.
        patient.setId(ShahUtils.getPatientId("asha", dob.getTime()));
        FirebaseFirestore.getInstance().collection("patients").document(patient.getId()).set(patient);
        // Runs the pending write so the patient document exists before any screen reads it.
        AppDriver.idle();
        return patient;
    }

    /** ButterKnife's click debouncer lets the next click through only after the looper ran. */
    static void click(View view) {
        view.performClick();
        AppDriver.idle();
    }

    private static Menu menu(PatientDetailActivity detail) {
        // Returns the options menu Robolectric captured from the activity, whose item visibility
        // the role tests check.
        return shadowOf(detail).getOptionsMenu();
    }

    @Test
    public void doctorSeesProfileVisitsAndAddButton() {
        PatientDetailActivity detail = openPatient("doctor@clinic.example", storedPatient());

        String shown = AppDriver.screenText(detail.findViewById(R.id.patient_profile_fragment));
        // Names are stored in lower case, so the profile is expected to show them capitalised, and
        // the gender code F is expected as Female.
        assertTrue(shown, shown.contains("Asha Rao"));
        assertTrue(shown, shown.contains("30 yrs"));
        assertTrue(shown, shown.contains("Female"));
        assertTrue(shown, shown.contains("9876543210"));
        Fragment records = detail.getSupportFragmentManager().findFragmentById(R.id.patient_record_fragment);
        // A doctor gets the visit record list in the record slot, where reception gets the
        // payments list instead.
        assertTrue(records instanceof PatientRecord);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.add_floating_btn).getVisibility());
        assertTrue(menu(detail).findItem(R.id.menu_add_medical_record).isVisible());
        assertTrue(menu(detail).findItem(R.id.menu_send_message).isVisible());

        click(detail.findViewById(R.id.add_floating_btn));
        // The add button must start the add-record screen, which is checked by the target class
        // name of the started intent.
        Intent add = shadowOf(detail).getNextStartedActivity();
        assertEquals(AddMedicalRecordActivity.class.getName(), add.getComponent().getClassName());
    }

    @Test
    public void receptionSeesPaymentsWithoutAddingVisits() {
        PatientDetailActivity detail = openPatient("reception@clinic.example", storedPatient());

        Fragment records = detail.getSupportFragmentManager().findFragmentById(R.id.patient_record_fragment);
        assertTrue(records instanceof PatientPaymentRecord);
        // Reception gets neither the add button nor the add-record menu item.
        assertEquals(View.GONE, detail.findViewById(R.id.add_floating_btn).getVisibility());
        assertFalse(menu(detail).findItem(R.id.menu_add_medical_record).isVisible());
    }

    @Test
    public void sendMessageIsHiddenWhenWhatsAppIsOff() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The setting is written before the screen opens, and the idle makes sure it is stored by
        // the time the screen reads it.
        db.batch().update(db.collection("settings").document("app"), "whatsAppAllowed", false).commit();
        AppDriver.idle();
        PatientDetailActivity detail = openPatient("doctor@clinic.example", storedPatient());

        assertFalse(menu(detail).findItem(R.id.menu_send_message).isVisible());
        // When messaging is off, the message button is expected to be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.send_message_btn).getVisibility());
    }

    @Test
    public void showMoreTogglesTheDetails() {
        PatientDetailActivity detail = openPatient("doctor@clinic.example", storedPatient());
        TextView toggle = detail.findViewById(R.id.toggle_personal_details);
        View more = detail.findViewById(R.id.more_personal_details_continer);
        // The extra details start collapsed.
        assertEquals(View.GONE, more.getVisibility());

        click(toggle);
        assertEquals("Show less", toggle.getText().toString());
        assertEquals(View.VISIBLE, more.getVisibility());
        String shown = AppDriver.screenText(more);
        assertTrue(shown, shown.contains("Low salt"));
        assertTrue(shown, shown.contains("asha@example.com"));
        assertTrue(shown, shown.contains("Main Branch"));

        // A second click must collapse the details again and restore the label, so the toggle is
        // checked in both directions.
        click(toggle);
        assertEquals("Show more", toggle.getText().toString());
        assertEquals(View.GONE, more.getVisibility());
    }

    private static Intent byId(String patientId) {
        // Only the id is passed, so the screen has to load the patient itself instead of receiving
        // it as an object.
        return new Intent(Intent.ACTION_VIEW).putExtra(PatientDetailActivity.KEY_PATIENT_ID, patientId);
    }

    @Test
    public void aProfileOpenedByIdSurvivesAMissingPatientAndLeavingBeforeItLoads() {
        Patient patient = storedPatient();
        AppDriver.signIn("doctor@clinic.example");
        // No document has this id, so the load finds nothing, and clicking the photo afterwards
        // must not throw on the absent patient.
        PatientDetailActivity missing = Robolectric.buildActivity(PatientDetailActivity.class, byId("nobody_@19900101")).setup().get();
        AppDriver.idle();
        missing.findViewById(R.id.patient_item_image).performClick();

        // This screen is stepped through its lifecycle by hand and torn down before the looper
        // runs, so its patient load completes only after destruction.
        ActivityController<PatientDetailActivity> left = Robolectric.buildActivity(PatientDetailActivity.class, byId(patient.getId()))
                .create().start().postCreate(null).resume().postResume();
        // Commits the fragment transactions now, so the fragments exist and are torn down along
        // with the activity.
        left.get().getSupportFragmentManager().executePendingTransactions();
        left.pause().stop().destroy();
        AppDriver.idle();
        // The test passes by reaching this point without an exception from the late load.
        assertTrue(left.get().isDestroyed());
    }
}
