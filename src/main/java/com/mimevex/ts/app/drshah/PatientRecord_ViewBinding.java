/*
 * Connects a PatientRecord to its inflated layout. The constructor finds the empty-state view and
 * the sort link by id, assigns them to the fragment, and attaches debounced click listeners that
 * call doSort and the add and help handlers. unbind clears those two fields and detaches all five
 * listeners, after which the binding cannot be used again.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PatientRecord_ViewBinding implements Unbinder {
  private PatientRecord target;

  private View sortRecordClickView;

  private View addNewLabelClickView;

  private View addNewButtonClickView;

  private View helpButtonClickView;

  private View helpLabelClickView;

  /**
   * Any missing id or wrong view type throws here, with the quoted field or method named in the
   * message.
   */
  @UiThread
  public PatientRecord_ViewBinding(final PatientRecord target, View source) {
    this.target = target;

    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.view_empty, "field 'mEmptyView'", ViewGroup.class);
    View view;
    view = Utils.findRequiredView(source, R.id.sort_record_link, "field 'sortRecordLink' and method 'doSort'");
    target.sortRecordLink = Utils.castView(view, R.id.sort_record_link, "field 'sortRecordLink'", TextView.class);
    sortRecordClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.doSort();
      }
    });
    // The add and help controls are bound for clicks only, so the listener views kept in this
    // object are the only references unbind can use to detach them.
    view = Utils.findRequiredView(source, R.id.img_add_new_lbl, "method 'addNewPatientLbl'");
    addNewLabelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewPatientLbl();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_add_new_btn, "method 'addNewPatientBtn'");
    addNewButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewPatientBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_help_btn, "method 'showHelpBtn'");
    helpButtonClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelpBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_help_lbl, "method 'showHelpLbl'");
    helpLabelClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelpLbl();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PatientRecord target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEmptyView = null;
    target.sortRecordLink = null;

    // Each anonymous listener holds the fragment, so detaching them stops the views from keeping
    // it reachable.
    sortRecordClickView.setOnClickListener(null);
    sortRecordClickView = null;
    addNewLabelClickView.setOnClickListener(null);
    addNewLabelClickView = null;
    addNewButtonClickView.setOnClickListener(null);
    addNewButtonClickView = null;
    helpButtonClickView.setOnClickListener(null);
    helpButtonClickView = null;
    helpLabelClickView.setOnClickListener(null);
    helpLabelClickView = null;
  }
}
