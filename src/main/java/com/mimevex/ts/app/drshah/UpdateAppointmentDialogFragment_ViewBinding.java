/*
 * Binds the dialog's layout views to the fragment's fields and wires the save and cancel buttons
 * to the fragment's handlers, then undoes both on unbind. The constructor looks up each view by id
 * and fails if a view is missing or has the wrong type. It keeps the two button views so that
 * unbind can remove their click listeners. unbind clears target first, so a second call throws
 * IllegalStateException.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UpdateAppointmentDialogFragment_ViewBinding implements Unbinder {
  private UpdateAppointmentDialogFragment target;

  /**
   * Button views kept only so that unbind can detach their listeners.
   */
  private View view2131296330;

  private View view2131296339;

  @UiThread
  public UpdateAppointmentDialogFragment_ViewBinding(final UpdateAppointmentDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", EditText.class);
    target.currentDate = Utils.findRequiredViewAsType(source, R.id.current_date, "field 'currentDate'", TextView.class);
    target.newDate = Utils.findRequiredViewAsType(source, R.id.new_date, "field 'newDate'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_cancel, "field 'buttonCancel' and method 'onCancelClicked'");
    target.buttonCancel = Utils.castView(view, R.id.button_cancel, "field 'buttonCancel'", Button.class);
    view2131296330 = view;
    // DebouncingOnClickListener drops rapid repeat clicks. Together with the fragment's in-flight
    // flag, this keeps a double tap from starting a second save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "field 'buttonSave' and method 'onSaveClick'");
    target.buttonSave = Utils.castView(view, R.id.button_save, "field 'buttonSave'", Button.class);
    view2131296339 = view;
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
    UpdateAppointmentDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the view fields stops the fragment from holding views after its layout is gone.
    target.notes = null;
    target.currentDate = null;
    target.newDate = null;
    target.buttonCancel = null;
    target.buttonSave = null;
    target.formContainer = null;
    target.loadingSpinnerContainer = null;

    // Removing the listeners drops their references to the fragment.
    view2131296330.setOnClickListener(null);
    view2131296330 = null;
    view2131296339.setOnClickListener(null);
    view2131296339 = null;
  }
}
