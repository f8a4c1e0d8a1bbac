/*
 * Wires the views of one payment-record row into a PatientPaymentAdapter.ViewHolder, and later
 * clears them again. The constructor looks up each view by id in the inflated row and stores it in
 * the holder's matching field. It also attaches a debounced click listener to the history toggle
 * button, which calls the holder's onMoreToggleClicked. unbind reverses this: it nulls every field
 * the constructor set and detaches that listener. The constructor must run before the holder
 * touches any widget, and unbind may succeed only once per binding.
 */
package com.mimevex.ts.app.drshah.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mimevex.ts.app.drshah.R;

public class PatientPaymentAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder whose fields are filled. unbind sets it to null so that a second unbind call can be
   * detected.
   */
  private PatientPaymentAdapter.ViewHolder target;

  /**
   * Kept apart from the holder's field so that unbind can still detach the click listener after
   * the holder's references are cleared.
   */
  private View moreToggleView;

  @UiThread
  public PatientPaymentAdapter$ViewHolder_ViewBinding(final PatientPaymentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    target.visitDateValue = Utils.findRequiredViewAsType(source, R.id.visit_date_value, "field 'visitDateValue'", TextView.class);
    target.paymentHistoryContainer = Utils.findRequiredViewAsType(source, R.id.payment_history_container, "field 'paymentHistoryContainer'", LinearLayout.class);
    // The toggle view is fetched untyped first because it serves both as a holder field and as the
    // click source. The typed cast follows on the next line.
    view = Utils.findRequiredView(source, R.id.toggle_pay_history_btn, "field 'togglePayHistoryBtn' and method 'onMoreToggleClicked'");
    target.togglePayHistoryBtn = Utils.castView(view, R.id.toggle_pay_history_btn, "field 'togglePayHistoryBtn'", Button.class);
    moreToggleView = view;
    // A debounced listener, so rapid repeated taps on the toggle do not each reach
    // onMoreToggleClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreToggleClicked();
      }
    });
    target.payVisitBtn = Utils.findRequiredViewAsType(source, R.id.pay_visit_btn, "field 'payVisitBtn'", Button.class);
    target.medicineValue = Utils.findRequiredViewAsType(source, R.id.medicine_value, "field 'medicineValue'", TextView.class);
    target.feesAmountValue = Utils.findRequiredViewAsType(source, R.id.fees_amount_value, "field 'feesAmountValue'", TextView.class);
    target.feesPendingLabel = Utils.findRequiredViewAsType(source, R.id.fees_pending_label, "field 'feesPendingLabel'", TextView.class);
    target.feesPendingValue = Utils.findRequiredViewAsType(source, R.id.fees_pending_value, "field 'feesPendingValue'", TextView.class);
    target.dataTableLayout = Utils.findRequiredViewAsType(source, R.id.payment_history_table, "field 'dataTableLayout'", TableLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatientPaymentAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of silently nulling an already cleared holder.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.visitDateValue = null;
    target.paymentHistoryContainer = null;
    target.togglePayHistoryBtn = null;
    target.payVisitBtn = null;
    target.medicineValue = null;
    target.feesAmountValue = null;
    target.feesPendingLabel = null;
    target.feesPendingValue = null;
    target.dataTableLayout = null;

    // Removing the listener drops the reference from the button back to the holder, which the
    // listener's closure captured.
    moreToggleView.setOnClickListener(null);
    moreToggleView = null;
  }
}
