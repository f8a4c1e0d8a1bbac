/*
 * Wires NewPatientActivity's widget fields and click handlers to views found under a root view,
 * and undoes that wiring in unbind. The constructor looks up five views into target fields. It
 * also attaches debounced click listeners to three more views, each calling one of the target's
 * handler methods. Those three views are kept in fields so unbind can detach their listeners
 * later. unbind must run only once, after the constructor, because a second call throws.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class NewPatientActivity_ViewBinding implements Unbinder {
  private NewPatientActivity target;

  private View view2131296281;

  private View view2131296598;

  private View view2131296270;

  @UiThread
  public NewPatientActivity_ViewBinding(NewPatientActivity target) {
    // The one-argument form searches the whole window decor view, so the activity's content view
    // must already be set when binding happens.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewPatientActivity_ViewBinding(final NewPatientActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception naming the field if the id is missing or the view is not of
    // the given type, so layout ids and field types must stay in step.
    target.patientImageView = Utils.findRequiredViewAsType(source, R.id.patient_image, "field 'patientImageView'", ImageView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.caseFileNumberTxt = Utils.findRequiredViewAsType(source, R.id.case_file, "field 'caseFileNumberTxt'", EditText.class);
    target.inceptionDate = Utils.findRequiredViewAsType(source, R.id.inception_dt_value, "field 'inceptionDate'", EditText.class);
    target.branchSpinner = Utils.findRequiredViewAsType(source, R.id.branch_spinner, "field 'branchSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.action_save, "method 'onSaveBtnClick'");
    // Kept so unbind can remove this listener; the local variable view is reused for each of the
    // three clickable views.
    view2131296281 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveBtnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.patient_image_container, "method 'onPatientImageClick'");
    view2131296598 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPatientImageClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.action_cancel, "method 'onCancelBtnClicked'");
    view2131296270 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelBtnClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewPatientActivity target = this.target;
    // Reading and then nulling target first makes any second unbind fail at once instead of
    // clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.patientImageView = null;
    target.mToolbar = null;
    target.caseFileNumberTxt = null;
    target.inceptionDate = null;
    target.branchSpinner = null;

    // Removing each listener drops the anonymous class's hold on the activity, which it captured
    // as the final target.
    view2131296281.setOnClickListener(null);
    view2131296281 = null;
    view2131296598.setOnClickListener(null);
    view2131296598 = null;
    view2131296270.setOnClickListener(null);
    view2131296270 = null;
  }
}
