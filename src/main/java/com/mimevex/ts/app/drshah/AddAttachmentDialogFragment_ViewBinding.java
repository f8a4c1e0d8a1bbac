/*
 * Connects AddAttachmentDialogFragment to its inflated dialog layout, which onCreateView passes in
 * through ButterKnife.bind. The constructor fills the fragment's view fields and routes taps on
 * save, cancel, camera and browse to the fragment's handlers. unbind nulls those fields and
 * detaches the four listeners, and a second call throws. Each id must exist in source, or the
 * required-view lookups fail during binding.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AddAttachmentDialogFragment_ViewBinding implements Unbinder {
  private AddAttachmentDialogFragment target;

  private View view7f090053;

  private View view7f09004a;

  private View view7f090056;

  private View view7f090042;

  @UiThread
  public AddAttachmentDialogFragment_ViewBinding(final AddAttachmentDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.attachmentImageView = Utils.findRequiredViewAsType(source, R.id.attachment_image_view, "field 'attachmentImageView'", ImageView.class);
    target.loadingPanel = Utils.findRequiredViewAsType(source, R.id.loading_image_panel, "field 'loadingPanel'", LinearLayout.class);
    target.loadingPercentTxt = Utils.findRequiredViewAsType(source, R.id.loading_percent, "field 'loadingPercentTxt'", TextView.class);
    target.imageContainer = Utils.findRequiredViewAsType(source, R.id.image_container, "field 'imageContainer'", RelativeLayout.class);
    // The save button is both a field and a click target, so it is looked up once and then cast
    // for the field.
    view = Utils.findRequiredView(source, R.id.button_save, "field 'buttonSave' and method 'onSaveClicked'");
    target.buttonSave = Utils.castView(view, R.id.button_save, "field 'buttonSave'", Button.class);
    // Each clickable view is kept in its own field so that unbind can remove its listener later.
    view7f090053 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onSaveClicked writes to the database only after a photo URL and a non-blank caption are
        // present.
        target.onSaveClicked();
      }
    });
    target.imageCaption = Utils.findRequiredViewAsType(source, R.id.image_caption, "field 'imageCaption'", EditText.class);
    target.formContainer = Utils.findRequiredViewAsType(source, R.id.user_form, "field 'formContainer'", LinearLayout.class);
    target.loadingSpinnerContainer = Utils.findRequiredViewAsType(source, R.id.loading_panel, "field 'loadingSpinnerContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onCancelClicked'");
    view7f09004a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onCancelClicked reports the abort to the listener with the request id and then dismisses
        // the dialog.
        target.onCancelClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_ico, "method 'onCameraIconClick'");
    view7f090056 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCameraIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.browse_ico, "method 'onBrowseIconClick'");
    view7f090042 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBrowseIconClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddAttachmentDialogFragment target = this.target;
    // Guards against unbinding twice, because target is set to null below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are null, any fragment code that still reaches a view field would get a
    // NullPointerException.
    target.attachmentImageView = null;
    target.loadingPanel = null;
    target.loadingPercentTxt = null;
    target.imageContainer = null;
    target.buttonSave = null;
    target.imageCaption = null;
    target.formContainer = null;
    target.loadingSpinnerContainer = null;

    // Removing each listener drops the hold it keeps on the fragment through the captured target.
    view7f090053.setOnClickListener(null);
    view7f090053 = null;
    view7f09004a.setOnClickListener(null);
    view7f09004a = null;
    view7f090056.setOnClickListener(null);
    view7f090056 = null;
    view7f090042.setOnClickListener(null);
    view7f090042 = null;
  }
}
