/*
 * Holds app-wide constant values as public static fields: storage locations, a record-ID
 * separator, SMS opt codes, search limits, user-type codes, analytics and performance name
 * prefixes, remote-config and ads keys, user-configurable property names and image sizes. The
 * fields are not final, so they can be reassigned at run time.
 */
package com.mimevex.ts.app.drshah.util;

public class ShahConstants {
    public static String FIREBASE_STORAGE_PATH = "gs://app-storage.example";
    public static String FIREBASE_STORAGE_BASE_FOLDER = "clinic-app/";
    /**
     * Derived folders are built from the base folder, e.g. "clinic-app/" + "mr-attachments/" gives
     * "clinic-app/mr-attachments/". The concatenation runs once at class initialisation, so a
     * later change to the base folder does not update them.
     */
    public static String FIREBASE_STORAGE_MR_ATTACHMENT_FOLDER = FIREBASE_STORAGE_BASE_FOLDER + "mr-attachments/";
    public static String FIREBASE_STORAGE_PATIENT_PROFILE_FOLDER = FIREBASE_STORAGE_BASE_FOLDER + "patient-profile-pics/";
    public static String SEPERATOR_FOR_ID = "_@";
    public static String HOME_BRANCH_NA = "-NA-";
    /**
     * SMS opt-in and opt-out are stored as the one-letter codes "I" and "O".
     */
    public static String SMS_OPT_IN = "I";
    public static String SMS_OPT_OUT = "O";
    public static int DATE_SEARCH_DAY_RANGE = 5;
    public static int FOLLOW_UP_AFTER_DATE_GAP = 14;
    public static int SEARCH_LIMIT_TEXT_QUICK = 10;
    public static int SEARCH_LIMIT_DATE_QUICK = 30;
    public static int SEARCH_LIMIT_TEXT = 50;
    public static int SEARCH_LIMIT_DATE = 100;

    /**
     * User types are integer codes spaced by powers of ten, with junior variants placed between a
     * role and the next code, e.g. 100 for doctor and 110 for junior doctor.
     */
    public static int USER_TYPE_ADMIN = 1;
    public static int USER_TYPE_OWNER = 10;
    public static int USER_TYPE_DOCTOR = 100;
    public static int USER_TYPE_DOCTOR_JUNIOR = 110;
    public static int USER_TYPE_RECEPTION = 1000;
    public static int USER_TYPE_RECEPTION_JUNIOR = 1100;
    public static int USER_TYPE_GUEST = 10000;
    public static int USER_TYPE_UNKNOWN = 100000;

    public static String ANALYTICS_EVENT_USER_INTERACTION = "ACT_";
    public static String ANALYTICS_EVENT_VALIDATION_FAIL = "VAL_";
    public static String ANALYTICS_EVENT_ERROR = "ERR_";

    public static String PERFORMANCE_USER_FLOW_PREFIX = "userFlowTime_";
    public static String PERFORMANCE_SYS_TIME_PREFIX = "sysTime_";

    public static String PERFORMANCE_MATRIX_SUCCESS = "TRANSACTION_SUCCESS";
    public static String PERFORMANCE_MATRIX_FAILED = "TRANSACTION_FAILED";
    public static String PERFORMANCE_MATRIX_CANCELLED = "FLOW_CANCELLED";
    public static String PERFORMANCE_MATRIX_FATAL = "FLOW_FATAL";

    public static String REMOTE_CONFIG_SHOW_ADS_FLAGS = "display_ads";
    public static String ADS_APP_ID_KEY = "ads_app_id";
    public static String ADS_ABOUT_ID_KEY = "about_ad_id";

    // User Configurable Properties
    public static String CONFIG_PROP_BRAND_NAME = "brandName";
    /**
     * MessageBodyHelper reads its templates through ShahSession.getConfigProp with these names.
     * The session stores each under the prefix "ShahConfig.", so messagePrefixTemplate lives under
     * "ShahConfig.messagePrefixTemplate".
     */
    public static String CONFIG_PROP_COUNTRY_DIAL_CODE = "countryDialCode";
    public static String CONFIG_PROP_BULK_SMS_SUBSCRIPTION = "bulkSMSSubscription";
    public static String CONFIG_PROP_WHATS_APP_ALLOWED = "whatsAppAllowed";
    public static String CONFIG_PROP_INSIGHTS_DISABLED = "insightsDisabled";
    public static String CONFIG_PROP_SMS_APPOINTMENT_TEMPLATE = "smsAppointmentTemplate";
    public static String CONFIG_PROP_SMS_CUSTOM_TEMPLATE = "smsCustomTemplate";
    public static String CONFIG_PROP_MESSAGE_PREFIX_TEMPLATE = "messagePrefixTemplate";
    public static String CONFIG_PROP_MESSAGE_POSTFIX_TEMPLATE = "messagePostfixTemplate";
    public static String CONFIG_PROP_MESSAGE_APPOINTMENT_TEMPLATE = "messageAppointmentTemplate";
    public static String CONFIG_PROP_MESSAGE_CUSTOM_TEMPLATE = "messageCustomTemplate";
    public static String CONFIG_PROP_MESSAGE_BUSINESS_INFO_TEMPLATE = "messageBusinessInfoTemplate";

    public static String PAGE_LINK_URL = "https://links.example";
    public static String WEB_APP_DOMAIN_URL = "https://webapp.example";

    public static int IMAGE_SIZE_ATTACHMENT = 1500;
    public static int IMAGE_SIZE_PROFILE_PIC = 300;

}
