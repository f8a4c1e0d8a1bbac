/*
 * Shows one row per medical-record snapshot from a Firestore query: the visit date, fee,
 * medicines, and either the pending or the written-off amount. Each row also has a pay button and
 * a toggle that reveals that visit's payment history. FirestoreAdapter supplies the snapshots, and
 * onBindViewHolder hands each one to ViewHolder.bind, which fills the row, collapses the history
 * and remembers the record id. Tapping the toggle flips the expanded state; only when it expands
 * does the holder query the payments collection for that id and fill the table asynchronously.
 * Tapping pay forwards the record to the listener given at construction.
 */
package com.mimevex.ts.app.drshah.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mimevex.ts.app.drshah.R;
import com.mimevex.ts.app.drshah.model.MedicalRecord;
import com.mimevex.ts.app.drshah.model.Payments;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

public class PatientPaymentAdapter extends FirestoreAdapter<PatientPaymentAdapter.ViewHolder> {

    private static final String TAG = "PatientPaymentAdapter";
    /**
     * Upper bound on how many payment documents are fetched for one record's history table.
     */
    private static final int LIMIT = 100;

    public interface OnMedicalRecordSelectedListener {
        void onPayNowSelected(MedicalRecord record);
    }

    private OnMedicalRecordSelectedListener mListener;

    public PatientPaymentAdapter(Query query, OnMedicalRecordSelectedListener listener) {
        super(query);
        mListener = listener;
    }

    @Override
    public PatientPaymentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new ViewHolder(inflater.inflate(R.layout.item_payment_record, parent, false));
    }

    @Override
    public void onBindViewHolder(final PatientPaymentAdapter.ViewHolder holder, int position) {
        holder.bind(getSnapshot(position), mListener);
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.visit_date_value)
        TextView visitDateValue;

        @BindView(R.id.payment_history_container)
        LinearLayout paymentHistoryContainer;

        @BindView(R.id.toggle_pay_history_btn)
        Button togglePayHistoryBtn;

        @BindView(R.id.pay_visit_btn)
        Button payVisitBtn;

        @BindView(R.id.medicine_value)
        TextView medicineValue;

        @BindView(R.id.fees_amount_value)
        TextView feesAmountValue;

        @BindView(R.id.fees_pending_label)
        TextView feesPendingLabel;

        @BindView(R.id.fees_pending_value)
        TextView feesPendingValue;

        @BindView(R.id.payment_history_table)
        TableLayout dataTableLayout;

        /**
         * True means the history is expanded. The initial true does not last, because bind calls
         * setToggleBtn(false), which collapses the row.
         */
        boolean isShowMore = true;

        View itemView = null;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemView = itemView;
        }

        /**
         * Sets the state to isshow by storing its inverse and letting the no-argument version flip
         * it back. For example, false is stored as true, then flipped to false, so the button
         * reads "show more" and the container is gone.
         */
        public void setToggleBtn(boolean isshow){
            isShowMore = !isshow;
            setToggleBtn();
        }
        /**
         * Flips the expanded state, then sets the button label and the container's visibility to
         * match. It returns the new state so the caller can tell whether the row just expanded.
         */
        public boolean setToggleBtn(){
            isShowMore = !isShowMore;

            if(isShowMore){
                togglePayHistoryBtn.setText(ShahUtils.getSettingString(R.string.show_less_toggle));
                paymentHistoryContainer.setVisibility(View.VISIBLE);
            }else{
                togglePayHistoryBtn.setText(ShahUtils.getSettingString(R.string.show_more_toggle));
                paymentHistoryContainer.setVisibility(View.GONE);
            }
            return isShowMore;
        }

        /**
         * Set by bind. It names the record whose payments the toggle loads, and is null until the
         * first bind.
         */
        private String medicalRecordId;
        @OnClick(R.id.toggle_pay_history_btn)
        public void onMoreToggleClicked() {
            ShahUtils.analyticsUserAction(FirebaseAnalytics.getInstance(itemView.getContext()), "payment_adaptor_more_toggle");

            boolean updatedState = setToggleBtn();

            // History is fetched only on expanding. Collapsing just hides the container and leaves
            // the table's existing rows in place.
            if(updatedState){
                loadPaymentHistory();
            }
        }

        private void loadPaymentHistory() {
            fetchAndPopulatePaymentHistory(medicalRecordId);
        }

        private void fetchAndPopulatePaymentHistory(String medId) {

            FirebaseFirestore db = FirebaseFirestore.getInstance();
            // Fetches payments whose medicalRecordId matches, newest addedDate first, capped at
            // LIMIT documents.
            db.collection("payments")
                    .whereEqualTo("medicalRecordId", medId)
                    .orderBy("addedDate", Query.Direction.DESCENDING)
                    .limit(LIMIT)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                if(task.getResult().size() > 0){
                                    // Row 0 holds the column headers, so the array has one more
                                    // row than there are results. For example, 3 payments give a 4
                                    // by 4 array with data in rows 1 to 3.
                                    String [][] tempData = new String[task.getResult().size()+1][4];

                                    tempData[0][0] = " "+"Date";
                                    tempData[0][1] = " "+"Amount";
                                    tempData[0][2] = " "+"Collected By";
                                    tempData[0][3] = " "+"Notes";

                                    // i is incremented before each write, so the first payment
                                    // lands in row 1 below the headers.
                                    int i = 0;
                                    for (DocumentSnapshot document : task.getResult()) {
                                        Payments pmt = document.toObject(Payments.class);
                                        i++;
                                        tempData[i][0] = " "+ShahUtils.formatForUserDisplay(pmt.getAddedDate());
                                        // Every cell starts with a space. The amount is also
                                        // prefixed with the rupee sign, so 500 shows as " ₹ 500".
                                        tempData[i][1] = " "+"\u20b9 "+pmt.getPaidAmt();
                                        tempData[i][2] = " "+pmt.getAddedByEmail();
                                        tempData[i][3] = " "+pmt.getNotes();
                                    }
                                    ShahUtils.loadTableWithData(dataTableLayout, tempData);

                                }else{
                                    // An empty result shows a no-data message in the table instead
                                    // of a header-only table.
                                    ShahUtils.loadTableNoDataMsg(dataTableLayout);
                                }
                            } else {
                                // On failure the error is only logged, and the table keeps
                                // whatever it showed before.
                                Log.d(TAG, "Error getting documents: ", task.getException());
                            }
                        }
                    });
        }

        public void bind(final DocumentSnapshot snapshot, final OnMedicalRecordSelectedListener listener) {
            MedicalRecord mr = snapshot.toObject(MedicalRecord.class);
            // The record carries the snapshot id so that the pay listener receives a record that
            // knows its own id.
            mr.setId(snapshot.getId());

            this.medicalRecordId = snapshot.getId();
            // Collapses the history on every bind, since a recycled holder would otherwise keep
            // the previous row's expanded state.
            setToggleBtn(false);

            visitDateValue.setText(mr.getFormatedVisitDate());
            feesAmountValue.setText(String.valueOf(mr.getFeeAmount()));
            medicineValue.setText(mr.getMedicines());

            // A positive write-off takes priority over the pending amount. For example, a
            // write-off of 200 shows 200 with the write-off label even if a pending amount also
            // exists. Otherwise the pending amount is shown with its own label.
            if(mr.getFeesWriteOff() > 0){
                feesPendingValue.setText(String.valueOf(mr.getFeesWriteOff()));
                feesPendingLabel.setText(ShahUtils.getSettingString(R.string.label_write_off_amount));
            }else{
                feesPendingValue.setText(String.valueOf(mr.getFeesPending()));
                feesPendingLabel.setText(ShahUtils.getSettingString(R.string.label_pending_payment));
            }


            // The pay button is shown only when some fee is still pending.
            if(mr.getFeesPending() == 0){
                payVisitBtn.setVisibility(View.GONE);
            }else{
                payVisitBtn.setVisibility(View.VISIBLE);
            }

            // Hides the history toggle when the pending amount equals the full fee. For example, a
            // fee of 500 with 500 pending hides it, while 300 pending shows it.
            if(mr.getFeeAmount() == mr.getFeesPending()){
                togglePayHistoryBtn.setVisibility(View.GONE);
            }else{
                togglePayHistoryBtn.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind so that a tap always passes the record
            // currently shown in this row.
            payVisitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onPayNowSelected(mr);
                    }
                }
            });

        }




    }





}
