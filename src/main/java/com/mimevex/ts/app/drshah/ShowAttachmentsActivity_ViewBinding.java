/*
 * Connects ShowAttachmentsActivity to its layout. The constructor finds the five containers and
 * the show-all link in the source view, then attaches debounced click listeners for show-all, the
 * add-attachment link, the floating add button and cancel. Each view with a listener is also kept
 * here. unbind undoes this once, clearing the activity's fields and detaching every listener it
 * set.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShowAttachmentsActivity_ViewBinding implements Unbinder {
  private ShowAttachmentsActivity target;

  private View view2131296721;

  private View view2131296289;

  private View view2131296287;

  private View view2131296330;

  /**
   * Binds against the activity's window decor view, so the content layout must already be set; the
   * activity calls bind right after setContentView.
   */
  @UiThread
  public ShowAttachmentsActivity_ViewBinding(ShowAttachmentsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ShowAttachmentsActivity_ViewBinding(final ShowAttachmentsActivity target, View source) {
    this.target = target;

    View view;
    // Every required lookup throws, naming the field, if its id is missing from source or the view
    // has a different type.
    target.loadingPanel = Utils.findRequiredViewAsType(source, R.id.loading_panel, "field 'loadingPanel'", LinearLayout.class);
    target.contentContainer = Utils.findRequiredViewAsType(source, R.id.content_container, "field 'contentContainer'", LinearLayout.class);
    target.attachmentListContainer = Utils.findRequiredViewAsType(source, R.id.attachment_list_container, "field 'attachmentListContainer'", LinearLayout.class);
    target.patientFilterContainer = Utils.findRequiredViewAsType(source, R.id.patient_filter_container, "field 'patientFilterContainer'", LinearLayout.class);
    target.medicalRecordFilterContainer = Utils.findRequiredViewAsType(source, R.id.medical_record_filter_container, "field 'medicalRecordFilterContainer'", LinearLayout.class);
    // show_all_link is both a field and a click target, so one view is cast into the field and
    // also given a listener.
    view = Utils.findRequiredView(source, R.id.show_all_link, "field 'showAllLink' and method 'ShowAllClicked'");
    target.showAllLink = Utils.castView(view, R.id.show_all_link, "field 'showAllLink'", TextView.class);
    view2131296721 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ShowAllClicked();
      }
    });
    // The link and the floating button call different handlers, but both lead to the same
    // permission check.
    view = Utils.findRequiredView(source, R.id.add_new_attachment_link, "method 'requestAttachmentLink'");
    view2131296289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestAttachmentLink();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_floating_btn, "method 'requestAttachmentBtn'");
    view2131296287 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.requestAttachmentBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "method 'cancelClicked'");
    view2131296330 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before the field is nulled, so the clears below still reach
    // the activity.
    ShowAttachmentsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingPanel = null;
    target.contentContainer = null;
    target.attachmentListContainer = null;
    target.patientFilterContainer = null;
    target.medicalRecordFilterContainer = null;
    target.showAllLink = null;

    // Detaching the listeners stops these views from holding objects that capture the activity.
    view2131296721.setOnClickListener(null);
    view2131296721 = null;
    view2131296289.setOnClickListener(null);
    view2131296289 = null;
    view2131296287.setOnClickListener(null);
    view2131296287 = null;
    view2131296330.setOnClickListener(null);
    view2131296330 = null;
  }
}
