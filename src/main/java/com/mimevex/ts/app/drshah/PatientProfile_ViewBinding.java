/*
 * Connects a PatientProfile to its inflated layout. The constructor looks up each required view by
 * id in the source view, assigns it to the matching field on the target, and attaches click
 * listeners that call the target's handler methods. The six views that carry listeners are also
 * kept in this object's own fields so unbind can detach them later. unbind undoes this work once:
 * it nulls each field it set on the target and removes each stored listener, so the profile holds
 * no views after its layout is gone.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PatientProfile_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled on the first unbind. A null value here means the bindings
   * are already cleared, and that is what unbind checks.
   */
  private PatientProfile target;

  /**
   * Each of these six fields keeps a view that was given a click listener, so unbind can remove
   * that listener later. The add-plan and update-appointment buttons are held only here, because
   * the target has no field for them.
   */
  private View patientImageClickView;

  private View toggleMoreClickView;

  private View sendMessageClickView;

  private View showAttachmentsClickView;

  private View addPlanClickView;

  private View updateAppointmentClickView;

  /**
   * Must run on the UI thread. Each ButterKnife lookup throws if the id is missing from source or
   * the view has the wrong class. The quoted description names the target field or method in that
   * error, so a layout that drops any of these ids fails here rather than later with a null field.
   */
  @UiThread
  public PatientProfile_ViewBinding(final PatientProfile target, View source) {
    this.target = target;

    View view;
    // The profile image is needed both as a field and as a click source. It is found once as a
    // plain View, cast for the field, and the uncast reference is kept for the listener.
    view = Utils.findRequiredView(source, R.id.patient_item_image, "field 'patientProfileImageView' and method 'showImage'");
    target.patientProfileImageView = Utils.castView(view, R.id.patient_item_image, "field 'patientProfileImageView'", ImageView.class);
    patientImageClickView = view;
    // ButterKnife's DebouncingOnClickListener uses one shared enabled flag and re-enables it with
    // a posted task. A click on any bound control therefore drops further clicks on all of them
    // until the main thread runs that task.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showImage();
      }
    });
    // The display-only views below are looked up and cast in one step, because they get no
    // listener and need no stored reference.
    target.nameView = Utils.findRequiredViewAsType(source, R.id.patient_item_name, "field 'nameView'", TextView.class);
    target.genderView = Utils.findRequiredViewAsType(source, R.id.patient_item_gender, "field 'genderView'", TextView.class);
    target.ageView = Utils.findRequiredViewAsType(source, R.id.patient_item_age, "field 'ageView'", TextView.class);
    target.lastVisitView = Utils.findRequiredViewAsType(source, R.id.patient_item_last_visit_date, "field 'lastVisitView'", TextView.class);
    target.mobileView = Utils.findRequiredViewAsType(source, R.id.patient_item_mobile_number, "field 'mobileView'", TextView.class);
    target.nextAppointmentView = Utils.findRequiredViewAsType(source, R.id.next_appointment_value, "field 'nextAppointmentView'", TextView.class);
    target.nextAppointmentContainer = Utils.findRequiredViewAsType(source, R.id.next_appointment_container, "field 'nextAppointmentContainer'", LinearLayout.class);
    target.dietPlanView = Utils.findRequiredViewAsType(source, R.id.diet_plan_value, "field 'dietPlanView'", TextView.class);
    target.dietPlanContainer = Utils.findRequiredViewAsType(source, R.id.diet_plan_container, "field 'dietPlanContainer'", LinearLayout.class);
    target.notesView = Utils.findRequiredViewAsType(source, R.id.notes_value, "field 'notesView'", TextView.class);
    target.notesContainer = Utils.findRequiredViewAsType(source, R.id.notes_container, "field 'notesContainer'", LinearLayout.class);
    target.emailView = Utils.findRequiredViewAsType(source, R.id.email_value, "field 'emailView'", TextView.class);
    target.emailContainer = Utils.findRequiredViewAsType(source, R.id.email_container, "field 'emailContainer'", LinearLayout.class);
    target.addressView = Utils.findRequiredViewAsType(source, R.id.address_value, "field 'addressView'", TextView.class);
    target.addressContainer = Utils.findRequiredViewAsType(source, R.id.address_container, "field 'addressContainer'", LinearLayout.class);
    target.zipCodeView = Utils.findRequiredViewAsType(source, R.id.zip_code_value, "field 'zipCodeView'", TextView.class);
    target.zipCodeContainer = Utils.findRequiredViewAsType(source, R.id.zip_code_container, "field 'zipCodeContainer'", LinearLayout.class);
    target.addedByView = Utils.findRequiredViewAsType(source, R.id.added_by_value, "field 'addedByView'", TextView.class);
    target.addedByContainer = Utils.findRequiredViewAsType(source, R.id.added_by_container, "field 'addedByContainer'", LinearLayout.class);
    target.addedDtView = Utils.findRequiredViewAsType(source, R.id.date_added_value, "field 'addedDtView'", TextView.class);
    target.inceptionDtContainer = Utils.findRequiredViewAsType(source, R.id.inception_dt_container, "field 'inceptionDtContainer'", LinearLayout.class);
    target.inceptionDtView = Utils.findRequiredViewAsType(source, R.id.inception_dt_value, "field 'inceptionDtView'", TextView.class);
    target.dateOfBirthValue = Utils.findRequiredViewAsType(source, R.id.date_of_birth_value, "field 'dateOfBirthValue'", TextView.class);
    target.caseNoValue = Utils.findRequiredViewAsType(source, R.id.patient_item_case_no_value, "field 'caseNoValue'", TextView.class);
    target.caseNoLabel = Utils.findRequiredViewAsType(source, R.id.patient_item_case_no_label, "field 'caseNoLabel'", TextView.class);
    target.addedDtContainer = Utils.findRequiredViewAsType(source, R.id.date_added_container, "field 'addedDtContainer'", LinearLayout.class);
    target.moreDetailContainer = Utils.findRequiredViewAsType(source, R.id.more_personal_details_continer, "field 'moreDetailContainer'", LinearLayout.class);
    // Same two-step pattern as the image: the toggle button is both a field on the target and the
    // trigger for onMoreToggleClicked.
    view = Utils.findRequiredView(source, R.id.toggle_personal_details, "field 'toggleMoreBtn' and method 'onMoreToggleClicked'");
    target.toggleMoreBtn = Utils.castView(view, R.id.toggle_personal_details, "field 'toggleMoreBtn'", Button.class);
    toggleMoreClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreToggleClicked();
      }
    });
    target.patientItemMobileContainer = Utils.findRequiredViewAsType(source, R.id.patient_item_mobile_container, "field 'patientItemMobileContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.send_message_btn, "field 'sendMessageBtn' and method 'showSendMessageDialoge'");
    target.sendMessageBtn = Utils.castView(view, R.id.send_message_btn, "field 'sendMessageBtn'", ImageButton.class);
    sendMessageClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showSendMessageDialoge();
      }
    });
    view = Utils.findRequiredView(source, R.id.show_attachments, "field 'showAttachments' and method 'showAttachments'");
    target.showAttachments = Utils.castView(view, R.id.show_attachments, "field 'showAttachments'", ImageButton.class);
    showAttachmentsClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAttachments();
      }
    });
    target.packageExpiryContainer = Utils.findRequiredViewAsType(source, R.id.package_expiry_container, "field 'packageExpiryContainer'", LinearLayout.class);
    target.packageExpiryValue = Utils.findRequiredViewAsType(source, R.id.package_expiry_value, "field 'packageExpiryValue'", TextView.class);
    target.homeBranchContainer = Utils.findRequiredViewAsType(source, R.id.home_branch_container, "field 'homeBranchContainer'", LinearLayout.class);
    target.homeBranchValue = Utils.findRequiredViewAsType(source, R.id.home_branch_value, "field 'homeBranchValue'", TextView.class);
    target.smsOptOutContainer = Utils.findRequiredViewAsType(source, R.id.sms_opt_out_container, "field 'smsOptOutContainer'", LinearLayout.class);
    target.smsOptOutValue = Utils.findRequiredViewAsType(source, R.id.sms_opt_out_value, "field 'smsOptOutValue'", TextView.class);
    target.refSrcContainer = Utils.findRequiredViewAsType(source, R.id.ref_src_container, "field 'refSrcContainer'", LinearLayout.class);
    target.refSrcValue = Utils.findRequiredViewAsType(source, R.id.ref_src_value, "field 'refSrcValue'", TextView.class);
    // Bound for its click handler only, which is why the description has no field part. The stored
    // listener view is the only handle unbind has for this button.
    view = Utils.findRequiredView(source, R.id.add_plan_btn, "method 'showAddPlanDialogEvt'");
    addPlanClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAddPlanDialogEvt();
      }
    });
    // Like the add-plan button, this one is kept only so its listener can be removed.
    view = Utils.findRequiredView(source, R.id.update_appointment_btn, "method 'showUpdateAppointmentEvt'");
    updateAppointmentClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showUpdateAppointmentEvt();
      }
    });
  }

  /**
   * Can run only once per binding: a second call finds target null and throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    PatientProfile target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so this object stops referencing the profile. The local copy keeps the profile
    // reachable for the field resets below.
    this.target = null;

    // Resets every view field the constructor assigned, so the profile keeps no view references
    // after its layout is torn down. A new binding must be created before these fields are used
    // again.
    target.patientProfileImageView = null;
    target.nameView = null;
    target.genderView = null;
    target.ageView = null;
    target.lastVisitView = null;
    target.mobileView = null;
    target.nextAppointmentView = null;
    target.nextAppointmentContainer = null;
    target.dietPlanView = null;
    target.dietPlanContainer = null;
    target.notesView = null;
    target.notesContainer = null;
    target.emailView = null;
    target.emailContainer = null;
    target.addressView = null;
    target.addressContainer = null;
    target.zipCodeView = null;
    target.zipCodeContainer = null;
    target.addedByView = null;
    target.addedByContainer = null;
    target.addedDtView = null;
    target.inceptionDtContainer = null;
    target.inceptionDtView = null;
    target.dateOfBirthValue = null;
    target.caseNoValue = null;
    target.caseNoLabel = null;
    target.addedDtContainer = null;
    target.moreDetailContainer = null;
    target.toggleMoreBtn = null;
    target.patientItemMobileContainer = null;
    target.sendMessageBtn = null;
    target.showAttachments = null;
    target.packageExpiryContainer = null;
    target.packageExpiryValue = null;
    target.homeBranchContainer = null;
    target.homeBranchValue = null;
    target.smsOptOutContainer = null;
    target.smsOptOutValue = null;
    target.refSrcContainer = null;
    target.refSrcValue = null;

    // Listeners are also removed from the stored views. Each anonymous listener captures target
    // and would otherwise keep the profile reachable from the views.
    patientImageClickView.setOnClickListener(null);
    patientImageClickView = null;
    toggleMoreClickView.setOnClickListener(null);
    toggleMoreClickView = null;
    sendMessageClickView.setOnClickListener(null);
    sendMessageClickView = null;
    showAttachmentsClickView.setOnClickListener(null);
    showAttachmentsClickView = null;
    addPlanClickView.setOnClickListener(null);
    addPlanClickView = null;
    updateAppointmentClickView.setOnClickListener(null);
    updateAppointmentClickView = null;
  }
}
