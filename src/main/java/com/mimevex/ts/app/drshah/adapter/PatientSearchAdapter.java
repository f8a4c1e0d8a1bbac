/*
 * Lists patients from a Firestore query, one row per snapshot, showing name, mobile, age, gender,
 * case number, photo and one secondary field. The secondary field follows the search key read from
 * the adapter's payLoadMap under PAYLOAD_KEY_SEARCH_FIELD. For example, a row found by email shows
 * the email instead of the last visit date. Taps and long presses are forwarded, with the Patient,
 * to the listener given at construction. getAllItems converts every loaded snapshot into a Patient
 * that carries its document id.
 */
package com.mimevex.ts.app.drshah.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mimevex.ts.app.drshah.R;
import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;

public class PatientSearchAdapter extends FirestoreAdapter<PatientSearchAdapter.ViewHolder> {

    /**
     * Key under which payLoadMap holds the name of the field that was searched on.
     */
    public static final String PAYLOAD_KEY_SEARCH_FIELD = "searchKey";
    /**
     * Builds a Patient for each of the getItemCount snapshots, in adapter order, copying the
     * document id onto it. An empty adapter gives an empty list.
     */
    public ArrayList<Patient> getAllItems(){
        ArrayList<Patient> patients = new ArrayList<>();
        for(int i = 0; i < getItemCount(); i++){
            DocumentSnapshot snapshot = getSnapshot(i);
            Patient p = snapshot.toObject(Patient.class);
            p.setId(snapshot.getId());
            patients.add(p);
        }
        return patients;
    }
    /**
     * Callbacks for a tap and a long press on a patient row. Each receives the Patient with its id
     * set.
     */
    public interface OnPatientSelectedListener {
        void onPatientSelected(Patient patient);
        void onPatientLongPressed(Patient patient);
    }

    private OnPatientSelectedListener mListener;

    public PatientSearchAdapter(Query query, OnPatientSelectedListener listener) {
        super(query);
        mListener = listener;
    }

    @Override
    public PatientSearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.item_patient, parent, false));
    }

    @Override
    public void onBindViewHolder(final PatientSearchAdapter.ViewHolder holder, int position) {
        // Defaults to an empty string so bind's switch never receives null. An empty key matches
        // no case and falls back to the last visit date.
        String searchField = "";
        if (payLoadMap != null && payLoadMap.get(PAYLOAD_KEY_SEARCH_FIELD) != null) {
            searchField = payLoadMap.get(PAYLOAD_KEY_SEARCH_FIELD).toString();
        }

        // The same search key is passed to every row, so all visible rows show the same kind of
        // secondary field.
        holder.bind(getSnapshot(position), mListener, searchField);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.patient_item_image)
        ImageView patientProfileImageView;

        @BindView(R.id.patient_item_name)
        TextView nameView;

        @BindView(R.id.patient_item_gender)
        TextView genderView;

        @BindView(R.id.patient_item_age)
        TextView ageView;

        @BindView(R.id.patient_item_last_visit_label)
        TextView patientItemLastVisitLabel;

        @BindView(R.id.patient_item_last_visit_date)
        TextView lastVisitView;

        @BindView(R.id.patient_item_mobile_number)
        TextView mobileView;

        @BindView(R.id.patient_item_case_no_value)
        TextView caseNoValue;

        @BindView(R.id.patient_item_case_no_label)
        TextView caseNoLabel;

        @BindView(R.id.patient_item_mobile_container)
        LinearLayout patientItemMobileContainer;

        /**
         * ButterKnife.bind must fill the view fields here, before bind uses any of them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final DocumentSnapshot snapshot, final OnPatientSelectedListener listener, final String searchKey) {
            final Patient patient = snapshot.toObject(Patient.class);
            // The id comes from the snapshot, so the listener gets a Patient that can be located
            // again.
            patient.setId(snapshot.getId());

            nameView.setText(patient.getfullName());
            mobileView.setText(patient.getMobile());

            // When hidden, the mobile container is made INVISIBLE rather than GONE, so it keeps
            // its space and the row layout does not shift. The number text is still set either
            // way.
            final boolean canSeeMobile = ShahUtils.canUserSeePatientMobile(patientItemMobileContainer.getContext());
            if (canSeeMobile) {
                patientItemMobileContainer.setVisibility(View.VISIBLE);
            } else {
                patientItemMobileContainer.setVisibility(View.INVISIBLE);
            }

            ageView.setText(patient.getAge());
            genderView.setText(patient.getFullGender());


            // Picks which patient field is shown in the secondary slot, based on the searched field
            int type = -1;
            // Maps the searched field name to a numeric code that the next switch turns into a
            // label and a value. For example, "zip" gives 6, which shows the zip label and the zip
            // passed through truncateString with 12. Any key not listed gives -1.
            switch (searchKey) {
                case "dob":
                    type = 4;
                    break;
                case "nextVisitDate":
                    type = 0;
                    break;
                case "inceptionDate":
                    type = 3;
                    break;
                case "packageExpiryDate":
                    type = 1;
                    break;
                case "addedDate":
                    type = 2;
                    break;
                case "zip":
                    type = 6;
                    break;
                case "email":
                    type = 8;
                    break;
                case "addedByEmail":
                    type = 7;
                    break;
                case "homeBranch":
                    type = 5;
                    break;
                case "refSource":
                    type = 13;
                    break;
                case "address":
                    type = 9;
                    break;
                case "currentDiagnosys":
                    type = 10;
                    break;
                case "dietPlan":
                    type = 11;
                    break;
                case "smsOptOut":
                    type = 12;
                    break;
                default:
                    type = -1;
                    break;
            }
            // Date fields go through formatForUserDisplay, and free-text fields through
            // truncateString with a limit of 12. For smsOptOut, YES or NO is shown from
            // canSendSMSToPatient instead of the raw field.
            switch (type) {
                case 0:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_follow_up));
                    lastVisitView.setText(patient.getFormattedNextVisitDate());
                    break;
                case 1:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_package_expiry_dt_short));
                    lastVisitView.setText(ShahUtils.formatForUserDisplay(patient.getPackageExpiryDate()));
                    break;
                case 2:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_added_dt_colon_short));
                    lastVisitView.setText(ShahUtils.formatForUserDisplay(patient.getAddedDate()));
                    break;
                case 3:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_inception_dt_colon_short));
                    lastVisitView.setText(ShahUtils.formatForUserDisplay(patient.getInceptionDate()));
                    break;
                case 4:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_dob_colon_short));
                    lastVisitView.setText(ShahUtils.formatForUserDisplay(patient.getDob()));
                    break;
                case 5:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_home_branch));
                    lastVisitView.setText(ShahUtils.truncateString(patient.getHomeBranch(), 12));
                    break;
                case 6:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_zip_code_colon));
                    lastVisitView.setText(ShahUtils.truncateString(patient.getZip(), 12));
                    break;
                case 7:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_added_by_colon));
                    lastVisitView.setText(ShahUtils.truncateString(patient.getAddedByEmail(), 12));
                    break;
                case 8:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_email));
                    lastVisitView.setText(ShahUtils.truncateString(patient.getEmail(), 12));
                    break;
                case 9:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_address));
                    lastVisitView.setText(ShahUtils.truncateString(patient.getAddress(), 12));
                    break;
                case 10:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_diagnosis));
                    lastVisitView.setText(ShahUtils.truncateString(patient.getCurrentDiagnosys(), 12));
                    break;
                case 11:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_diet_plan));
                    lastVisitView.setText(ShahUtils.truncateString(patient.getDietPlan(), 12));
                    break;
                case 12:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_sms_pref_short));
                    lastVisitView.setText(ShahUtils.canSendSMSToPatient(patient) ? "YES" : "NO");
                    break;
                case 13:
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_ref_src_colon));
                    lastVisitView.setText(ShahUtils.truncateString(patient.getRefSource(), 12));
                    break;
                // Code -1, from an empty or unlisted key, shows the last visit date with its
                // label.
                default:
                    lastVisitView.setText(patient.getFormattedLastVisitDate());
                    patientItemLastVisitLabel.setText(ShahUtils.getSettingString(R.string.label_last_visit_date));
            }


            // The case number is hidden when it is null or empty. Both branches set visibility
            // explicitly, because a recycled row may carry the previous patient's state.
            if (patient.getCaseFileNumber() == null || "".equalsIgnoreCase(patient.getCaseFileNumber())) {
                caseNoLabel.setVisibility(View.GONE);
                caseNoValue.setVisibility(View.GONE);
            } else {
                caseNoLabel.setVisibility(View.VISIBLE);
                caseNoValue.setVisibility(View.VISIBLE);
                caseNoValue.setText(patient.getCaseFileNumber());
            }


            // Loads the processed photo URL into a circular crop, with the person drawable shown
            // while it loads.
            Glide.with(patientProfileImageView.getContext())
                    .load(patient.getProcessedPhotoURL())
                    .placeholder(R.drawable.person)
                    .apply(RequestOptions.circleCropTransform())
                    .into(patientProfileImageView);

            // Returning true consumes the long press, so no ordinary click follows it.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Each long press is recorded as an analytics user action before the listener
                    // is told.
                    ShahUtils.analyticsUserAction(FirebaseAnalytics.getInstance(itemView.getContext()), "patient_adaptor_long_click");

                    if (listener != null) {
                        listener.onPatientLongPressed(patient);
                    }
                    return true;
                }
            });

            // Listeners are set again on every bind so they capture the patient now shown in this
            // recycled row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShahUtils.analyticsUserAction(FirebaseAnalytics.getInstance(itemView.getContext()), "patient_adaptor_click");
                    if (listener != null) {
                        listener.onPatientSelected(patient);
                    }
                }
            });


        }
    }
}
