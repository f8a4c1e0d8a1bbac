/*
 * Connects an AboutDialogFragment to views in its layout. The constructor fills the version text
 * field and makes the close button call closeDialog. unbind undoes both and may run only once.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AboutDialogFragment_ViewBinding implements Unbinder {
  private AboutDialogFragment target;

  private View view7f090064;

  @UiThread
  public AboutDialogFragment_ViewBinding(final AboutDialogFragment target, View source) {
    this.target = target;

    View view;
    target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
    view = Utils.findRequiredView(source, R.id.close_btn, "method 'closeDialog'");
    view7f090064 = view;
    // DebouncingOnClickListener drops taps that arrive in quick succession, so one fast double tap
    // does not call closeDialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDialog();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutDialogFragment target = this.target;
    // A second unbind finds target already null and throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.version = null;

    // Clearing the listener stops the close button holding the anonymous listener, which captured
    // the fragment.
    view7f090064.setOnClickListener(null);
    view7f090064 = null;
  }
}
