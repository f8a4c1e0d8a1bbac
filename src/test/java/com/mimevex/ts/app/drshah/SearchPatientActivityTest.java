/*
 * Robolectric tests of the patient search screen, signed in as a doctor. The helpers store
 * patients under ids built from first name and birth date, open the screen, choose spinner items,
 * type into the search field, and tap views, with AppDriver.idle after each step. The tests read
 * the results as the text of the laid-out list, as adapter counts, as started intents, and as SMS
 * captured by the shadow SmsManager. Patients must be stored before open() so the screen finds
 * them when it loads.
 */
package com.mimevex.ts.app.drshah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahConstants;
import com.mimevex.ts.app.drshah.util.ShahSession;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SearchPatientActivityTest {

    /**
     * Set by open(), or built directly in the test without the bulk SMS setting. The view helpers
     * read from it, so they need one of these first.
     */
    private SearchPatientActivity search;

    @Before
    public void setUp() {
        AppDriver.reset();
    }


    /**
     * Every patient starts opted in to SMS with a birth date 30 * 365 days back. Tests override
     * single fields before storing.
     */
    private static Patient patient(String first, String last, String mobile) {
        Patient p = new Patient();
        p.setfName(first);
        p.setlName(last);
        p.setMobile(mobile);
        p.setSmsOptOut(ShahConstants.SMS_OPT_IN);
        p.setDob(AppDriver.daysFromToday(-30 * 365));
        return p;
    }

    private static void store(Patient... patients) {
        for (Patient p : patients) {
            // Two patients with the same first name and birth date get one id, so the later write
            // replaces the earlier one.
            p.setId(ShahUtils.getPatientId(p.getfName(), p.getDob()));
            FirebaseFirestore.getInstance().collection("patients").document(p.getId()).set(p);
        }
        AppDriver.idle();
    }

    private void open() {
        search = AppDriver.signInAndOpen("doctor@clinic.example", SearchPatientActivity.class);
    }

    private <T extends View> T view(int id) {
        return search.findViewById(id);
    }

    /**
     * The list is measured and laid out on a 1000 by 5000 area each call, so its rows exist as
     * children before their text is read.
     */
    private String listed() {
        RecyclerView recycler = view(R.id.recycler_patients);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 5000);
        return AppDriver.screenText(recycler);
    }

    /**
     * Selects the item whose text equals the label. If none matches, the selection is left
     * unchanged; if several match, the last one wins.
     */
    private void pick(int spinnerId, String label) {
        Spinner spinner = view(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        AppDriver.idle();
    }

    /**
     * Typing alone runs a search; the tests rely on this without tapping the filter button.
     */
    private void type(String text) {
        ((EditText) view(R.id.text_current_search)).setText(text);
        AppDriver.idle();
    }

    private void tap(int id) {
        view(id).performClick();
        AppDriver.idle();
    }

    @Test
    public void textSearchFindsPatientsByTheStartOfTheChosenField() {
        Patient ravi = patient("ravi", "kumar", "9000000003");
        ravi.setAddress("12 Hill Road");
        store(patient("asha", "patel", "9000000001"), patient("amit", "shah", "9000000002"), ravi);
        open();
        // "A" matches the first names asha and amit. The list shows names capitalised, as "Asha
        // Patel".
        type("A");
        assertTrue(listed().contains("Asha Patel"));
        assertTrue(listed().contains("Amit Shah"));
        assertFalse(listed().contains("Ravi"));

        // No last name (patel, shah, kumar) starts with "A", so the empty view replaces the list.
        pick(R.id.filter_spinner, "Last Name");
        tap(R.id.button_filter);
        assertEquals(View.VISIBLE, view(R.id.view_empty).getVisibility());
        assertEquals(View.GONE, view(R.id.recycler_patients).getVisibility());

        type("Ku");
        tap(R.id.button_filter);
        assertTrue(listed().contains("Ravi Kumar"));
        assertFalse(listed().contains("Asha"));
        assertEquals(View.GONE, view(R.id.view_empty).getVisibility());

        pick(R.id.filter_spinner, "Address");
        // After switching to Address, typing alone lists the match, shown under an "Address:"
        // line.
        type("12 H");
        assertTrue(listed().contains("Address:\n12 Hill Road"));
    }

    @Test
    public void typingShowsTheQuickLimitAndTheSearchButtonTheFullOne() {
        // Stores two more patients than the quick limit: first names "pat" plus a, b, c and so on,
        // each with its own mobile number.
        for (int i = 0; i < ShahConstants.SEARCH_LIMIT_TEXT_QUICK + 2; i++) {
            store(patient("pat" + (char) ('a' + i), "x", "90000000" + i));
        }
        open();
        type("pat");
        RecyclerView recycler = view(R.id.recycler_patients);
        // The typed search stops at SEARCH_LIMIT_TEXT_QUICK rows. The filter button then loads all
        // of them.
        assertEquals(ShahConstants.SEARCH_LIMIT_TEXT_QUICK, recycler.getAdapter().getItemCount());
        tap(R.id.button_filter);
        assertEquals(ShahConstants.SEARCH_LIMIT_TEXT_QUICK + 2, recycler.getAdapter().getItemCount());
    }

    @Test
    public void dateSearchFindsPatientsBetweenThePickedDates() {
        Patient baby = patient("baby", "one", "9000000001");
        // This birth date is 3 days back, while the other patient's is about 30 years back.
        baby.setDob(AppDriver.daysFromToday(-3));
        store(baby, patient("adult", "two", "9000000002"));
        open();
        // Choosing Date of Birth swaps the text filter bar for the date bar.
        pick(R.id.filter_spinner, "Date of Birth");
        assertEquals(View.VISIBLE, view(R.id.filter_bar_date_card_view).getVisibility());
        assertEquals(View.GONE, view(R.id.filter_bar_card_view).getVisibility());

        // Without a picked start date, the date search lists only the 3-day-old patient.
        tap(R.id.button_filter_date);
        assertTrue(listed().contains("Baby One"));
        assertFalse(listed().contains("Adult"));

        tap(R.id.search_start_date_txt);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = Calendar.getInstance();
        // Moving the start 31 years back also takes in the 30-year-old patient. The picked date is
        // shown in the field in user display format.
        start.add(Calendar.YEAR, -31);
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(ShahUtils.formatForUserDisplay(start.getTime()),
                ((EditText) view(R.id.search_start_date_txt)).getText().toString());
        tap(R.id.button_filter_date);
        assertTrue(listed().contains("Baby One"));
        assertTrue(listed().contains("Adult Two"));

        // Choosing a text field brings the text bar back.
        pick(R.id.filter_spinner, "Mobile");
        assertEquals(View.GONE, view(R.id.filter_bar_date_card_view).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.filter_bar_card_view).getVisibility());
    }

    @Test
    public void quickFiltersListAppointmentsAndPaymentsAroundTodayAndClearGoesBack() {
        Patient due = patient("asha", "patel", "9000000001");
        due.setNextVisitDate(AppDriver.daysFromToday(2));
        Patient later = patient("amit", "shah", "9000000002");
        // Two days past DATE_SEARCH_DAY_RANGE, this appointment falls outside the appointments
        // filter.
        later.setNextVisitDate(AppDriver.daysFromToday(ShahConstants.DATE_SEARCH_DAY_RANGE + 2));
        Patient expiring = patient("ravi", "kumar", "9000000003");
        expiring.setPackageExpiryDate(AppDriver.daysFromToday(-2));
        store(due, later, expiring);
        open();
        // The screen opens on the appointments filter, listing only the visit due in 2 days.
        assertTrue(((RadioButton) view(R.id.radio_option_appointments)).isChecked());
        assertTrue(listed().contains("Asha Patel"));
        assertFalse(listed().contains("Amit"));
        assertFalse(listed().contains("Ravi"));

        // The payments filter lists the package that expired 2 days ago.
        tap(R.id.radio_option_payments);
        assertTrue(listed().contains("Ravi Kumar"));
        assertFalse(listed().contains("Asha"));

        // Typed text lists a patient that neither quick filter shows. Clear empties the text and
        // returns to the appointments filter.
        type("amit");
        assertTrue(listed().contains("Amit Shah"));
        tap(R.id.button_clear_filter);
        assertEquals("", ((EditText) view(R.id.text_current_search)).getText().toString());
        assertTrue(((RadioButton) view(R.id.radio_option_appointments)).isChecked());
        assertTrue(listed().contains("Asha Patel"));
        assertFalse(listed().contains("Amit"));
    }

    @Test
    public void tapOnAPatientOpensItsDetail() {
        store(patient("asha", "patel", "9000000001"));
        open();
        type("asha");
        RecyclerView recycler = view(R.id.recycler_patients);
        // Lays out the rows so that child 0 exists to be clicked.
        listed();
        recycler.getChildAt(0).performClick();
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(PatientDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail intent carries the whole Patient, with the id built from first name and birth
        // date.
        Patient opened = (Patient) next.getSerializableExtra(PatientDetailActivity.KEY_PATIENT_OBJ);
        assertEquals(ShahUtils.getPatientId("asha", opened.getDob()), opened.getId());
        assertEquals("patel", opened.getlName());
    }

    @Test
    public void bulkSmsSendsTheAppointmentTextToListedPatientsWhoAllowSms() {
        Patient first = patient("asha", "patel", "9000000001");
        first.setNextVisitDate(AppDriver.daysFromToday(1));
        Patient second = patient("amit", "shah", "9000000002");
        second.setNextVisitDate(AppDriver.daysFromToday(2));
        Patient optedOut = patient("ravi", "kumar", "9000000003");
        optedOut.setNextVisitDate(AppDriver.daysFromToday(3));
        // Of the three patients due within 3 days, this one has opted out and gets no SMS.
        optedOut.setSmsOptOut(ShahConstants.SMS_OPT_OUT);
        store(first, second, optedOut);
        open();
        assertEquals(View.VISIBLE, view(R.id.sms_option_container).getVisibility());
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

        // Without SEND_SMS granted, a tap asks for the permission and sends nothing.
        tap(R.id.send_sms_btn);
        assertEquals(Manifest.permission.SEND_SMS,
                shadowOf(search).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(sms.getLastSentTextMessageParams());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        tap(R.id.send_sms_btn);
        // After the grant, the two opted-in patients get messages. The last one sent goes to the
        // patient due in 2 days, with +91 before the stored mobile number.
        assertEquals("2 SMS sent", ShadowToast.getTextOfLatestToast());
        assertEquals("+919000000002", sms.getLastSentTextMessageParams().getDestinationAddress());
        // No last visit date is stored, so that placeholder comes out empty, leaving "on .".
        assertEquals("Your next appointment is on " + ShahUtils.formatForUserDisplay(second.getNextVisitDate(), true)
                + ". Your last visit was on .", sms.getLastSentTextMessageParams().getText());
    }

    @Test
    public void bulkSmsSendsTheCustomTextAsEdited() {
        Patient due = patient("asha", "patel", "9000000001");
        due.setNextVisitDate(AppDriver.daysFromToday(1));
        store(due);
        open();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        // Choosing Custom SMS opens an editor dialog. Its text is saved with the positive button,
        // and {{fname}} is filled with the capitalised first name.
        pick(R.id.sms_type_spinner, "Custom SMS");
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.find(editor.getWindow().getDecorView(), EditText.class).setText("Hi {{fname}}, call us");
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();

        tap(R.id.send_sms_btn);
        assertEquals("Hi Asha, call us", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals("+919000000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
    }

    @Test
    public void smsBarIsHiddenWithoutTheBulkSmsSetting() {
        // The intent is taken right after sign-in, and the setting is set to "false" before the
        // search screen is built from it, so the screen sees the setting when it is created.
        Intent next = shadowOf(AppDriver.signIn("doctor@clinic.example").get()).getNextStartedActivity();
        new ShahSession(RuntimeEnvironment.getApplication()).setConfigProp(ShahConstants.CONFIG_PROP_BULK_SMS_SUBSCRIPTION, "false");
        search = Robolectric.buildActivity(SearchPatientActivity.class, next).setup().get();
        assertEquals(View.GONE, view(R.id.sms_option_container).getVisibility());
    }
}
