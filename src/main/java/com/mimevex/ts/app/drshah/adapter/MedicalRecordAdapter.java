/*
 * Shows Firestore medical record documents as rows in a RecyclerView, with one ViewHolder per row
 * built from the item_medical_record layout. onBindViewHolder takes each row's snapshot and the
 * one just before it from the Firestore-backed base adapter and passes both to ViewHolder.bind.
 * bind derives a "First Visit" or "Gap" label from the two visit dates, fills the text fields and
 * hides rows that end up empty. It also attaches the row's listeners: tapping the row shows a tip,
 * tapping the attachments label opens ShowAttachmentsActivity, and a long press hands the record
 * to the OnMedicalRecordSelectedListener supplied by the caller. Each of these user actions, and
 * the show-more toggle, is reported through ShahUtils.analyticsUserAction.
 */
package com.mimevex.ts.app.drshah.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimevex.ts.app.drshah.R;
import com.mimevex.ts.app.drshah.ShowAttachmentsActivity;
import com.mimevex.ts.app.drshah.model.MedicalRecord;
import com.mimevex.ts.app.drshah.util.ShahSession;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.mimevex.ts.app.drshah.util.TimeUtils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;

import java.util.Date;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class MedicalRecordAdapter extends FirestoreAdapter<MedicalRecordAdapter.ViewHolder> {

    private Context context;

    /**
     * Called from a row's long press with the parsed record, a flag saying whether it is the last
     * row in the list, and the holder's current adapter position.
     */
    public interface OnMedicalRecordSelectedListener {
        void onMedicalRecordSelected(MedicalRecord medicalRecord, boolean isMostRecentVisit, int medicalRecordPosition);
    }

    private OnMedicalRecordSelectedListener mListener;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The query is handed to the base adapter, which supplies getSnapshot and getItemCount. The
     * listener may be null; bind checks for that before calling it.
     */
    public MedicalRecordAdapter(Query query, OnMedicalRecordSelectedListener listener, Context context) {
        super(query);
        this.context = context;
        mListener = listener;
    }

    /**
     * The parent is used only for layout parameters; false leaves attaching the row to the
     * RecyclerView.
     */
    @Override
    public MedicalRecordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new MedicalRecordAdapter.ViewHolder(inflater.inflate(R.layout.item_medical_record, parent, false));
    }

    /**
     * Row 0 has no predecessor and gets null, which bind treats as the first visit. Any other row
     * gets the snapshot just before it; for example, position 3 is bound with snapshots 3 and 2.
     */
    @Override
    public void onBindViewHolder(MedicalRecordAdapter.ViewHolder holder, int position) {

        int recordsCount = getItemCount();
        if (position >= 1) {
            holder.bind(getSnapshot(position), getSnapshot(position - 1), position, recordsCount, mListener);
        } else {
            holder.bind(getSnapshot(position), null, position, recordsCount, mListener);
        }
    }

    /**
     * Holds the views of one row and the state of the record shown in it. RecyclerView reuses
     * instances, so bind rewrites texts, visibility and listeners on every call.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Position and list size from the most recent bind. They are read later by the analytics
         * bundles and by the most-recent check.
         */
        int myPositionInList = 0, totalRecordsInList = 0;

        /**
         * isShowMore tracks whether the extra details panel is expanded, and only
         * onMoreToggleClicked changes it. bind sets isFirstVisit to true for row 0 or when there
         * is no previous record.
         */
        boolean isFirstVisit = false, isMostRecentVisit = false, isShowMore = false;
        /**
         * Row view stored by the constructor and used for contexts and for the click and
         * long-press listeners.
         */
        View itemView = null;

        @BindView(R.id.patient_feel_good_rating)
        MaterialRatingBar patientFeelGoodRating;

        @BindView(R.id.diet_plan_value)
        TextView dietPlanValue;
        @BindView(R.id.diagnosys_value)
        TextView diagnosysValue;
        @BindView(R.id.next_appointment_value)
        TextView nextAppointmentValue;
        @BindView(R.id.visit_date_value)
        TextView visitDateValue;
        @BindView(R.id.visit_ago_date_value)
        TextView visitAgoDateValue;
        @BindView(R.id.medicine_value)
        TextView medicineValue;
        @BindView(R.id.improvement_value)
        TextView improvementValue;
        @BindView(R.id.notes_value)
        TextView notesValue;
        @BindView(R.id.added_by_value)
        TextView addedByValue;
        @BindView(R.id.branch_visited_value)
        TextView branchVisitedValue;

        @BindView(R.id.header_row_container)
        RelativeLayout headerRowContainer;
        @BindView(R.id.medicine_container)
        LinearLayout medicineContainer;
        @BindView(R.id.improvement_container)
        LinearLayout improvementContainer;
        @BindView(R.id.notes_container)
        LinearLayout notesContainer;
        @BindView(R.id.added_by_container)
        LinearLayout addedByContainer;
        @BindView(R.id.branch_visited_container)
        LinearLayout branchVisitedContainer;
        @BindView(R.id.attachments_container)
        LinearLayout attachmentsContainer;
        @BindView(R.id.next_appointment_container)
        LinearLayout nextAppointmentContainer;
        @BindView(R.id.diagnosys_container)
        LinearLayout diagnosysContainer;
        @BindView(R.id.diet_plan_container)
        LinearLayout dietPlanContainer;

        @BindView(R.id.more_medical_record_details_container)
        LinearLayout moreMedicalRecordDetailsContainer;
        @BindView(R.id.toggle_mr_details)
        Button toggleDetailsBtn;

        @BindView(R.id.attachments_label)
        TextView attachmentsLabel;

        @BindView(R.id.fees_amount_value)
        TextView feesAmountValue;

        @BindView(R.id.fees_pending_value)
        TextView feesPendingValue;

        @BindView(R.id.fees_pending_label)
        TextView feesPendingLabel;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
        }

        /**
         * The state flips before logging, so the bundle records the new state. For example,
         * expanding the fifth of eight rows logs recordPosition 5, totalRecords 8, "ShowMore" and
         * 2. Analytics failures are swallowed so they never block the toggle.
         */
        @OnClick(R.id.toggle_mr_details)
        public void onMoreToggleClickedEvent() {
            onMoreToggleClicked();
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(itemView.getContext());
                Bundle bundle = new Bundle();
                bundle.putInt("recordPosition", myPositionInList + 1);
                bundle.putInt("totalRecords", totalRecordsInList);
                bundle.putString("request", (isShowMore) ? "ShowMore" : "ShowLess");
                bundle.putInt("request_2IsMore1IsLess", (isShowMore) ? 2 : 1);
                ShahUtils.analyticsUserAction(firebaseAnalytics, "MR_adaptor_more_toggle", bundle);
            } catch (Exception e) {

            }
        }

        /**
         * Flips the expanded flag, then sets the button text and the extra-details visibility to
         * match it. The text comes from ShahUtils.getSettingString.
         */
        public void onMoreToggleClicked() {
            isShowMore = !isShowMore;
            if (isShowMore) {
                toggleDetailsBtn.setText(ShahUtils.getSettingString(R.string.show_less_toggle));
                moreMedicalRecordDetailsContainer.setVisibility(View.VISIBLE);
            } else {
                toggleDetailsBtn.setText(ShahUtils.getSettingString(R.string.show_more_toggle));
                moreMedicalRecordDetailsContainer.setVisibility(View.GONE);
            }
        }

        /**
         * Passes the patient id and record id as intent extras under fixed keys. It starts the
         * activity from the attachments container's context.
         */
        public void openShowAttachmentsActivity(String medicalRecordId, String patientId) {
            Intent i = new Intent(attachmentsContainer.getContext(), ShowAttachmentsActivity.class);
            i.putExtra("KEY_PATIENT_ID", patientId);
            i.putExtra("KEY_MEDICAL_RECORD_ID", medicalRecordId);
            attachmentsContainer.getContext().startActivity(i);
        }

        /**
         * Runs on every (re)bind. previousSnapshot is null only for position 0, and
         * myPositionInList is expected to be in the range 0 to totalRecordsInList - 1.
         */
        public void bind(final DocumentSnapshot snapshot,
                         final DocumentSnapshot previousSnapshot,
                         int myPositionInList,
                         int totalRecordsInList,
                         final OnMedicalRecordSelectedListener listener) {

            this.myPositionInList = myPositionInList;
            this.totalRecordsInList = totalRecordsInList;
            if (this.myPositionInList ==0) {
                isFirstVisit = true;
            }
            // Only the last row counts as most recent; with 5 records, only position 4 sets the
            // flag.
            isMostRecentVisit = (this.myPositionInList == (totalRecordsInList-1));

            ShahSession session = new ShahSession(itemView.getContext());

            // Parses the document into a MedicalRecord. The result is captured by the listeners
            // created further down.
            final MedicalRecord mr = snapshot.toObject(MedicalRecord.class);
            // Any failure while building the gap label, such as a record with no visit date, is
            // printed and the label emptied, so the row still binds.
            try {
                // Unit labels handed to TimeUtils.millisToLongDHMS to format the span.
                String[] periods = {"yr", "mo", "wk", "d"};
                long millis = 0; String prefix = "", suffix = "";
                if (previousSnapshot == null) { // first record: time since the visit
                    // For a visit in the past this difference is negative; Math.abs below turns it
                    // into the elapsed time.
                    millis = mr.getVisitDate().getTime()-(new Date().getTime());
                    prefix = "First Visit: "; suffix = " ago";
                    isFirstVisit = true;
                } else {
                    MedicalRecord previousMR = previousSnapshot.toObject(MedicalRecord.class);
                    // Difference between this visit and the previous row's visit. Its sign depends
                    // on the query order, which Math.abs makes irrelevant.
                    millis = mr.getVisitDate().getTime()-previousMR.getVisitDate().getTime();
                    prefix = "Gap: "; suffix = "";
                }
                String diff = TimeUtils.millisToLongDHMS(Math.abs(millis), periods,false);
                // When the span is too short for any of the yr, mo, wk or d units, "Today" is
                // shown only if the visit lies within the last day; otherwise
                // the label is blanked out entirely.
                if ("now".equalsIgnoreCase(diff)) {
                    long millisSinceVisit = (new Date().getTime())-(mr.getVisitDate().getTime());
                    if (millisSinceVisit < TimeUtils.ONE_DAY) {
                        diff = "Today";
                    } else {
                        diff = ""; prefix = "";
                    }
                    // The suffix is cleared in both branches, so " ago" is never attached to
                    // "Today" or to a blank label.
                    suffix = "";
                }
                visitAgoDateValue.setText(prefix + diff + suffix);
            } catch (Exception e) {
                e.printStackTrace();
                visitAgoDateValue.setText("");
            }

            // The document id lives on the snapshot, not in its fields. It is copied onto the
            // record so the attachments click below can pass it.
            mr.setId(snapshot.getId());
            visitDateValue.setText(mr.getFormatedVisitDate());

            patientFeelGoodRating.setRating(mr.getFeelGoodRating());
            medicineValue.setText(mr.getMedicines());
            improvementValue.setText(mr.getSymptoms());
            // The author's address is shown only when it differs from the signed-in user;
            // otherwise the field is emptied, which hides its row.
            if (!session.getUser().getEmailId().equalsIgnoreCase(mr.getAddedByEmail())) {
                addedByValue.setText(mr.getAddedByEmail());
            } else {
                addedByValue.setText("");
            }
            branchVisitedValue.setText(mr.getBranchVisited());
            notesValue.setText(mr.getNotes());
            nextAppointmentValue.setText(mr.getFormatedNextVisitDate());
            diagnosysValue.setText(mr.getDiagnosys());
            dietPlanValue.setText(mr.getDietPlan());
            feesAmountValue.setText(String.valueOf(mr.getFeeAmount()));
            feesPendingValue.setText(String.valueOf(mr.getFeesPending()));
            // A positive write-off replaces both the pending amount and its label. For example, a
            // write-off of 200 shows "200" under the write-off label; zero or less shows the
            // pending amount under the pending-payment label.
            if (mr.getFeesWriteOff() > 0) {
                feesPendingValue.setText(String.valueOf(mr.getFeesWriteOff()));
                feesPendingLabel.setText(ShahUtils.getSettingString(R.string.label_write_off_amount));
            } else {
                feesPendingValue.setText(String.valueOf(mr.getFeesPending()));
                feesPendingLabel.setText(ShahUtils.getSettingString(R.string.label_pending_payment));
            }

            // A null or empty attachment list hides the whole attachments row.
            if ((mr.getAttachments() != null) && (mr.getAttachments().size() > 0)) {
                attachmentsContainer.setVisibility(View.VISIBLE);
                int attachmentSize = mr.getAttachments().size();
                // The label counts the attachments and adds an s for more than one: 1 gives "Show
                // 1 Attachment >", 3 gives "Show 3 Attachments >".
                attachmentsLabel.setText("Show "+attachmentSize+" Attachment"+((attachmentSize> 1)?"s":"")+" >");
            } else {
                attachmentsContainer.setVisibility(View.GONE);
            }

            // Containers are hidden when empty and shown otherwise, as a recycled holder may have
            // hidden them for an earlier record.
            if ("".equalsIgnoreCase(medicineValue.getText().toString().trim())) {
                medicineContainer.setVisibility(View.GONE);
            } else {
                medicineContainer.setVisibility(View.VISIBLE);
            }
            if ("".equalsIgnoreCase(improvementValue.getText().toString().trim())) {
                improvementContainer.setVisibility(View.GONE);
            } else {
                improvementContainer.setVisibility(View.VISIBLE);
            }
            if ("".equalsIgnoreCase(notesValue.getText().toString().trim())) {
                notesContainer.setVisibility(View.GONE);
            } else {
                notesContainer.setVisibility(View.VISIBLE);
            }
            if ("".equalsIgnoreCase(addedByValue.getText().toString().trim())) {
                addedByContainer.setVisibility(View.GONE);
            } else {
                addedByContainer.setVisibility(View.VISIBLE);
            }
            if ("".equalsIgnoreCase(branchVisitedValue.getText().toString().trim())) {
                branchVisitedContainer.setVisibility(View.GONE);
            } else {
                branchVisitedContainer.setVisibility(View.VISIBLE);
            }
            if ("".equalsIgnoreCase(nextAppointmentValue.getText().toString().trim())) {
                nextAppointmentContainer.setVisibility(View.GONE);
            } else {
                nextAppointmentContainer.setVisibility(View.VISIBLE);
            }
            if ("".equalsIgnoreCase(diagnosysValue.getText().toString().trim())) {
                diagnosysContainer.setVisibility(View.GONE);
            } else {
                diagnosysContainer.setVisibility(View.VISIBLE);
            }
            if ("".equalsIgnoreCase(dietPlanValue.getText().toString().trim())) {
                dietPlanContainer.setVisibility(View.GONE);
            } else {
                dietPlanContainer.setVisibility(View.VISIBLE);
            }

            // Listeners are replaced on every bind, so a recycled row always acts on the record it
            // currently shows. Here the captured record's id and patient id are passed on.
            attachmentsLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openShowAttachmentsActivity(mr.getId(), mr.getPatientId());
                }
            });

            // A plain tap only shows a hint and logs an event; editing is reached through a long
            // press.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToastShort("TIP : Long press the record to edit the record");
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(itemView.getContext());
                    ShahUtils.analyticsUserAction(firebaseAnalytics, "MR_adaptor_click");
                }
            });

            // Logs the one-based position and the list size, then reports the record.
            // getAdapterPosition gives the holder's position at the moment of the press, which can
            // differ from the position stored at bind time.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(itemView.getContext());
                    Bundle bundle = new Bundle();
                    bundle.putInt("recordPosition", ViewHolder.this.myPositionInList + 1);
                    bundle.putInt("totalRecords", ViewHolder.this.totalRecordsInList);
                    ShahUtils.analyticsUserAction(firebaseAnalytics, "MR_adaptor_long_click", bundle);
                    // Returning true consumes the long press, so no click follows it.
                    if (listener != null) {
                        listener.onMedicalRecordSelected(mr, isMostRecentVisit, getAdapterPosition());
                    }
                    return true;
                }
            });
        }

        /**
         * Short toast on the row's context, used by the row tap hint.
         */
        private void showToastShort(String msg) {
            Toast.makeText(itemView.getContext(), msg, Toast.LENGTH_SHORT).show();
        }

        private void showToast(String msg) {
            Toast.makeText(itemView.getContext(), msg, Toast.LENGTH_LONG).show();
        }
    }


}
