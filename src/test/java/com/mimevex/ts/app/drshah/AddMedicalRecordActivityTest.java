package com.mimevex.ts.app.drshah;

import static com.mimevex.ts.app.drshah.PatientDetailActivityTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.mimevex.ts.app.drshah.model.MedicalRecord;
import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddMedicalRecordActivityTest {
    private Patient patient;

    @Before
    public void setUp() {
        AppDriver.reset();
        patient = PatientDetailActivityTest.storedPatient();
    }

    static AddMedicalRecordActivity open(Intent intent) {
        AddMedicalRecordActivity add = Robolectric.buildActivity(AddMedicalRecordActivity.class, intent).setup().get();
        AppDriver.idle();
        return add;
    }

    static AddMedicalRecordActivity openAddVisit(Patient patient) {
        PatientDetailActivity detail = PatientDetailActivityTest.openPatient("doctor@clinic.example", patient);
        click(detail.findViewById(R.id.add_floating_btn));
        return open(shadowOf(detail).getNextStartedActivity());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static DocumentSnapshot read(String collection, String id) {
        List<DocumentSnapshot> found = new ArrayList<>();
        FirebaseFirestore.getInstance().collection(collection).document(id).get()
                .addOnSuccessListener(found::add);
        AppDriver.idle();
        return found.get(0);
    }

    static List<DocumentSnapshot> visits(String patientId) {
        List<DocumentSnapshot> found = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("medicalRecords").whereEqualTo("patientId", patientId).get()
                .addOnSuccessListener((QuerySnapshot result) -> found.addAll(result.getDocuments()));
        AppDriver.idle();
        return found;
    }


    private String storeVisit(int daysAgo, String medicines, float fee, float pending) {
        MedicalRecord record = new MedicalRecord();
        record.setPatientId(patient.getId());
        record.setVisitDate(AppDriver.daysFromToday(-daysAgo));
        record.setNextVisitDate(AppDriver.daysFromToday(14 - daysAgo));
        record.setSymptoms("Fever");
        record.setMedicines(medicines);
        record.setDiagnosys("Flu");
        record.setFeeAmount(fee);
        record.setFeesPending(pending);
        record.setBranchVisited("East Branch");
        String id = patient.getId() + "_@" + daysAgo;
        FirebaseFirestore.getInstance().collection("medicalRecords").document(id).set(record);
        AppDriver.idle();
        return id;
    }

    /** The visit records shown to a doctor, laid out. */
    static RecyclerView records(PatientDetailActivity detail) {
        RecyclerView list = detail.findViewById(R.id.recycler_medical_records);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        return list;
    }

    @Test
    public void addVisitSavesTheRecordAndThePatientSummary() {
        AddMedicalRecordActivity add = openAddVisit(patient);
        assertEquals("New Record : Asha", ((Toolbar) add.findViewById(R.id.add_medical_record_toolbar)).getTitle());
        assertEquals("Cough", text(add, R.id.improvement_value));
        assertEquals("Main Branch", ((Spinner) add.findViewById(R.id.branch_spinner)).getSelectedItem());
        assertEquals(ShahUtils.formatForUserDisplay(AppDriver.daysFromToday(14)), text(add, R.id.nextVisit_value));

        type(add, R.id.improvement_value, "Headache");
        type(add, R.id.medicine_value, "Tablet A");
        type(add, R.id.diagnosys_value, "Migraine");
        type(add, R.id.fees_value, "500");
        type(add, R.id.diet_plan_value, "No sugar");
        type(add, R.id.notes_value, "Review in two weeks");
        click(add.findViewById(R.id.action_save));

        assertEquals("Medical Record Successfully Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        List<DocumentSnapshot> saved = visits(patient.getId());
        assertEquals(1, saved.size());
        MedicalRecord record = saved.get(0).toObject(MedicalRecord.class);
        assertEquals("Headache", record.getSymptoms());
        assertEquals("Tablet A", record.getMedicines());
        assertEquals("Migraine", record.getDiagnosys());
        assertEquals("No sugar", record.getDietPlan());
        assertEquals("Review in two weeks", record.getNotes());
        assertEquals(500f, record.getFeeAmount(), 0);
        assertEquals(500f, record.getFeesPending(), 0);
        assertEquals("Main Branch", record.getBranchVisited());
        assertEquals("doctor@clinic.example", record.getAddedByEmail());

        Patient stored = read("patients", patient.getId()).toObject(Patient.class);
        assertEquals(ShahUtils.formatForUserDisplay(new Date()), stored.getFormattedLastVisitDate());
        assertEquals(ShahUtils.formatForUserDisplay(AppDriver.daysFromToday(14)), stored.getFormattedNextVisitDate());
        assertEquals(500f, stored.getLastFeeAmount(), 0);
        assertEquals("Headache", stored.getLastComplaints());
        assertEquals("Tablet A", stored.getLastMedicines());
        assertEquals("No sugar", stored.getDietPlan());
        assertEquals("Migraine", stored.getCurrentDiagnosys());
    }

    @Test
    public void aVisitWithoutMedicinesIsNotSaved() {
        AddMedicalRecordActivity add = openAddVisit(patient);
        type(add, R.id.medicine_value, " ");
        click(add.findViewById(R.id.action_save));

        assertEquals("Medicines is mandatory", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertEquals(0, visits(patient.getId()).size());
    }

    @Test
    public void editingAnOlderVisitKeepsThePatientSummary() {
        String older = storeVisit(20, "Syrup B", 500, 200);
        storeVisit(5, "Syrup C", 400, 400);
        PatientDetailActivity detail = PatientDetailActivityTest.openPatient("doctor@clinic.example", patient);
        RecyclerView list = records(detail);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        assertFalse(shadowOf(detail).getNextStartedActivity().hasExtra("SUPPRESS_PROFILE_UPDATE"));
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(older, edit.getStringExtra("MEDICAL_RECORD_REF_ID"));
        assertTrue(edit.getBooleanExtra("SUPPRESS_PROFILE_UPDATE", false));

        AddMedicalRecordActivity add = open(edit);
        assertEquals("Syrup B", text(add, R.id.medicine_value));
        assertEquals("Flu", text(add, R.id.diagnosys_value));
        assertEquals("East Branch", ((Spinner) add.findViewById(R.id.branch_spinner)).getSelectedItem());
        type(add, R.id.medicine_value, "Syrup D");
        click(add.findViewById(R.id.action_save));

        MedicalRecord record = read("medicalRecords", older).toObject(MedicalRecord.class);
        assertEquals("Syrup D", record.getMedicines());
        assertEquals(ShahUtils.formatForUserDisplay(AppDriver.daysFromToday(-20)), record.getFormatedVisitDate());
        assertEquals(200f, record.getFeesPending(), 0);
        Patient stored = read("patients", patient.getId()).toObject(Patient.class);
        assertEquals("Syrup", stored.getLastMedicines());
        assertEquals(300f, stored.getLastFeeAmount(), 0);
    }

    @Test
    public void changingTheFeeOfTheLatestVisitResetsPendingAndUpdatesThePatient() {
        String latest = storeVisit(5, "Syrup C", 400, 100);
        PatientDetailActivity detail = PatientDetailActivityTest.openPatient("doctor@clinic.example", patient);
        records(detail).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AddMedicalRecordActivity add = open(shadowOf(detail).getNextStartedActivity());
        type(add, R.id.fees_value, "450");
        click(add.findViewById(R.id.action_save));

        MedicalRecord record = read("medicalRecords", latest).toObject(MedicalRecord.class);
        assertEquals(450f, record.getFeeAmount(), 0);
        assertEquals(450f, record.getFeesPending(), 0);
        Patient stored = read("patients", patient.getId()).toObject(Patient.class);
        assertEquals(450f, stored.getLastFeeAmount(), 0);
        assertEquals("Syrup C", stored.getLastMedicines());
        assertEquals(ShahUtils.formatForUserDisplay(AppDriver.daysFromToday(-5)), stored.getFormattedLastVisitDate());
    }

    @Test
    public void sortShowsTheNewestVisitFirst() {
        storeVisit(20, "Syrup B", 500, 0);
        storeVisit(5, "Syrup C", 400, 0);
        PatientDetailActivity detail = PatientDetailActivityTest.openPatient("doctor@clinic.example", patient);
        RecyclerView list = records(detail);
        assertTrue(top(list, 0) < top(list, 1));

        click(detail.findViewById(R.id.sort_record_link));
        list = records(detail);
        assertEquals("Sort \u2191", text(detail, R.id.sort_record_link));
        assertTrue(top(list, 1) < top(list, 0));

        click(detail.findViewById(R.id.sort_record_link));
        list = records(detail);
        assertEquals("Sort \u2193", text(detail, R.id.sort_record_link));
        assertTrue(top(list, 0) < top(list, 1));
    }

    @Test
    public void aRebuiltVisitListLoadsAgainAndTheOldOneStopsListening() {
        storeVisit(5, "Syrup C", 400, 0);
        PatientDetailActivity detail = PatientDetailActivityTest.openPatient("doctor@clinic.example", patient);
        RecyclerView.Adapter<?> first = records(detail).getAdapter();
        AppDriver.rebuildView(detail, R.id.patient_record_fragment);
        storeVisit(2, "Syrup D", 300, 0);

        assertEquals(0, first.getItemCount());
        assertEquals(2, records(detail).getAdapter().getItemCount());
    }

    @Test
    public void aReusedRowShowsTheSectionsAndAuthorOfItsNewVisit() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        String older = storeVisit(20, "Syrup B", 500, 0);
        String newer = storeVisit(5, "Syrup C", 400, 0);
        db.batch().update(db.collection("medicalRecords").document(older), "notes", "Rest")
                .update(db.collection("medicalRecords").document(older), "addedByEmail", "nurse@clinic.example")
                .update(db.collection("medicalRecords").document(newer), "addedByEmail", "doctor@clinic.example").commit();
        PatientDetailActivity detail = PatientDetailActivityTest.openPatient("doctor@clinic.example", patient);
        RecyclerView list = records(detail);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(1);
        assertEquals("Syrup C", ((TextView) row.itemView.findViewById(R.id.medicine_value)).getText().toString());
        assertEquals(View.GONE, row.itemView.findViewById(R.id.notes_container).getVisibility());

        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.notes_container).getVisibility());
        assertEquals("nurse@clinic.example", ((TextView) row.itemView.findViewById(R.id.added_by_value)).getText().toString());
        adapter.bindViewHolder(row, 1);
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.added_by_value)).getText().toString());
    }

    private static int top(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.getTop();
    }
}
