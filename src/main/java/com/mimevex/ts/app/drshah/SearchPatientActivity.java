/*
 * Finds patients in the Firestore "patients" collection and lists them through
 * PatientSearchAdapter. The filter spinner picks the patient field: a text field is matched by the
 * start of its stored value, a date field by a start and end date. The appointments and payments
 * quick filters list the patients whose next visit or package expiry lies within
 * DATE_SEARCH_DAY_RANGE days of today; the appointments filter is what the screen opens with.
 * Typing and plain taps of the quick filters use the _QUICK limits, the search buttons the full
 * ones, and each long press swaps the two. A tap on a patient opens it, a long press opens the
 * message dialog. With the bulk SMS subscription on, the listed patients who allow SMS can be sent
 * an appointment or custom text.
 */
package com.mimevex.ts.app.drshah;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.SmsManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;
import butterknife.OnLongClick;
import butterknife.OnTextChanged;

import com.mimevex.ts.app.drshah.adapter.PatientSearchAdapter;
import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.MessageBodyHelper;
import com.mimevex.ts.app.drshah.util.ShahConstants;
import com.mimevex.ts.app.drshah.util.ShahSession;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class SearchPatientActivity extends AppCompatActivity implements PatientSearchAdapter.OnPatientSelectedListener {

    private static final int REQUEST_SEND_SMS = 300;

    /**
     * Labels of the filter spinner and, at the same positions, the patient fields they search.
     */
    private static final String[] FILTER_LABELS = {"First Name", "Last Name", "Mobile", "Case File No.",
            "Email", "Zip Code", "Home Branch", "Reference Source", "Address", "Diagnosis", "Diet Plan",
            "SMS Preference", "Added By", "Next Visit Date", "Date of Birth", "Inception Date",
            "Package Expiry Date", "Added Date", "Last Visit Date"};
    private static final String[] FILTER_FIELDS = {"fName", "lName", "mobile", "caseFileNumber",
            "email", "zip", "homeBranch", "refSource", "address", "currentDiagnosys", "dietPlan",
            "smsOptOut", "addedByEmail", "nextVisitDate", "dob", "inceptionDate",
            "packageExpiryDate", "addedDate", "lastVisitDate"};
    private static final List<String> DATE_FIELDS = Arrays.asList("nextVisitDate", "dob",
            "inceptionDate", "packageExpiryDate", "addedDate", "lastVisitDate");
    /**
     * Text fields that NewPatientActivity stores lower-cased; the others are matched as typed.
     */
    private static final List<String> LOWER_CASE_FIELDS = Arrays.asList("fName", "lName", "mobile",
            "email", "zip", "refSource", "addedByEmail");

    private static final String[] SMS_TYPE_LABELS = {"Appointment SMS", "Custom SMS"};
    private static final String[] SMS_TYPES = {"appointment", "custom"};

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.text_current_search)
    EditText mCurrentSearchTxt;
    @BindView(R.id.recycler_patients)
    RecyclerView mPatientsRecycler;
    @BindView(R.id.view_empty)
    ViewGroup mEmptyView;
    @BindView(R.id.radio_option_appointments)
    RadioButton radioOptionAppointments;
    @BindView(R.id.radio_option_payments)
    RadioButton radioOptionPayments;
    @BindView(R.id.filter_spinner)
    Spinner filterSpinner;
    @BindView(R.id.filter_bar_date_card_view)
    CardView filterBarDateCardView;
    @BindView(R.id.filter_bar_card_view)
    CardView filterBarCardView;
    @BindView(R.id.search_end_date_txt)
    EditText searchEndDateTxt;
    @BindView(R.id.search_start_date_txt)
    EditText searchStartDateTxt;
    @BindView(R.id.send_sms_btn)
    ImageView sendSmsBtn;
    @BindView(R.id.update_sms_text_btn)
    Button updateSmsTextBtn;
    @BindView(R.id.sms_type_spinner)
    Spinner smsTypeSpinner;
    @BindView(R.id.sms_option_container)
    LinearLayout smsOptionContainer;
    @BindView(R.id.search_option_container)
    LinearLayout searchOptionContainer;

    private ShahSession session;
    private FirebaseAnalytics mFirebaseAnalytics;
    private PatientSearchAdapter mAdapter;
    /**
     * Made by the SMS type spinner; holds the template that bulk SMS sends.
     */
    private MessageBodyHelper messageBodyHelper;
    /**
     * Date range of the date search; defaults to today minus and plus DATE_SEARCH_DAY_RANGE days.
     */
    private Calendar startDateCalendar = Calendar.getInstance();
    private Calendar endDateCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_patient);
        ButterKnife.bind(this);
        session = new ShahSession(this);
        setTitle(ShahUtils.getBrandName(session));
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:SEARCH_PATIENT");

        loadSpinnerOptions(filterSpinner, FILTER_LABELS);
        loadSpinnerOptions(smsTypeSpinner, SMS_TYPE_LABELS);
        if ("true".equals(session.getConfigProp(ShahConstants.CONFIG_PROP_BULK_SMS_SUBSCRIPTION))) {
            smsOptionContainer.setVisibility(View.VISIBLE);
        } else {
            smsOptionContainer.setVisibility(View.GONE);
        }

        startDateCalendar.add(Calendar.DAY_OF_MONTH, -ShahConstants.DATE_SEARCH_DAY_RANGE);
        endDateCalendar.add(Calendar.DAY_OF_MONTH, ShahConstants.DATE_SEARCH_DAY_RANGE);
        configureDatePicker(searchStartDateTxt, startDateCalendar);
        configureDatePicker(searchEndDateTxt, endDateCalendar);

        // The query is set by the first search; until then the adapter listens to nothing.
        mAdapter = new PatientSearchAdapter(null, this) {
            @Override
            protected void onDataChanged() {
                // Show the empty view when the search finds nobody.
                if (getItemCount() == 0) {
                    mPatientsRecycler.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                } else {
                    mPatientsRecycler.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onError(FirebaseFirestoreException e) {
                showToast("Error: check logs for info." + e.getMessage());
            }
        };
        mPatientsRecycler.setLayoutManager(new LinearLayoutManager(this));
        mPatientsRecycler.setAdapter(mAdapter);

        radioOptionAppointments.setChecked(true);
        searchAppointments(ShahConstants.SEARCH_LIMIT_DATE_QUICK);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mAdapter.stopListening();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_patient, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_about) {
            ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_mnu_about");
            new AboutDialogFragment().show(getSupportFragmentManager(), AboutDialogFragment.TAG);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Not ShahUtils.loadSpinnerOptions, which adds the "no branch" entry to a String[].
     */
    private void loadSpinnerOptions(Spinner spinner, String[] labels) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void configureDatePicker(final EditText dateTxt, final Calendar calendar) {
        dateTxt.setText(ShahUtils.formatForUserDisplay(calendar.getTime()));
        final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                dateTxt.setText(ShahUtils.formatForUserDisplay(calendar.getTime()));
            }
        };
        dateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(SearchPatientActivity.this, dateSetListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }

    private String getSelectedField() {
        return FILTER_FIELDS[filterSpinner.getSelectedItemPosition()];
    }

    /**
     * Lists the patients the query finds, ordered by the field, which is also handed to the
     * adapter so each row shows it.
     */
    private void runSearch(String field, Query query) {
        mAdapter.setQuery(query, Collections.singletonMap(PatientSearchAdapter.PAYLOAD_KEY_SEARCH_FIELD, field));
    }

    private void searchText(int limit) {
        String field = getSelectedField();
        String text = mCurrentSearchTxt.getText().toString().trim();
        if (LOWER_CASE_FIELDS.contains(field)) {
            text = text.toLowerCase();
        }
        // Prefix match: every value from text up to text followed by the highest character.
        runSearch(field, FirebaseFirestore.getInstance().collection("patients")
                .orderBy(field)
                .whereGreaterThanOrEqualTo(field, text)
                .whereLessThanOrEqualTo(field, text + "\uf8ff")
                .limit(limit));
    }

    /**
     * From the start of the start date's day to the end of the end date's day.
     */
    private void searchDateRange(String field, Calendar start, Calendar end, int limit) {
        Calendar from = (Calendar) start.clone();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) end.clone();
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        to.set(Calendar.SECOND, 59);
        to.set(Calendar.MILLISECOND, 999);
        runSearch(field, FirebaseFirestore.getInstance().collection("patients")
                .orderBy(field, Query.Direction.ASCENDING)
                .whereGreaterThanOrEqualTo(field, from.getTime())
                .whereLessThanOrEqualTo(field, to.getTime())
                .limit(limit));
    }

    /**
     * Today minus and plus DATE_SEARCH_DAY_RANGE days.
     */
    private void searchAroundToday(String field, int limit) {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -ShahConstants.DATE_SEARCH_DAY_RANGE);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, ShahConstants.DATE_SEARCH_DAY_RANGE);
        searchDateRange(field, start, end, limit);
    }

    private void searchAppointments(int limit) {
        searchAroundToday("nextVisitDate", limit);
    }

    private void searchPayments(int limit) {
        searchAroundToday("packageExpiryDate", limit);
    }

    /**
     * Also runs when the text is set from code; an empty text starts no search.
     */
    @OnTextChanged(R.id.text_current_search)
    public void textUpdateSearch() {
        if (mCurrentSearchTxt.getText().toString().trim().length() > 0) {
            searchText(ShahConstants.SEARCH_LIMIT_TEXT_QUICK);
        }
    }

    @OnClick(R.id.button_filter)
    public void onSearchClickForText() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_text_btn");
        searchText(ShahConstants.SEARCH_LIMIT_TEXT);
    }

    @OnLongClick(R.id.button_filter)
    public boolean onSearchLongClickForText() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_text_btn_long");
        searchText(ShahConstants.SEARCH_LIMIT_TEXT_QUICK);
        return true;
    }

    @OnClick(R.id.button_filter_date)
    public void onSearchClickForDate() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_date_btn");
        searchDateRange(getSelectedField(), startDateCalendar, endDateCalendar, ShahConstants.SEARCH_LIMIT_DATE);
    }

    @OnLongClick(R.id.button_filter_date)
    public boolean onSearchLongClickForDate() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_date_btn_long");
        searchDateRange(getSelectedField(), startDateCalendar, endDateCalendar, ShahConstants.SEARCH_LIMIT_DATE_QUICK);
        return true;
    }

    @OnClick(R.id.radio_option_appointments)
    public void appointmentFilterClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_appointments_filter");
        searchAppointments(ShahConstants.SEARCH_LIMIT_DATE_QUICK);
    }

    @OnLongClick(R.id.radio_option_appointments)
    public boolean appointmentFilterLongClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_appointments_filter_long");
        radioOptionAppointments.setChecked(true);
        searchAppointments(ShahConstants.SEARCH_LIMIT_DATE);
        return true;
    }

    @OnClick(R.id.radio_option_payments)
    public void paymentFilterClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_payments_filter");
        searchPayments(ShahConstants.SEARCH_LIMIT_DATE_QUICK);
    }

    @OnLongClick(R.id.radio_option_payments)
    public boolean paymentFilterLongClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_payments_filter_long");
        radioOptionPayments.setChecked(true);
        searchPayments(ShahConstants.SEARCH_LIMIT_DATE);
        return true;
    }

    /**
     * Shows the date bar for a date field and the text bar for any other; starts no search.
     */
    @OnItemSelected(R.id.filter_spinner)
    public void spinnerSearchOptionItemSelected(Spinner spinner, int position) {
        boolean isDateField = DATE_FIELDS.contains(FILTER_FIELDS[position]);
        filterBarDateCardView.setVisibility(isDateField ? View.VISIBLE : View.GONE);
        filterBarCardView.setVisibility(isDateField ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.button_clear_filter)
    public void onClearSearchClickedEvent() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_clear_btn");
        mCurrentSearchTxt.setText("");
        radioOptionAppointments.setChecked(true);
        searchAppointments(ShahConstants.SEARCH_LIMIT_DATE_QUICK);
    }

    /**
     * Android reports the first selection when the adapter is set, so the appointment helper is
     * made without any tap; "custom" opens its editor at once.
     */
    @OnItemSelected(R.id.sms_type_spinner)
    public void spinnerSmsTypeItemSelected(Spinner spinner, int position) {
        messageBodyHelper = new MessageBodyHelper(this, SMS_TYPES[position]);
    }

    @OnClick(R.id.update_sms_text_btn)
    public void updateSMSTextBody() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_update_sms_btn");
        messageBodyHelper.showEditMsgDialog();
    }

    /**
     * Sends the message to every listed patient who allows SMS. Without the SMS permission it only
     * asks for it; the user taps again once it is granted.
     */
    @OnClick(R.id.send_sms_btn)
    public void sendSMS() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_send_sms_btn");
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, REQUEST_SEND_SMS);
            return;
        }
        int sent = 0;
        for (Patient patient : mAdapter.getAllItems()) {
            if (ShahUtils.canSendSMSToPatient(patient)) {
                SmsManager.getDefault().sendTextMessage(ShahUtils.getMobileNumberForMessage(session, patient.getMobile()),
                        null, messageBodyHelper.getFinalMessage(patient), null, null);
                sent++;
            }
        }
        showToast(sent + " SMS sent");
    }

    @OnClick(R.id.img_add_new_lbl)
    public void addNewPatientLbl() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_add_new_lbl");
        openNewPatientActivity();
    }

    @OnClick(R.id.img_add_new_btn)
    public void addNewPatientBtn() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_add_new_btn");
        openNewPatientActivity();
    }

    @OnClick(R.id.add_floating_btn)
    public void onAddFloatingBtnClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_add_new_float");
        openNewPatientActivity();
    }

    @OnClick(R.id.img_help_btn)
    public void showHelpBtn() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_help_btn");
        ShahUtils.showHelp(this, "SearchPatient");
    }

    @OnClick(R.id.img_help_lbl)
    public void showHelpLbl() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "search_help_lbl");
        ShahUtils.showHelp(this, "SearchPatient");
    }

    private void openNewPatientActivity() {
        startActivity(new Intent(this, NewPatientActivity.class));
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void onPatientSelected(Patient patient) {
        Intent intent = new Intent(this, PatientDetailActivity.class);
        intent.putExtra(PatientDetailActivity.KEY_PATIENT_OBJ, patient);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void onPatientLongPressed(Patient patient) {
        if (ShahUtils.isWhatsAppMsgAllowed(this)) {
            SendMessageDialogFragment.newInstance(patient).show(getSupportFragmentManager(), SendMessageDialogFragment.TAG);
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
