/*
 * Connects the add-plan dialog fragment to its layout through ButterKnife. The constructor finds
 * each required view by id, assigns it to the fragment's fields, and wires the cancel and save
 * buttons to onCancelClicked and onSaveClick. Only those two buttons get listeners here; the
 * fragment sets the date field's click listener itself. unbind clears the fields and the two
 * listeners, and a second call throws.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddPlanDialogFragment_ViewBinding implements Unbinder {
  private AddPlanDialogFragment target;

  private View cancelView;
  private View saveView;

  /**
   * Each lookup throws if the id is missing from the layout or the view has a different type, so
   * the layout must contain all nine ids.
   */
  @UiThread
  public AddPlanDialogFragment_ViewBinding(final AddPlanDialogFragment target, View source) {
    this.target = target;

    View view;
    target.payingAmtValue = Utils.findRequiredViewAsType(source, R.id.paying_amt_value, "field 'payingAmtValue'", EditText.class);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", EditText.class);
    target.packageExpiryValue = Utils.findRequiredViewAsType(source, R.id.package_expiry_value, "field 'packageExpiryValue'", TextView.class);
    target.newExpiryDate = Utils.findRequiredViewAsType(source, R.id.new_expiry_date, "field 'newExpiryDate'", EditText.class);
    target.dataTableLayout = Utils.findRequiredViewAsType(source, R.id.plan_history_table, "field 'dataTableLayout'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.button_cancel, "field 'buttonCancel' and method 'onCancelClicked'");
    target.buttonCancel = Utils.castView(view, R.id.button_cancel, "field 'buttonCancel'", Button.class);
    cancelView = view;
    // DebouncingOnClickListener drops a rapid repeat tap, so a quick double tap reaches the
    // handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "field 'buttonSave' and method 'onSaveClick'");
    target.buttonSave = Utils.castView(view, R.id.button_save, "field 'buttonSave'", Button.class);
    saveView = view;
    // Besides this debounce, the fragment's own in-progress flag blocks a second save while a
    // transaction runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
    target.formContainer = Utils.findRequiredViewAsType(source, R.id.user_form, "field 'formContainer'", LinearLayout.class);
    target.loadingSpinnerContainer = Utils.findRequiredViewAsType(source, R.id.loadingPanel, "field 'loadingSpinnerContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the target and nulls the field first, so any later call finds null and throws.
    AddPlanDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.payingAmtValue = null;
    target.notes = null;
    target.packageExpiryValue = null;
    target.newExpiryDate = null;
    target.dataTableLayout = null;
    target.buttonCancel = null;
    target.buttonSave = null;
    target.formContainer = null;
    target.loadingSpinnerContainer = null;

    // Detaches the click listeners so the buttons no longer call into the fragment after
    // unbinding.
    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
