/*
 * Shows a dialog with one patient's name and message number and turns three text views into
 * WhatsApp links: an appointment reminder, branch details and a custom message. The patient
 * travels in the arguments bundle from newInstance to onCreate. onCreateView then binds the views
 * and fills them when a patient is present. Each edit of the number field rebuilds the three links
 * with the edited number. Tapping a link opens it through the link movement method, while the
 * click handlers only log analytics events.
 */
package com.mimevex.ts.app.drshah;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mimevex.ts.app.drshah.model.Patient;
import com.mimevex.ts.app.drshah.util.MessageBodyHelper;
import com.mimevex.ts.app.drshah.util.ShahSession;
import com.mimevex.ts.app.drshah.util.ShahUtils;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SendMessageDialogFragment extends DialogFragment {

    public static final String TAG = "SendMessageDialogFragment";

    /**
     * Bundle key for the serialized patient; the key is absent when newInstance receives null.
     */
    public static final String KEY_PATIENT_DETAIL = "KEY_PATIENT_DETAIL";

    @BindView(R.id.patient_name)
    TextView patientName;

    @BindView(R.id.mobile_value)
    EditText mobileNumber;

    @BindView(R.id.send_appointment_reminder)
    TextView sendAppointmentReminder;

    @BindView(R.id.send_business_info)
    TextView sendBusinessInfo;

    @BindView(R.id.send_custom_msg)
    TextView sendCustomMsg;

    private ShahSession session;

    private FirebaseAnalytics mFirebaseAnalytics;

    private Patient patient;

    private View mRootView;

    /**
     * The fragment framework re-creates fragments through a public no-argument constructor on
     * restore, so all input goes through the arguments bundle.
     */
    public SendMessageDialogFragment() {

    }

    /**
     * A null patient yields an empty bundle. The field then stays null, populatePage is skipped,
     * and setAllTextView does nothing, leaving the layout's default text.
     */
    public static SendMessageDialogFragment newInstance(@Nullable Patient patient) {
        SendMessageDialogFragment fragment = new SendMessageDialogFragment();
        Bundle bundle = new Bundle();

        if (patient != null) {
            bundle.putSerializable(KEY_PATIENT_DETAIL, patient);
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reading the patient in onCreate guarantees it is set before onCreateView decides whether
        // to populate the page.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey(KEY_PATIENT_DETAIL)) {
                patient = (Patient) arguments.getSerializable(KEY_PATIENT_DETAIL);
            }
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
        // The session is created here because populatePage and the URL builder both need it, and
        // both run after onCreate.
        session = new ShahSession(getContext());
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "PAGE:OPEN:Send_WhatsApp");

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mRootView = inflater.inflate(R.layout.dialog_send_message, container, false);

        // Binding must precede populatePage, which writes to the bound views. Binding also
        // registers the click and text-change handlers.
        ButterKnife.bind(this, mRootView);

        if (patient != null) {
            populatePage(patient);
        }

        return mRootView;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is set in onResume because the dialog's window exists by then. The dialog spans
        // the full width and wraps its content height.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @OnClick(R.id.btn_cancel)
    public void onCancelClicked() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "WHATSAPP_send_cancel");
        exitFlow();
    }

    /**
     * Dismisses only while visible. dismissAllowingStateLoss avoids the exception a plain dismiss
     * throws after the state has been saved.
     */
    public void exitFlow() {
        if (isVisible()) {
            dismissAllowingStateLoss();
        }
    }

    private void populatePage(Patient patient) {
        patientName.setText(patient.getfullName());
        // This setText fires the text-changed binding, so setAllTextView already runs here; the
        // explicit call below builds the links a second time.
        mobileNumber.setText(ShahUtils.getMobileNumberForMessage(session, patient.getMobile()));

        setAllTextView();

    }

    /**
     * Runs on every change to the number field and reads the current field text, so each link
     * targets whatever number is typed.
     */
    @OnTextChanged(R.id.mobile_value)
    public void setAllTextView() {

        if (patient != null) {

            String messagePrefix = MessageBodyHelper.getMessagePrefix(session, patient);
            String messagePostfix = MessageBodyHelper.getMessagePostFix(session, patient);

            String appointmentMsg = MessageBodyHelper.getAppointmentMsg(session, patient);
            setTextViewForWhatsApp(sendAppointmentReminder, "Appointment Reminder >", mobileNumber.getText().toString(), appointmentMsg);

            String businessMsg = MessageBodyHelper.getBusinessInfoMessage(session, patient);
            setTextViewForWhatsApp(sendBusinessInfo, "Branch Details >", mobileNumber.getText().toString(), businessMsg);

            // The custom message holds only the prefix and postfix separated by a blank line,
            // leaving the body for the user to write.
            String customMsg = messagePrefix + "\n\n" + messagePostfix;
            setTextViewForWhatsApp(sendCustomMsg, "Custom Message >", mobileNumber.getText().toString(), customMsg);
        }
    }

    @OnClick(R.id.send_appointment_reminder)
    public void sendAppointmentMsgClick() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "WHATSAPP_send_appointment_reminder");
    }

    @OnClick(R.id.send_business_info)
    public void sendBusinessMsgClick() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "WHATSAPP_send_business_info");
    }

    @OnClick(R.id.send_custom_msg)
    public void sendCustomMsgClick() {
        ShahUtils.analyticsUserAction(mFirebaseAnalytics, "WHATSAPP_send_custom_msg");
    }


    /**
     * The link is wrapped in an HTML anchor that Html.fromHtml turns into a clickable span.
     * LinkMovementMethod is what makes tapping the span open the URL.
     */
    private void setTextViewForWhatsApp(TextView textView, String name, String mobileNumber, String message) {
        String url = getWhatsAppURL(mobileNumber, message);
        String content = "<a href=\"" + url + "\">" + name + "</a>";
        textView.setText(Html.fromHtml(content));
        textView.setClickable(true);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * URLEncoder encodes form-style, so "Hi there\n" becomes "Hi+there%0A". The typed number is
     * normalised again through getMobileNumberForMessage before it goes into the phone parameter.
     */
    private String getWhatsAppURL(String mobileNumber, String message) {
        String encodedMessage = null;
        try {
            encodedMessage = URLEncoder.encode(message, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "https://api.whatsapp.com/send?phone=" + ShahUtils.getMobileNumberForMessage(session, mobileNumber) + "&text=" + encodedMessage;
    }

    /**
     * Any failure while showing the toast is printed and logged to Crashlytics instead of being
     * propagated to the caller.
     */
    private void showToast(String msg) {
        try {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(Log.INFO, TAG, "showToastFailed Ex " + ex.getMessage());
        }

    }

    /**
     * Same as showToast, but with the short display duration.
     */
    private void showToastShort(String msg) {

        try {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
            Crashlytics.log(Log.INFO, TAG, "showToastFailed Ex " + ex.getMessage());
        }

    }


}
