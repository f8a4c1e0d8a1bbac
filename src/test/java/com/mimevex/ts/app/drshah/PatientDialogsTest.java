/*
 * Exercises the dialogs and intents reachable from a patient detail screen that setUp opens for a
 * signed-in doctor, with the patient passed whole in the intent. Dialogs are opened through
 * onOptionsItemSelected or a button and are found by fragment tag. Their fields are then filled,
 * date pickers are driven through pickDate, and the dialog is saved. Results are checked three
 * ways: the patient or package documents read back from Firestore, the values the detail screen
 * shows afterwards, and the URLs or intents the screen produces. Dates are set relative to today
 * and compared as formatted day strings, so the time of day never enters a comparison.
 */
package com.mimevex.ts.app.drshah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.mimevex.ts.app.drshah.model.PackageRecord;
import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The package, appointment and message dialogs and the intents of a patient's screen. */
@RunWith(RobolectricTestRunner.class)
public class PatientDialogsTest {

    private FirebaseFirestore db;
    private Patient patient;
    private PatientDetailActivity detail;

    @Before
    public void setUp() {
        AppDriver.reset();
        AppDriver.signIn("doctor@clinic.example");
        db = FirebaseFirestore.getInstance();
        patient = new Patient();
        patient.setTittle("mr");
        patient.setfName("ravi");
        patient.setlName("kumar");
        patient.setDob(AppDriver.daysFromToday(-9000));
        patient.setMobile("9876543210");
        // Last visit, next visit and package expiry at -7, +7 and +20 days feed the reminder and
        // business-info message texts checked in the WhatsApp test.
        patient.setLastVisitDate(AppDriver.daysFromToday(-7));
        patient.setNextVisitDate(AppDriver.daysFromToday(7));
        patient.setPackageExpiryDate(AppDriver.daysFromToday(20));
        patient.setPhotoURL("file:///data/ravi.jpg");
        patient.setId(ShahUtils.getPatientId("ravi", patient.getDob()));
        db.collection("patients").document(patient.getId()).set(patient);
        AppDriver.idle();
        // opened as the search opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class);
        // The patient object is passed whole, as the search passes it, so the screen gets these
        // values straight from the intent.
        intent.putExtra(PatientDetailActivity.KEY_PATIENT_OBJ, patient);
        detail = Robolectric.buildActivity(PatientDetailActivity.class, intent).setup().get();
        AppDriver.idle();
    }

    @Test
    public void packagePlanSavesTheExpiryAndAmountAndListsThemInItsHistory() {
        View dialog = menuDialog(R.id.menu_manage_package, "AddPaymentDialog");
        // A patient with no package records shows the empty-history text.
        assertTrue(AppDriver.screenText(dialog).contains("No records found"));
        // Ninety days ahead is later than the current expiry, which is twenty days out.
        Date expiry = pickDate(dialog, R.id.new_expiry_date, 90);
        ((EditText) dialog.findViewById(R.id.paying_amt_value)).setText("1500");
        ((EditText) dialog.findViewById(R.id.notes)).setText("Gold plan");
        click(dialog, R.id.button_save);

        // The picked date and the stored expiry are compared as formatted days, so any difference
        // in time of day is ignored.
        assertEquals(day(expiry), day(storedPatient().getPackageExpiryDate()));
        QuerySnapshot records = AppDriver.result(db.collection("packageRecords").get());
        // Exactly one record is expected, so a save that wrote twice fails here.
        assertEquals(1, records.size());
        PackageRecord record = records.getDocuments().get(0).toObject(PackageRecord.class);
        assertEquals(patient.getId(), record.getPatientId());
        assertEquals(1500f, record.getAmountPaid(), 0.001);
        assertEquals("Gold plan", record.getNotes());
        assertEquals("doctor@clinic.example", record.getAddedByEmail());
        // The detail screen must show the new expiry at once, without being reopened.
        assertEquals(day(expiry), text(detail.findViewById(R.id.package_expiry_value)));

        // Reopening builds a fresh dialog, which must now show the saved expiry and the new record
        // in its history table.
        dialog = menuDialog(R.id.menu_manage_package, "AddPaymentDialog");
        assertEquals(day(expiry), text(dialog.findViewById(R.id.package_expiry_value)));
        String history = AppDriver.screenText(dialog.findViewById(R.id.plan_history_table));
        // Each expected piece begins with a space, so the check holds only where the value follows
        // a space in the table's joined text. The amount appears after the rupee sign in float
        // form, so 1500 reads as 1500.0.
        assertTrue(history, history.contains(" " + day(expiry)) && history.contains(" \u20b9 1500.0")
                && history.contains(" Gold plan") && history.contains(" doctor@clinic.example"));
    }

    @Test
    public void appointmentUpdateSavesTheDateAndNotesAndShowsThem() {
        View dialog = menuDialog(R.id.menu_update_appointment, "UpdateAppointmentDialogFragment");
        // The current-date field shows the stored next visit.
        assertEquals(day(patient.getNextVisitDate()), text(dialog.findViewById(R.id.current_date)));
        click(dialog, R.id.button_save);
        // Saving with no new date only shows this toast and leaves the dialog open, so the same
        // view is used again below.
        assertEquals("New Appointment date is mandatory", ShadowToast.getTextOfLatestToast());

        Date next = pickDate(dialog, R.id.new_date, 14);
        ((EditText) dialog.findViewById(R.id.notes)).setText(" Bring reports ");
        click(dialog, R.id.button_save);

        Patient stored = storedPatient();
        assertEquals(day(next), day(stored.getNextVisitDate()));
        // Notes typed with surrounding spaces are expected back trimmed.
        assertEquals("Bring reports", stored.getAppointmentNotes());
        assertEquals("doctor@clinic.example", stored.getUpdatedByEmail());
        assertEquals(day(next), text(detail.findViewById(R.id.next_appointment_value)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.next_appointment_container).getVisibility());
        // The dialog fragment is gone once the save succeeds.
        assertNull(detail.getSupportFragmentManager().findFragmentByTag("UpdateAppointmentDialogFragment"));
    }

    @Test
    public void whatsAppLinksCarryTheTemplatesAndTheDialCode() throws Exception {
        detail.findViewById(R.id.send_message_btn).performClick();
        AppDriver.idle();
        View dialog = dialogView("SendMessageDialogFragment");
        assertEquals("Mr Ravi Kumar", text(dialog.findViewById(R.id.patient_name)));
        // A ten-digit number is shown with +91 in front.
        assertEquals("+919876543210", text(dialog.findViewById(R.id.mobile_value)));
        String link = "https://api.whatsapp.com/send?phone=+919876543210&text=";
        // The reminder link fills in the next and last visit as weekday-prefixed dates, seven days
        // ahead and seven days back.
        assertEquals(link + "Your next appointment is on " + dayName(7) + ". Your last visit was on " + dayName(-7) + ".",
                url(dialog, R.id.send_appointment_reminder));
        assertEquals(link + "Sample Clinic, Main Branch and East Branch. Your package is valid until " + dayName(20) + ".",
                url(dialog, R.id.send_business_info));
        // The custom template leaves blank lines between the greeting and the sign-off for the
        // user to write in.
        assertEquals(link + "Dear Mr Ravi Kumar,\n\n\n\nRegards,\nSample Clinic", url(dialog, R.id.send_custom_msg));

        ((EditText) dialog.findViewById(R.id.mobile_value)).setText("07700900123");
        // Editing the number must rewrite the links at once, with no idle. A leading zero is kept
        // and +91 is still added, giving +9107700900123.
        assertTrue(url(dialog, R.id.send_custom_msg).startsWith("https://api.whatsapp.com/send?phone=+9107700900123&text=Dear"));
        ((EditText) dialog.findViewById(R.id.mobile_value)).setText("+447700900123");
        // A number that already starts with + is used exactly as typed.
        assertTrue(url(dialog, R.id.send_custom_msg).startsWith("https://api.whatsapp.com/send?phone=+447700900123&text=Dear"));
    }

    @Test
    public void shareHelpAndImageFireTheirIntents() {
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share_with_friend));
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in its EXTRA_INTENT extra.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://links.example"));

        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        Intent help = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(Uri.parse("https://webapp.example/help/PatientDetailMenu"), help.getData());

        detail.findViewById(R.id.patient_item_image).performClick();
        // Idling lets the click handler run before the started intent is read.
        AppDriver.idle();
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals(Uri.parse("file:///data/ravi.jpg"), image.getData());
        assertEquals("image/*", image.getType());
    }

    private View menuDialog(int menuId, String tag) {
        detail.onOptionsItemSelected(new RoboMenuItem(menuId));
        // Idling after the selection lets the dialog fragment's show transaction commit, so it can
        // be found by its tag.
        AppDriver.idle();
        return dialogView(tag);
    }

    private View dialogView(String tag) {
        // If no fragment has this tag, the cast result is null, getView throws a
        // NullPointerException and the test fails.
        return ((DialogFragment) detail.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    /** Picks today + days on the date picker that a tap on the field opens. */
    private static Date pickDate(View dialog, int field, int days) {
        Date date = AppDriver.daysFromToday(days);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        dialog.findViewById(field).performClick();
        // The tap on the field opens the picker, and the latest shown dialog is taken to be that
        // picker.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which matches what updateDate expects.
        picker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Confirming through the positive button runs the screen's date callback, which writes the
        // field text that is checked below.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(day(date), text(dialog.findViewById(field)));
        return date;
    }

    private static void click(View dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idles after each click so that the handler's writes, and the debounce that gates the
        // next click, settle first.
        AppDriver.idle();
    }

    private Patient storedPatient() {
        // Reads the patient back from Firestore instead of the screen, so the asserts see what was
        // actually saved.
        return AppDriver.result(db.collection("patients").document(patient.getId()).get()).toObject(Patient.class);
    }

    private static String url(View dialog, int id) throws Exception {
        Spanned link = (Spanned) ((TextView) dialog.findViewById(id)).getText();
        // Takes the first link span and splits it at the first &text= into at most two parts, so
        // any later &text= stays inside the message.
        String[] parts = link.getSpans(0, link.length(), URLSpan.class)[0].getURL().split("&text=", 2);
        // Only the message part is URL-decoded, so the + in the phone part stays a plus instead of
        // becoming a space. For example, text=Dear%20Mr becomes text=Dear Mr.
        return parts[0] + "&text=" + URLDecoder.decode(parts[1], "UTF-8");
    }


    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String day(Date date) {
        // Locale.US fixes the month names, so the expected strings do not follow the device
        // locale.
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    private static String dayName(int days) {
        // Puts the short weekday name in front of the day, the form the message templates use.
        return new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(AppDriver.daysFromToday(days));
    }

}
