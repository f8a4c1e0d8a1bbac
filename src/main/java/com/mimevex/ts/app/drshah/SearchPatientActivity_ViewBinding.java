/*
 * Connects the views of a SearchPatientActivity layout to the activity's fields and sends their
 * click, long-click, text-change and item-selection events to the activity's handler methods. The
 * two-argument constructor finds every view, type-checks it and attaches listeners in one pass.
 * The one-argument form passes the window's decor view as the root to search. Each view that gets
 * a listener is also kept in a private field, so unbind can later detach exactly those listeners.
 * unbind may run only once per binding: it clears the activity's view fields, removes every
 * listener and drops the stored references.
 */
package com.mimevex.ts.app.drshah;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Implements Butter Knife's Unbinder so the activity can release its views and listeners through
 * one unbind call.
 */
public class SearchPatientActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; a null value means the binding was already
   * released.
   */
  private SearchPatientActivity target;

  private View view2131296771;

  /**
   * The watcher instance is stored because removeTextChangedListener only removes the exact object
   * that was added.
   */
  private TextWatcher view2131296771TextWatcher;

  /**
   * This field and the other view fields below it each hold a view that received a listener here.
   * They exist only so unbind can detach those listeners; views bound only to activity fields are
   * not stored.
   */
  private View view2131296639;

  private View view2131296645;

  private View view2131296434;

  private View view2131296715;

  private View view2131296803;

  private View view2131296736;

  private View view2131296473;

  private View view2131296472;

  private View view2131296474;

  private View view2131296475;

  private View view2131296331;

  private View view2131296287;

  private View view2131296335;

  private View view2131296336;

  /**
   * Searches the whole window's decor view, so the activity's content view must already be set;
   * otherwise the required lookups throw.
   */
  @UiThread
  public SearchPatientActivity_ViewBinding(SearchPatientActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Butter Knife's findRequiredView throws IllegalStateException when an id is missing from
   * source, and castView throws when the view has the wrong type. The quoted description strings
   * only feed those error messages.
   */
  @UiThread
  public SearchPatientActivity_ViewBinding(final SearchPatientActivity target, View source) {
    this.target = target;

    // Reused as scratch for each view that needs both a field and a listener, so the same object
    // is both assigned to the field and wired.
    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.text_current_search, "field 'mCurrentSearchTxt' and method 'textUpdateSearch'");
    target.mCurrentSearchTxt = Utils.castView(view, R.id.text_current_search, "field 'mCurrentSearchTxt'", EditText.class);
    view2131296771 = view;
    // Only onTextChanged forwards, so textUpdateSearch runs on every change to the text, including
    // changes made by setText in code.
    view2131296771TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.textUpdateSearch();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296771TextWatcher);
    target.mPatientsRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_patients, "field 'mPatientsRecycler'", RecyclerView.class);
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.view_empty, "field 'mEmptyView'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.radio_option_appointments, "field 'radioOptionAppointments', method 'appointmentFilterClicked', and method 'appointmentFilterLongClicked'");
    target.radioOptionAppointments = Utils.castView(view, R.id.radio_option_appointments, "field 'radioOptionAppointments'", RadioButton.class);
    view2131296639 = view;
    // Butter Knife's debouncing listener ignores a click that arrives while a previous debounced
    // click, on this or any other bound view, is still within the same main-thread frame.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.appointmentFilterClicked();
      }
    });
    // The handler's boolean is returned as is: true consumes the long press, while false lets
    // Android also deliver a normal click when the finger lifts.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.appointmentFilterLongClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_option_payments, "field 'radioOptionPayments', method 'paymentFilterClicked', and method 'paymentFilterLongClicked'");
    target.radioOptionPayments = Utils.castView(view, R.id.radio_option_payments, "field 'radioOptionPayments'", RadioButton.class);
    view2131296645 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.paymentFilterClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.paymentFilterLongClicked();
      }
    });
    // The spinner gets an item-selected listener instead of a click listener; it is stored like
    // the others so unbind can remove it.
    view = Utils.findRequiredView(source, R.id.filter_spinner, "field 'filterSpinner' and method 'spinnerSearchOptionItemSelected'");
    target.filterSpinner = Utils.castView(view, R.id.filter_spinner, "field 'filterSpinner'", Spinner.class);
    view2131296434 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        // castParam checks that the reporting AdapterView is a Spinner before passing it on. Only
        // the position p2 is forwarded, and the row view and row id are dropped.
        target.spinnerSearchOptionItemSelected(Utils.castParam(p0, "onItemSelected", 0, "spinnerSearchOptionItemSelected", 0, Spinner.class), p2);
      }

      // Clearing the selection is ignored, so the activity only hears about actual item
      // selections.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    // These views get no listeners, so they are only assigned to activity fields and not kept
    // here.
    target.filterBarDateCardView = Utils.findRequiredViewAsType(source, R.id.filter_bar_date_card_view, "field 'filterBarDateCardView'", CardView.class);
    target.filterBarCardView = Utils.findRequiredViewAsType(source, R.id.filter_bar_card_view, "field 'filterBarCardView'", CardView.class);
    target.searchEndDateTxt = Utils.findRequiredViewAsType(source, R.id.search_end_date_txt, "field 'searchEndDateTxt'", EditText.class);
    target.searchStartDateTxt = Utils.findRequiredViewAsType(source, R.id.search_start_date_txt, "field 'searchStartDateTxt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.send_sms_btn, "field 'sendSmsBtn' and method 'sendSMS'");
    target.sendSmsBtn = Utils.castView(view, R.id.send_sms_btn, "field 'sendSmsBtn'", ImageView.class);
    view2131296715 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendSMS();
      }
    });
    view = Utils.findRequiredView(source, R.id.update_sms_text_btn, "field 'updateSmsTextBtn' and method 'updateSMSTextBody'");
    target.updateSmsTextBtn = Utils.castView(view, R.id.update_sms_text_btn, "field 'updateSmsTextBtn'", Button.class);
    view2131296803 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateSMSTextBody();
      }
    });
    // Same pattern as the search filter spinner, with the selection forwarded to
    // spinnerSmsTypeItemSelected.
    view = Utils.findRequiredView(source, R.id.sms_type_spinner, "field 'smsTypeSpinner' and method 'spinnerSmsTypeItemSelected'");
    target.smsTypeSpinner = Utils.castView(view, R.id.sms_type_spinner, "field 'smsTypeSpinner'", Spinner.class);
    view2131296736 = view;
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.spinnerSmsTypeItemSelected(Utils.castParam(p0, "onItemSelected", 0, "spinnerSmsTypeItemSelected", 0, Spinner.class), p2);
      }

      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    target.smsOptionContainer = Utils.findRequiredViewAsType(source, R.id.sms_option_container, "field 'smsOptionContainer'", LinearLayout.class);
    target.searchOptionContainer = Utils.findRequiredViewAsType(source, R.id.search_option_container, "field 'searchOptionContainer'", LinearLayout.class);
    // Views bound only to methods never reach an activity field; the private field is their only
    // reference, used solely by unbind.
    view = Utils.findRequiredView(source, R.id.img_add_new_lbl, "method 'addNewPatientLbl'");
    view2131296473 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewPatientLbl();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_add_new_btn, "method 'addNewPatientBtn'");
    view2131296472 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewPatientBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_help_btn, "method 'showHelpBtn'");
    view2131296474 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelpBtn();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_help_lbl, "method 'showHelpLbl'");
    view2131296475 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showHelpLbl();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_clear_filter, "method 'onClearSearchClickedEvent'");
    view2131296331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearSearchClickedEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_floating_btn, "method 'onAddFloatingBtnClicked'");
    view2131296287 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddFloatingBtnClicked();
      }
    });
    // The text filter button and the date filter button below each take both a debounced click and
    // a long click, so unbind must clear both listeners for each.
    view = Utils.findRequiredView(source, R.id.button_filter, "method 'onSearchClickForText' and method 'onSearchLongClickForText'");
    view2131296335 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClickForText();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onSearchLongClickForText();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_filter_date, "method 'onSearchClickForDate' and method 'onSearchLongClickForDate'");
    view2131296336 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClickForDate();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onSearchLongClickForDate();
      }
    });
  }

  /**
   * Must be called on the same thread that owns the views, typically when the activity is
   * destroyed.
   */
  @Override
  @CallSuper
  public void unbind() {
    SearchPatientActivity target = this.target;
    // Reading and then nulling the target at the start makes a second call throw instead of
    // clearing the listeners twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these fields leaves the activity with no references to the views; any code that
    // reads them after unbind gets null.
    target.mToolbar = null;
    target.mCurrentSearchTxt = null;
    target.mPatientsRecycler = null;
    target.mEmptyView = null;
    target.radioOptionAppointments = null;
    target.radioOptionPayments = null;
    target.filterSpinner = null;
    target.filterBarDateCardView = null;
    target.filterBarCardView = null;
    target.searchEndDateTxt = null;
    target.searchStartDateTxt = null;
    target.sendSmsBtn = null;
    target.updateSmsTextBtn = null;
    target.smsTypeSpinner = null;
    target.smsOptionContainer = null;
    target.searchOptionContainer = null;

    ((TextView) view2131296771).removeTextChangedListener(view2131296771TextWatcher);
    view2131296771TextWatcher = null;
    view2131296771 = null;
    // The anonymous listeners capture the activity through the final target parameter. Detaching
    // them means the views no longer keep the activity reachable.
    view2131296639.setOnClickListener(null);
    view2131296639.setOnLongClickListener(null);
    view2131296639 = null;
    view2131296645.setOnClickListener(null);
    view2131296645.setOnLongClickListener(null);
    view2131296645 = null;
    ((AdapterView<?>) view2131296434).setOnItemSelectedListener(null);
    view2131296434 = null;
    view2131296715.setOnClickListener(null);
    view2131296715 = null;
    view2131296803.setOnClickListener(null);
    view2131296803 = null;
    ((AdapterView<?>) view2131296736).setOnItemSelectedListener(null);
    view2131296736 = null;
    view2131296473.setOnClickListener(null);
    view2131296473 = null;
    view2131296472.setOnClickListener(null);
    view2131296472 = null;
    view2131296474.setOnClickListener(null);
    view2131296474 = null;
    view2131296475.setOnClickListener(null);
    view2131296475 = null;
    view2131296331.setOnClickListener(null);
    view2131296331 = null;
    view2131296287.setOnClickListener(null);
    view2131296287 = null;
    view2131296335.setOnClickListener(null);
    view2131296335.setOnLongClickListener(null);
    view2131296335 = null;
    view2131296336.setOnClickListener(null);
    view2131296336.setOnLongClickListener(null);
    view2131296336 = null;
  }
}
