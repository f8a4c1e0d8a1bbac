/*
 * Connects a SendMessageDialogFragment to its views. The constructor finds each required view
 * inside the given source view and stores it in the fragment's field. It attaches debounced click
 * listeners for the three send options and for cancel, and a text watcher on the mobile number
 * field. Every view that gets a listener is also kept here, so unbind can detach exactly what was
 * attached. unbind clears the fragment's view fields and may run only once; a second call throws.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SendMessageDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target is how a repeated unbind is detected.
   */
  private SendMessageDialogFragment target;

  private View view2131296710;

  private View view2131296711;

  private View view2131296713;

  /**
   * Kept because removeTextChangedListener needs the very same watcher object that was added.
   */
  private TextWatcher view2131296548TextWatcher;

  private View view2131296548;

  private View view2131296330;

  /**
   * Every lookup here is required: if an id is missing from source, or the view has the wrong
   * type, binding throws with a message naming the field or method.
   */
  @UiThread
  public SendMessageDialogFragment_ViewBinding(final SendMessageDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // patientName gets no listener, so unbind only clears the field.
    target.patientName = Utils.findRequiredViewAsType(source, R.id.patient_name, "field 'patientName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.send_appointment_reminder, "field 'sendAppointmentReminder' and method 'sendAppointmentMsgClick'");
    target.sendAppointmentReminder = Utils.castView(view, R.id.send_appointment_reminder, "field 'sendAppointmentReminder'", TextView.class);
    view2131296710 = view;
    // The debouncing listener drops clicks that arrive too close together, so a double tap calls
    // sendAppointmentMsgClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendAppointmentMsgClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_business_info, "field 'sendBusinessInfo' and method 'sendBusinessMsgClick'");
    target.sendBusinessInfo = Utils.castView(view, R.id.send_business_info, "field 'sendBusinessInfo'", TextView.class);
    view2131296711 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendBusinessMsgClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_custom_msg, "field 'sendCustomMsg' and method 'sendCustomMsgClick'");
    target.sendCustomMsg = Utils.castView(view, R.id.send_custom_msg, "field 'sendCustomMsg'", TextView.class);
    view2131296713 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendCustomMsgClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.mobile_value, "field 'mobileNumber' and method 'setAllTextView'");
    target.mobileNumber = Utils.castView(view, R.id.mobile_value, "field 'mobileNumber'", EditText.class);
    view2131296548 = view;
    view2131296548TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.setAllTextView();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296548TextWatcher);
    // The cancel button has no field on the fragment; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onCancelClicked'");
    view2131296330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is nulled, so the clears below still reach
    // the fragment.
    SendMessageDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.patientName = null;
    target.sendAppointmentReminder = null;
    target.sendBusinessInfo = null;
    target.sendCustomMsg = null;
    target.mobileNumber = null;

    // Removing the listeners stops these views from holding listener objects that capture the
    // fragment.
    view2131296710.setOnClickListener(null);
    view2131296710 = null;
    view2131296711.setOnClickListener(null);
    view2131296711 = null;
    view2131296713.setOnClickListener(null);
    view2131296713 = null;
    ((TextView) view2131296548).removeTextChangedListener(view2131296548TextWatcher);
    view2131296548TextWatcher = null;
    view2131296548 = null;
    view2131296330.setOnClickListener(null);
    view2131296330 = null;
  }
}
