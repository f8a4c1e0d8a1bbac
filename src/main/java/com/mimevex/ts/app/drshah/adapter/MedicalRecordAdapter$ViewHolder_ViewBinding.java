/*
 * Binds the child views of one medical record row to the fields of
 * MedicalRecordAdapter.ViewHolder, and routes clicks on the details toggle button to its
 * onMoreToggleClickedEvent method. The constructor looks up every view by id in the given row and
 * stores it in the holder. unbind reverses this: it nulls each field and detaches the toggle
 * listener. The constructor has to run first, and unbind may run only once per binding; a second
 * call throws.
 */
package com.mimevex.ts.app.drshah.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mimevex.ts.app.drshah.R;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class MedicalRecordAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled. It is set to null by unbind, and that null is how a repeated
   * unbind is detected.
   */
  private MedicalRecordAdapter.ViewHolder target;

  /**
   * The toggle button kept as a plain View so that unbind can remove the click listener attached
   * here.
   */
  private View toggleDetailsView;

  /**
   * Each lookup uses Butter Knife's required-view helpers, which throw if the id is missing from
   * the row layout or the view has the wrong type. The quoted description names the holder field
   * in that error, so one absent view fails the whole binding.
   */
  @UiThread
  public MedicalRecordAdapter$ViewHolder_ViewBinding(final MedicalRecordAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.patientFeelGoodRating = Utils.findRequiredViewAsType(source, R.id.patient_feel_good_rating, "field 'patientFeelGoodRating'", MaterialRatingBar.class);
    target.visitDateValue = Utils.findRequiredViewAsType(source, R.id.visit_date_value, "field 'visitDateValue'", TextView.class);
    target.visitAgoDateValue = Utils.findRequiredViewAsType(source, R.id.visit_ago_date_value, "field 'visitAgoDateValue'", TextView.class);
    target.medicineValue = Utils.findRequiredViewAsType(source, R.id.medicine_value, "field 'medicineValue'", TextView.class);
    target.improvementValue = Utils.findRequiredViewAsType(source, R.id.improvement_value, "field 'improvementValue'", TextView.class);
    target.notesValue = Utils.findRequiredViewAsType(source, R.id.notes_value, "field 'notesValue'", TextView.class);
    target.addedByValue = Utils.findRequiredViewAsType(source, R.id.added_by_value, "field 'addedByValue'", TextView.class);
    target.nextAppointmentValue = Utils.findRequiredViewAsType(source, R.id.next_appointment_value, "field 'nextAppointmentValue'", TextView.class);
    target.diagnosysValue = Utils.findRequiredViewAsType(source, R.id.diagnosys_value, "field 'diagnosysValue'", TextView.class);
    target.dietPlanValue = Utils.findRequiredViewAsType(source, R.id.diet_plan_value, "field 'dietPlanValue'", TextView.class);
    target.headerRowContainer = Utils.findRequiredViewAsType(source, R.id.header_row_container, "field 'headerRowContainer'", RelativeLayout.class);
    target.medicineContainer = Utils.findRequiredViewAsType(source, R.id.medicine_container, "field 'medicineContainer'", LinearLayout.class);
    target.improvementContainer = Utils.findRequiredViewAsType(source, R.id.improvement_container, "field 'improvementContainer'", LinearLayout.class);
    target.notesContainer = Utils.findRequiredViewAsType(source, R.id.notes_container, "field 'notesContainer'", LinearLayout.class);
    target.addedByContainer = Utils.findRequiredViewAsType(source, R.id.added_by_container, "field 'addedByContainer'", LinearLayout.class);
    target.branchVisitedContainer = Utils.findRequiredViewAsType(source, R.id.branch_visited_container, "field 'branchVisitedContainer'", LinearLayout.class);
    target.attachmentsContainer = Utils.findRequiredViewAsType(source, R.id.attachments_container, "field 'attachmentsContainer'", LinearLayout.class);
    target.nextAppointmentContainer = Utils.findRequiredViewAsType(source, R.id.next_appointment_container, "field 'nextAppointmentContainer'", LinearLayout.class);
    target.diagnosysContainer = Utils.findRequiredViewAsType(source, R.id.diagnosys_container, "field 'diagnosysContainer'", LinearLayout.class);
    target.dietPlanContainer = Utils.findRequiredViewAsType(source, R.id.diet_plan_container, "field 'dietPlanContainer'", LinearLayout.class);
    target.moreMedicalRecordDetailsContainer = Utils.findRequiredViewAsType(source, R.id.more_medical_record_details_container, "field 'moreMedicalRecordDetailsContainer'", LinearLayout.class);
    // The toggle view is fetched once and cast separately because it serves both a field and a
    // click handler. That is also why the description names both the field and the method.
    View view = Utils.findRequiredView(source, R.id.toggle_mr_details, "field 'toggleDetailsBtn' and method 'onMoreToggleClickedEvent'");
    target.toggleDetailsBtn = Utils.castView(view, R.id.toggle_mr_details, "field 'toggleDetailsBtn'", Button.class);
    toggleDetailsView = view;
    // Butter Knife's debouncing listener filters rapid repeat taps before calling doClick, so fast
    // double taps do not flip the details panel twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onMoreToggleClickedEvent();
      }
    });
    target.branchVisitedValue = Utils.findRequiredViewAsType(source, R.id.branch_visited_value, "field 'branchVisitedValue'", TextView.class);
    target.attachmentsLabel = Utils.findRequiredViewAsType(source, R.id.attachments_label, "field 'attachmentsLabel'", TextView.class);
    target.feesAmountValue = Utils.findRequiredViewAsType(source, R.id.fees_amount_value, "field 'feesAmountValue'", TextView.class);
    target.feesPendingValue = Utils.findRequiredViewAsType(source, R.id.fees_pending_value, "field 'feesPendingValue'", TextView.class);
    target.feesPendingLabel = Utils.findRequiredViewAsType(source, R.id.fees_pending_label, "field 'feesPendingLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MedicalRecordAdapter.ViewHolder target = this.target;
    // Fails loudly instead of silently, since a second unbind would find every field already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binding counts as released even if a later step fails.
    this.target = null;

    target.patientFeelGoodRating = null;
    target.visitDateValue = null;
    target.visitAgoDateValue = null;
    target.medicineValue = null;
    target.improvementValue = null;
    target.notesValue = null;
    target.addedByValue = null;
    target.nextAppointmentValue = null;
    target.diagnosysValue = null;
    target.dietPlanValue = null;
    target.headerRowContainer = null;
    target.medicineContainer = null;
    target.improvementContainer = null;
    target.notesContainer = null;
    target.addedByContainer = null;
    target.branchVisitedContainer = null;
    target.attachmentsContainer = null;
    target.nextAppointmentContainer = null;
    target.diagnosysContainer = null;
    target.dietPlanContainer = null;
    target.moreMedicalRecordDetailsContainer = null;
    target.toggleDetailsBtn = null;
    target.branchVisitedValue = null;
    target.attachmentsLabel = null;
    target.feesAmountValue = null;
    target.feesPendingValue = null;
    target.feesPendingLabel = null;

    // Removing the listener drops the inner class's reference to the holder, so the view no longer
    // keeps the holder alive.
    toggleDetailsView.setOnClickListener(null);
    toggleDetailsView = null;
  }
}
