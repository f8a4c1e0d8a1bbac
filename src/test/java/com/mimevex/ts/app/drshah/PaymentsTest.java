/*
 * Robolectric tests of a patient's payments screen, run by a reception user. setUp resets
 * AppDriver, signs in, and stores one patient in the "patients" collection. Each test then writes
 * visit documents to "medicalRecords", opens the payments screen through the patient detail menu,
 * and checks the listed rows, the payment dialog, and the documents read back from
 * "medicalRecords" and "payments". AppDriver.idle follows each store write and each click, before
 * any view or document is read.
 */
package com.mimevex.ts.app.drshah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.mimevex.ts.app.drshah.model.MedicalRecord;
import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.model.Payments;
import com.mimevex.ts.app.drshah.util.ShahUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;


/** A patient's payments screen, signed in as reception. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    /**
     * Shared by setUp and the helpers: the same Firestore instance writes the patient and visits
     * and reads back the results.
     */
    private FirebaseFirestore db;
    private Patient patient;

    @Before
    public void setUp() {
        AppDriver.reset();
        AppDriver.signIn("reception@clinic.example");
        db = FirebaseFirestore.getInstance();
        patient = new Patient();
        patient.setfName("ravi");
        // The birth date is 9000 days back, about 24.6 years. The id below is built from the first
        // name and this date.
        patient.setDob(AppDriver.daysFromToday(-9000));
        // The patient's id is also the key of its "patients" document, and addVisit copies it onto
        // each visit.
        patient.setId(ShahUtils.getPatientId("ravi", patient.getDob()));
        db.collection("patients").document(patient.getId()).set(patient);
        AppDriver.idle();
    }

    @Test
    public void withoutVisitsTheEmptyViewShows() {
        // No visit is stored, so the list is hidden and the empty view shows.
        View screen = openPayments().getWindow().getDecorView();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_empty).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recycler_medical_records).getVisibility());
        assertTrue(AppDriver.screenText(screen).contains("No visits yet"));
    }

    /**
     * The 2000dp tall screen leaves room to lay out all three rows. getChildCount counts only rows
     * that are attached, so a shorter screen could fail the count of 3.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void visitsAreListedNewestFirst() {
        // The visits are stored out of date order (-20, -3, -10 days), so the order checked below
        // comes from the dates, not from insertion.
        addVisit("a", -20, 500);
        addVisit("b", -3, 700);
        // A pending amount of 0 makes this visit fully paid (fee 600, nothing pending). Sorted
        // newest first, the rows are b (-3), c (-10), a (-20), so row 1 is this paid visit and row
        // 0 is unpaid.
        addVisit("c", -10, 0);
        RecyclerView list = records(openPayments());
        assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.view_empty).getVisibility());
        assertEquals(3, list.getChildCount());
        int[] days = {-3, -10, -20};
        for (int i = 0; i < 3; i++) {
            assertEquals(ShahUtils.formatForUserDisplay(AppDriver.daysFromToday(days[i])), text(list.getChildAt(i), R.id.visit_date_value));
        }
        // a paid visit has no pay button; an unpaid one no history
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.pay_visit_btn).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.toggle_pay_history_btn).getVisibility());
    }

    @Test
    public void paymentLowersThePendingFeesAndShowsInTheHistory() {
        addVisit("a", -3, 500);
        PatientPaymentActivity payments = openPayments();
        // Paying 200 of 500 pending gives a final balance of 500 - 200 = 300, shown as the float
        // text "300.0" before saving.
        View dialog = pay(payments, "200", false, "first part");
        assertEquals("300.0", text(dialog, R.id.final_bal_amount_value));
        dialog.findViewById(R.id.button_save).performClick();
        AppDriver.idle();

        // The stored visit's pending amount drops by the paid amount.
        assertEquals(300f, visit("a").getFeesPending(), 0.001);
        Payments payment = onlyPayment();
        assertEquals(500f, payment.getAmtPendingBefore(), 0.001);
        assertEquals(300f, payment.getAmtPendingAfter(), 0.001);
        assertEquals(200f, payment.getPaidAmt(), 0.001);
        assertFalse(payment.isWriteOff());
        assertEquals(patient.getId(), payment.getPatientId());
        assertEquals("reception@clinic.example", payment.getAddedByEmail());
        assertNotNull(payment.getAddedDate());
        // The dialog is gone after saving.
        assertNull(payments.getSupportFragmentManager().findFragmentByTag("AddPaymentDialog"));

        // Row 0 is read again after saving. Its pending value and its payment history reflect the
        // new payment, with the amount after a rupee sign.
        View row = records(payments).getChildAt(0);
        assertEquals("300.0", text(row, R.id.fees_pending_value));
        row.findViewById(R.id.toggle_pay_history_btn).performClick();
        AppDriver.idle();
        String history = AppDriver.screenText(row.findViewById(R.id.payment_history_table));
        assertTrue(history, history.contains(" \u20b9 200.0") && history.contains(" reception@clinic.example")
                && history.contains(" first part"));
    }

    @Test
    public void writeOffClearsThePendingFees() {
        // With write-off ticked, paying 100 of 500 leaves 0 pending. The remaining 500 - 100 = 400
        // is recorded as written off.
        addVisit("a", -3, 500);
        PatientPaymentActivity payments = openPayments();
        View dialog = pay(payments, "100", true, "");
        assertEquals("0.0", text(dialog, R.id.final_bal_amount_value));
        dialog.findViewById(R.id.button_save).performClick();
        AppDriver.idle();

        assertEquals(0f, visit("a").getFeesPending(), 0.001);
        assertEquals(400f, visit("a").getFeesWriteOff(), 0.001);
        Payments payment = onlyPayment();
        assertTrue(payment.isWriteOff());
        assertEquals(0f, payment.getAmtPendingAfter(), 0.001);
        View row = records(payments).getChildAt(0);
        // A written-off visit relabels the pending field and shows the written-off amount in it.
        assertEquals("Written off:", text(row, R.id.fees_pending_label));
        assertEquals("400.0", text(row, R.id.fees_pending_value));
        assertEquals(View.GONE, row.findViewById(R.id.pay_visit_btn).getVisibility());
    }

    @Test
    public void aRebuiltListLoadsAgainAndTheOldOneStopsListening() {
        addVisit("a", -3, 500);
        PatientPaymentActivity payments = openPayments();
        RecyclerView.Adapter<?> first = records(payments).getAdapter();
        AppDriver.rebuildView(payments, R.id.patient_record_fragment);
        addVisit("b", -1, 200);

        assertEquals(0, first.getItemCount());
        assertEquals(2, records(payments).getAdapter().getItemCount());
    }

    /** Opens the patient as the search does, then payments from the menu. */
    private PatientPaymentActivity openPayments() {
        // The intent carries the Patient object under KEY_PATIENT_OBJ, the same way a tap in
        // search does.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientDetailActivity.class);
        intent.putExtra(PatientDetailActivity.KEY_PATIENT_OBJ, patient);
        PatientDetailActivity detail = Robolectric.buildActivity(PatientDetailActivity.class, intent).setup().get();
        AppDriver.idle();
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_payment));
        // The menu action only starts an activity, so its intent is taken from the shadow and
        // built by hand.
        Intent next = shadowOf(detail).getNextStartedActivity();
        PatientPaymentActivity payments = Robolectric.buildActivity(PatientPaymentActivity.class, next).setup().get();
        AppDriver.idle();
        return payments;
    }

    /**
     * Idles before the lookup so that the list reflects the latest writes.
     */
    private static RecyclerView records(PatientPaymentActivity payments) {
        AppDriver.idle();
        return payments.findViewById(R.id.recycler_medical_records);
    }

    /**
     * Needs row 0 to show a pay button, which means an unpaid visit is first. The helper fills in
     * the dialog without saving, so a test can check the computed balance before clicking save.
     */
    private static View pay(PatientPaymentActivity payments, String amount, boolean writeOff, String notes) {
        records(payments).getChildAt(0).findViewById(R.id.pay_visit_btn).performClick();
        AppDriver.idle();
        View dialog = ((DialogFragment) payments.getSupportFragmentManager().findFragmentByTag("AddPaymentDialog")).getView();
        ((EditText) dialog.findViewById(R.id.paying_amt_value)).setText(amount);
        if (writeOff) {
            // The checkbox is clicked before the notes are typed, and an idle follows the click so
            // the balance updates before it is read.
            dialog.findViewById(R.id.write_off_chkbox).performClick();
            AppDriver.idle();
        }
        ((EditText) dialog.findViewById(R.id.notes)).setText(notes);
        return dialog;
    }

    private void addVisit(String id, int days, float pending) {
        MedicalRecord visit = new MedicalRecord();
        visit.setPatientId(patient.getId());
        visit.setVisitDate(AppDriver.daysFromToday(days));
        // A non-zero pending amount becomes the whole fee, so the visit starts fully unpaid. Zero
        // stands for a paid visit with a fee of 600.
        visit.setFeeAmount(pending == 0 ? 600 : pending);
        visit.setFeesPending(pending);
        visit.setMedicines("Arnica");
        // A fixed document id lets visit(id) read the same record back.
        db.collection("medicalRecords").document(id).set(visit);
        AppDriver.idle();
    }

    private MedicalRecord visit(String id) {
        return AppDriver.result(db.collection("medicalRecords").document(id).get()).toObject(MedicalRecord.class);
    }

    /**
     * Fails unless the "payments" collection holds exactly one document, then maps that document
     * to Payments.
     */
    private Payments onlyPayment() {
        QuerySnapshot payments = AppDriver.result(db.collection("payments").get());
        assertEquals(1, payments.size());
        return payments.getDocuments().get(0).toObject(Payments.class);
    }


    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

}
