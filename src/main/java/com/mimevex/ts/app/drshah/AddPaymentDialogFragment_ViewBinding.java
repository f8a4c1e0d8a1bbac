/*
 * Connects the add-payment dialog fragment to its inflated layout through ButterKnife. The
 * constructor looks up each required view by id and stores it in the fragment's fields. It also
 * hooks the amount field's text changes and the write-off, cancel and save clicks to the
 * fragment's handler methods. The views that carry listeners are kept here as well, so unbind can
 * detach those listeners later. The constructor needs the inflated layout, and unbind may run only
 * once per binding; a second call throws.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddPaymentDialogFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private AddPaymentDialogFragment target;

  /**
   * Views holding listeners are kept separately because unbind clears the fragment's fields first
   * and still needs these references to remove the listeners.
   */
  private View payingAmtView;
  private TextWatcher payingAmtTextWatcher;
  private View writeOffView;
  private View cancelView;
  private View saveView;

  @UiThread
  public AddPaymentDialogFragment_ViewBinding(final AddPaymentDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout, and the description string
    // names the field and method in that error; castView likewise fails when the view is not an
    // EditText.
    view = Utils.findRequiredView(source, R.id.paying_amt_value, "field 'payingAmtValue' and method 'onAmtTyped'");
    target.payingAmtValue = Utils.castView(view, R.id.paying_amt_value, "field 'payingAmtValue'", EditText.class);
    payingAmtView = view;
    // onTextChanged fires on every edit, including each keystroke and any programmatic setText, so
    // onAmtTyped runs once per change; the other two callbacks do nothing.
    payingAmtTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onAmtTyped();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(payingAmtTextWatcher);
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", EditText.class);
    target.feesAmountValue = Utils.findRequiredViewAsType(source, R.id.fees_amount_value, "field 'feesAmountValue'", TextView.class);
    target.feesPendingValue = Utils.findRequiredViewAsType(source, R.id.fees_pending_value, "field 'feesPendingValue'", TextView.class);
    target.finalBalAmountValue = Utils.findRequiredViewAsType(source, R.id.final_bal_amount_value, "field 'finalBalAmountValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.write_off_chkbox, "field 'writeOffChkbox' and method 'onWriteOffClicked'");
    target.writeOffChkbox = Utils.castView(view, R.id.write_off_chkbox, "field 'writeOffChkbox'", CheckBox.class);
    writeOffView = view;
    // DebouncingOnClickListener drops a rapid repeat click, so a quick double tap calls
    // onWriteOffClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onWriteOffClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "field 'buttonCancel' and method 'onCancelClicked'");
    target.buttonCancel = Utils.castView(view, R.id.button_cancel, "field 'buttonCancel'", Button.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_save, "field 'buttonSave' and method 'onSaveClicked'");
    target.buttonSave = Utils.castView(view, R.id.button_save, "field 'buttonSave'", Button.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClicked();
      }
    });
    target.formContainer = Utils.findRequiredViewAsType(source, R.id.user_form, "field 'formContainer'", LinearLayout.class);
    target.loadingSpinnerContainer = Utils.findRequiredViewAsType(source, R.id.loadingPanel, "field 'loadingSpinnerContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddPaymentDialogFragment target = this.target;
    // Guards against unbinding twice, since the listener fields below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field so the fragment holds no views after unbinding, then detaches the
    // text watcher and click listeners so the views no longer call into it.
    target.payingAmtValue = null;
    target.notes = null;
    target.feesAmountValue = null;
    target.feesPendingValue = null;
    target.finalBalAmountValue = null;
    target.writeOffChkbox = null;
    target.buttonCancel = null;
    target.buttonSave = null;
    target.formContainer = null;
    target.loadingSpinnerContainer = null;

    ((TextView) payingAmtView).removeTextChangedListener(payingAmtTextWatcher);
    payingAmtTextWatcher = null;
    payingAmtView = null;
    writeOffView.setOnClickListener(null);
    writeOffView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    saveView.setOnClickListener(null);
    saveView = null;
  }
}
