/*
 * Binds PatientDetailActivity's floating button to its field and its click handler, and undoes
 * both in unbind. The constructor finds the view once and casts it to FloatingActionButton for the
 * field. The same view gets a debounced listener that calls onFloatingBtnClicked. The view is kept
 * in a field so unbind can detach that listener, and a second unbind throws.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PatientDetailActivity_ViewBinding implements Unbinder {
  private PatientDetailActivity target;

  private View view2131296287;

  @UiThread
  public PatientDetailActivity_ViewBinding(PatientDetailActivity target) {
    // The one-argument form searches the window's decor view, so the content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PatientDetailActivity_ViewBinding(final PatientDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.add_floating_btn, "field 'floatingActionButton' and method 'onFloatingBtnClicked'");
    // The cast throws an exception naming the field if the view at this id is not a
    // FloatingActionButton.
    target.floatingActionButton = Utils.castView(view, R.id.add_floating_btn, "field 'floatingActionButton'", FloatingActionButton.class);
    view2131296287 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFloatingBtnClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PatientDetailActivity target = this.target;
    // Nulling target right after the check makes any repeated unbind fail at once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.floatingActionButton = null;

    // Detaching the listener releases the activity captured by the anonymous class.
    view2131296287.setOnClickListener(null);
    view2131296287 = null;
  }
}
