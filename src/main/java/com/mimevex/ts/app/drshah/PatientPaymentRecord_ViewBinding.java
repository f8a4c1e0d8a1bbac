package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the views of a PatientPaymentRecord to its fields; unbind() undoes it.
 */
public class PatientPaymentRecord_ViewBinding implements Unbinder {
  private PatientPaymentRecord target;

  @UiThread
  public PatientPaymentRecord_ViewBinding(PatientPaymentRecord target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.view_empty, "field 'mEmptyView'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PatientPaymentRecord target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
  }
}
