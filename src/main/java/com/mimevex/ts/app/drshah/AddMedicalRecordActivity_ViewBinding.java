/*
 * Binds the views of AddMedicalRecordActivity's layout into the activity's fields and wires four
 * clickable views to its handler methods, then undoes all of it in unbind. The one-argument
 * constructor uses the whole window as the search root and passes it to the two-argument
 * constructor, which does the lookups and listener setup. Each lookup is required, so a missing id
 * or a view of the wrong class stops binding with an error. The clickable views are kept in fields
 * so that unbind can detach their listeners. Bindings can be cleared once, and a second unbind
 * throws.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class AddMedicalRecordActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null afterwards marks the bindings as cleared.
     */
    private AddMedicalRecordActivity target;

    /**
     * Clickable views are kept only so unbind can remove their listeners; they are not written
     * into the activity.
     */
    private View showPrevAttachmentsBtnView;

    private View actionSaveView;

    private View actionCancelView;

    private View attachment1IcoView;

    @UiThread
    public AddMedicalRecordActivity_ViewBinding(AddMedicalRecordActivity target) {
        // The decor view is the root of the whole window, so an id anywhere in the activity's
        // content is found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddMedicalRecordActivity_ViewBinding(final AddMedicalRecordActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails with an error that quotes the description string if the id
        // is absent or the view cannot be cast to the given class.
        target.patientFeelGoodRating = Utils.findRequiredViewAsType(source, R.id.patient_feel_good_rating, "field 'patientFeelGoodRating'", MaterialRatingBar.class);
        target.addMedicalRecordToolbar = Utils.findRequiredViewAsType(source, R.id.add_medical_record_toolbar, "field 'addMedicalRecordToolbar'", Toolbar.class);
        target.visitDtValue = Utils.findRequiredViewAsType(source, R.id.visit_dt_value, "field 'visitDtValue'", EditText.class);
        target.improvementValue = Utils.findRequiredViewAsType(source, R.id.improvement_value, "field 'improvementValue'", EditText.class);
        target.medicineValue = Utils.findRequiredViewAsType(source, R.id.medicine_value, "field 'medicineValue'", EditText.class);
        target.diagnosysValue = Utils.findRequiredViewAsType(source, R.id.diagnosys_value, "field 'diagnosysValue'", EditText.class);
        target.nextVisitValue = Utils.findRequiredViewAsType(source, R.id.nextVisit_value, "field 'nextVisitValue'", EditText.class);
        target.notesValue = Utils.findRequiredViewAsType(source, R.id.notes_value, "field 'notesValue'", EditText.class);
        target.formContainer = Utils.findRequiredViewAsType(source, R.id.medical_record_form, "field 'formContainer'", LinearLayout.class);
        target.loadingSpinnerContainer = Utils.findRequiredViewAsType(source, R.id.loadingPanel, "field 'loadingSpinnerContainer'", LinearLayout.class);
        target.dietPlanValue = Utils.findRequiredViewAsType(source, R.id.diet_plan_value, "field 'dietPlanValue'", EditText.class);
        target.attachmentListContainer = Utils.findRequiredViewAsType(source, R.id.attachment_list_container, "field 'attachmentListContainer'", LinearLayout.class);
        target.prevAttachmentsContainer = Utils.findRequiredViewAsType(source, R.id.prev_attachments_container, "field 'prevAttachmentsContainer'", LinearLayout.class);
        target.branchSpinner = Utils.findRequiredViewAsType(source, R.id.branch_spinner, "field 'branchSpinner'", Spinner.class);
        target.feesValue = Utils.findRequiredViewAsType(source, R.id.fees_value, "field 'feesValue'", EditText.class);
        // The single local view is reused for each clickable view, so each one is stored in its
        // field before the next lookup replaces it.
        view = Utils.findRequiredView(source, R.id.show_prev_attachments_btn, "method 'showPrevAttachments'");
        showPrevAttachmentsBtnView = view;
        // DebouncingOnClickListener ignores clicks that arrive before its posted reset runs, so a
        // fast double tap triggers the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showPrevAttachments();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_save, "method 'onSaveBtnClicked'");
        actionSaveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.action_cancel, "method 'onCancelBtnClicked'");
        actionCancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelBtnClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.attachment_1_ico, "method 'attachment_1_icoOnClick'");
        attachment1IcoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.attachment_1_icoOnClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        AddMedicalRecordActivity target = this.target;
        // Throws on a second call, so each binding is cleared at most once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so a later unbind sees null and throws instead of nulling fields again.
        this.target = null;

        target.patientFeelGoodRating = null;
        target.addMedicalRecordToolbar = null;
        target.visitDtValue = null;
        target.improvementValue = null;
        target.medicineValue = null;
        target.diagnosysValue = null;
        target.nextVisitValue = null;
        target.notesValue = null;
        target.formContainer = null;
        target.loadingSpinnerContainer = null;
        target.dietPlanValue = null;
        target.attachmentListContainer = null;
        target.prevAttachmentsContainer = null;
        target.branchSpinner = null;
        target.feesValue = null;

        // Removing each listener drops the anonymous class that captures the activity, then the
        // stored view is released.
        showPrevAttachmentsBtnView.setOnClickListener(null);
        showPrevAttachmentsBtnView = null;
        actionSaveView.setOnClickListener(null);
        actionSaveView = null;
        actionCancelView.setOnClickListener(null);
        actionCancelView = null;
        attachment1IcoView.setOnClickListener(null);
        attachment1IcoView = null;
    }
}
