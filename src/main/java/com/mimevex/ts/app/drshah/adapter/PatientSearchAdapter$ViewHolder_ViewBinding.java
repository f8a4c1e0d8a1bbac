/*
 * Looks up each widget of a patient search row by id and stores it in the matching
 * PatientSearchAdapter.ViewHolder field, then clears those fields on unbind. The constructor
 * requires every listed view to exist in the row with the expected type. No click listeners are
 * attached here, so unbind only has fields to clear. unbind may succeed only once per binding.
 */
package com.mimevex.ts.app.drshah.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mimevex.ts.app.drshah.R;

public class PatientSearchAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind nulls it so that a repeated unbind can be detected.
   */
  private PatientSearchAdapter.ViewHolder target;

  @UiThread
  public PatientSearchAdapter$ViewHolder_ViewBinding(PatientSearchAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row or the view has a different type. The
    // quoted field name is used in that error message.
    target.patientProfileImageView = Utils.findRequiredViewAsType(source, R.id.patient_item_image, "field 'patientProfileImageView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.patient_item_name, "field 'nameView'", TextView.class);
    target.genderView = Utils.findRequiredViewAsType(source, R.id.patient_item_gender, "field 'genderView'", TextView.class);
    target.ageView = Utils.findRequiredViewAsType(source, R.id.patient_item_age, "field 'ageView'", TextView.class);
    target.patientItemLastVisitLabel = Utils.findRequiredViewAsType(source, R.id.patient_item_last_visit_label, "field 'patientItemLastVisitLabel'", TextView.class);
    target.lastVisitView = Utils.findRequiredViewAsType(source, R.id.patient_item_last_visit_date, "field 'lastVisitView'", TextView.class);
    target.mobileView = Utils.findRequiredViewAsType(source, R.id.patient_item_mobile_number, "field 'mobileView'", TextView.class);
    target.caseNoValue = Utils.findRequiredViewAsType(source, R.id.patient_item_case_no_value, "field 'caseNoValue'", TextView.class);
    target.caseNoLabel = Utils.findRequiredViewAsType(source, R.id.patient_item_case_no_label, "field 'caseNoLabel'", TextView.class);
    target.patientItemMobileContainer = Utils.findRequiredViewAsType(source, R.id.patient_item_mobile_container, "field 'patientItemMobileContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatientSearchAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of clearing an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every view reference so the holder no longer points at the row's widgets.
    target.patientProfileImageView = null;
    target.nameView = null;
    target.genderView = null;
    target.ageView = null;
    target.patientItemLastVisitLabel = null;
    target.lastVisitView = null;
    target.mobileView = null;
    target.caseNoValue = null;
    target.caseNoLabel = null;
    target.patientItemMobileContainer = null;
  }
}
