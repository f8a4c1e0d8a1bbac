/*
 * Builds the text of messages to patients by taking template strings saved as config props in
 * ShahSession and replacing {{...}} placeholders with a Patient's fields. The static getters each
 * read one named prop and pass it through interpolateTemplate, the single place where substitution
 * happens. An instance instead holds one template, chosen by the type given to the constructor and
 * replaceable through an edit dialog. getFinalMessage interpolates whatever template is current at
 * the time of the call. Because the dialog writes back only when OK is tapped, a caller reading
 * the template before then still sees the previous value.
 */
package com.mimevex.ts.app.drshah.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mimevex.ts.app.drshah.model.Patient;

public class MessageBodyHelper {
    private Context context;
    private String messageTemplate = "";
    String type;
    ShahSession session;

    public static String getMessagePrefix(ShahSession session, Patient p) {
        return interpolateTemplate(getMessagePrefixTemplate(session), p);
    }

    public static String getMessagePrefixTemplate(ShahSession session) {
        return getTemplateFromConfigProp(session, ShahConstants.CONFIG_PROP_MESSAGE_PREFIX_TEMPLATE);
    }

    public static String getMessagePostFixTemplate(ShahSession session) {
        return getTemplateFromConfigProp(session, ShahConstants.CONFIG_PROP_MESSAGE_POSTFIX_TEMPLATE);
    }

    public static String getMessagePostFix(ShahSession session, Patient p) {
        return interpolateTemplate(getMessagePostFixTemplate(session), p);
    }

    /**
     * A null session yields "" rather than failing; otherwise the prop comes from ShahSession,
     * which itself returns "" for a prop never set, so callers get an empty template in either
     * case.
     */
    public static String getTemplateFromConfigProp(ShahSession session, String configProp) {
        if (session == null) {
            return "";
        } else {
            return session.getConfigProp(configProp);
        }
    }

    public static String getInterpolatedMsgFromConfigProp(ShahSession session, String configProp, Patient p) {
        String template = getTemplateFromConfigProp(session, configProp);
        return interpolateTemplate(template, p);
    }

    public static String getAppointmentTemplate(ShahSession session) {
        return getTemplateFromConfigProp(session, ShahConstants.CONFIG_PROP_MESSAGE_APPOINTMENT_TEMPLATE);
    }

    /**
     * Business info goes through the generic fetch-and-interpolate helper, so it follows the same
     * empty-template rules as the other getters.
     */
    public static String getBusinessInfoMessage(ShahSession session, Patient p) {
        return getInterpolatedMsgFromConfigProp(session, ShahConstants.CONFIG_PROP_MESSAGE_BUSINESS_INFO_TEMPLATE, p);
    }

    public static String interpolateTemplate(String template, Patient p) {
        // Each placeholder is swapped by a literal, case-sensitive String.replace that replaces
        // every occurrence, which is why several spellings map to the same field. Names go through
        // ShahUtils.capitalize and dates through ShahUtils.formatForUserDisplay. For example,
        // "Dear {{title}} {{lname}}" with title "mr" and last name "shah" becomes "Dear " followed
        // by the capitalize results for "mr" and "shah". The template must be non-null.
        String message = template.replace(TITLE_PLACE_HOLDER1, ShahUtils.capitalize(p.getTittle()));
        message = message.replace(FIRST_NAME_PLACE_HOLDER1, ShahUtils.capitalize(p.getfName()));
        message = message.replace(FIRST_NAME_PLACE_HOLDER2, ShahUtils.capitalize(p.getfName()));
        message = message.replace(FIRST_NAME_PLACE_HOLDER3, ShahUtils.capitalize(p.getfName()));
        message = message.replace(MIDDLE_NAME_PLACE_HOLDER1, ShahUtils.capitalize(p.getmName()));
        message = message.replace(MIDDLE_NAME_PLACE_HOLDER3, ShahUtils.capitalize(p.getmName()));
        message = message.replace(MIDDLE_NAME_PLACE_HOLDER2, ShahUtils.capitalize(p.getmName()));
        message = message.replace(LAST_NAME_PLACE_HOLDER1, ShahUtils.capitalize(p.getlName()));
        message = message.replace(LAST_NAME_PLACE_HOLDER2, ShahUtils.capitalize(p.getlName()));
        message = message.replace(LAST_NAME_PLACE_HOLDER3, ShahUtils.capitalize(p.getlName()));
        message = message.replace(DOB_PLACE_HOLDER, ShahUtils.formatForUserDisplay(p.getDob(), true));
        // The diet plan is inserted raw, without capitalising or formatting, unlike the names and
        // dates; a plan that is not set becomes "".
        String dietPlan = p.getDietPlan() == null ? "" : p.getDietPlan();
        message = message.replace(DIET_PLAN1, dietPlan);
        message = message.replace(DIET_PLAN2, dietPlan);
        message = message.replace(APPOINTMENT_DATE1, ShahUtils.formatForUserDisplay(p.getNextVisitDate(), true));
        message = message.replace(APPOINTMENT_DATE2, ShahUtils.formatForUserDisplay(p.getNextVisitDate(), true));
        message = message.replace(APPOINTMENT_DATE3, ShahUtils.formatForUserDisplay(p.getNextVisitDate(), true));
        message = message.replace(PREVIOUS_VISIT_DATE1, ShahUtils.formatForUserDisplay(p.getLastVisitDate(), true));
        message = message.replace(PREVIOUS_VISIT_DATE2, ShahUtils.formatForUserDisplay(p.getLastVisitDate(), true));
        message = message.replace(PREVIOUS_VISIT_DATE3, ShahUtils.formatForUserDisplay(p.getLastVisitDate(), true));
        message = message.replace(PREVIOUS_VISIT_DATE4, ShahUtils.formatForUserDisplay(p.getLastVisitDate(), true));
        message = message.replace(PREVIOUS_VISIT_DATE5, ShahUtils.formatForUserDisplay(p.getLastVisitDate(), true));
        message = message.replace(PREVIOUS_VISIT_DATE6, ShahUtils.formatForUserDisplay(p.getLastVisitDate(), true));
        message = message.replace(PACKAGE_EXPIRY_DATE, ShahUtils.formatForUserDisplay(p.getPackageExpiryDate(), true));
        // The two characters backslash and n, as a template typed on one line would hold them,
        // become a real line break, as does {{newLine}} on the next step. These run last, so such
        // sequences inside the substituted patient values are turned into line breaks too.
        message = message.replace("\\n", "\n");
        message = message.replace(NEW_LINE_PLACE_HOLDER, "\n");
        return message;
    }

    public static String getAppointmentMsg(ShahSession session, Patient p) {
        return interpolateTemplate(getAppointmentTemplate(session), p);
    }

    public MessageBodyHelper(Context context, String type) {
        this.type = type;
        this.context = context;
        // The session must be set before getInitialMessageTemplate runs, since both the
        // appointment branch and the edit dialog read templates through it.
        this.session = new ShahSession(context);
        messageTemplate = getInitialMessageTemplate(type);
    }

    /**
     * Alternate spellings of each placeholder; interpolateTemplate replaces every spelling in one
     * group with the same patient value, e.g. {{fname}}, {{firstName}} and {{firstname}} all
     * become the first name.
     */
    public static String TITLE_PLACE_HOLDER1 = "{{title}}";
    public static String FIRST_NAME_PLACE_HOLDER1 = "{{fname}}";
    public static String FIRST_NAME_PLACE_HOLDER2 = "{{firstName}}";
    public static String FIRST_NAME_PLACE_HOLDER3 = "{{firstname}}";
    public static String MIDDLE_NAME_PLACE_HOLDER1 = "{{mname}}";
    public static String MIDDLE_NAME_PLACE_HOLDER2 = "{{middleName}}";
    public static String MIDDLE_NAME_PLACE_HOLDER3 = "{{middlename}}";
    public static String LAST_NAME_PLACE_HOLDER1 = "{{lname}}";
    public static String LAST_NAME_PLACE_HOLDER2 = "{{lastName}}";
    public static String LAST_NAME_PLACE_HOLDER3 = "{{lastname}}";
    public static String DOB_PLACE_HOLDER = "{{dob}}";
    public static String APPOINTMENT_DATE1 = "{{appointmentdate}}";
    public static String APPOINTMENT_DATE2 = "{{appointmentDate}}";
    public static String APPOINTMENT_DATE3 = "{{aptDt}}";
    public static String PACKAGE_EXPIRY_DATE = "{{packageExpDate}}";
    public static String PREVIOUS_VISIT_DATE1 = "{{lastVisitDate}}";
    public static String PREVIOUS_VISIT_DATE2 = "{{lastvisitdate}}";
    public static String PREVIOUS_VISIT_DATE3 = "{{lastVisitDt}}";
    public static String PREVIOUS_VISIT_DATE4 = "{{previousVisitDate}}";
    public static String PREVIOUS_VISIT_DATE5 = "{{previousvisitdate}}";
    public static String PREVIOUS_VISIT_DATE6 = "{{prevVisitDt}}";
    public static String DIET_PLAN1 = "{{dietPlan}}";
    public static String DIET_PLAN2 = "{{dietplan}}";
    public static String NEW_LINE_PLACE_HOLDER = "{{newLine}}";

    /**
     * Opens a multi-line text box holding the current template; show() returns at once, so the
     * template changes later, and only if the user taps OK.
     */
    public void showEditMsgDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Edit Message");

        // Set up the input
        final EditText input = new EditText(context);
        // Multi-line plain text input
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        input.setSingleLine(false);
        input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        builder.setView(input);


        // With no template yet, the box is prefilled with the raw prefix template, three line
        // breaks and the raw postfix template, leaving blank space between them for the body.
        // Placeholders stay unreplaced so the user edits a template, not a finished message.
        if (messageTemplate.length() == 0) {
            input.setText(getMessagePrefixTemplate(session) + "\n\n\n" + getMessagePostFixTemplate(session));
        } else {
            input.setText(messageTemplate);
        }

        // Set up the buttons
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The edited text is stored as the new template without interpolation; Cancel
                // leaves the previous template in place.
                messageTemplate = input.getText().toString();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();

    }

    /**
     * Picks the starting template from type. "appointment" loads the saved appointment template.
     * "custom" opens the edit dialog and returns "", so the template stays empty until OK is
     * tapped. Any other type gives "". A null type makes the String switch throw
     * NullPointerException.
     */
    private String getInitialMessageTemplate(String type) {
        String msg = "";
        switch (type) {
            case "appointment":
                msg = getAppointmentTemplate(this.session);
                break;
            case "custom":
                this.showEditMsgDialog();
                break;
        }
        return msg;
    }

    public String getFinalTemplate() {
        return messageTemplate;
    }

    /**
     * Interpolation runs on each call, so the result reflects the patient given and the template
     * as last edited.
     */
    public String getFinalMessage(Patient p) {
        return interpolateTemplate(messageTemplate, p);
    }
}
