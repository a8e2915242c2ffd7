package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

/**
 * Names and schema of the local campaigns table. Other code is expected to use these constants
 * rather than literal column names. Only static create, drop and reset helpers act on the
 * database.
 */
public class CampaignTable {

    private static final String TAG = CampaignTable.class.getName();

    /**
     * The create statement below is built once, when the class is first loaded. Reassigning this
     * field or any column name later changes the drop statement but leaves the create statement
     * with the old names.
     */
    public static String CAMPAIGNS_TABLE = "CampaignsTable";

    // auto generated id of the campaign, the primary key of the table
    public static String COLUMN_ID = "id";

    // Global Unique ID of the Campaign.
    public static String COLUMN_CAMPAIGN_GUID = "campaign_guid";

    // Campaign Code generated. generated when need to show it for campaign enabler for claiming
    public static String COLUMN_CAMPAIGN_CODE = "campaign_code";

    // Campaign Expiry date, provided when need to expire the campaign
    public static String COLUMN_EXPIRY_DATE = "expiry_date";

    // Campaign type. This can be Feed, Code or MicroSite.
    public static String COLUMN_CAMPAIGN_TYPE = "campaign_type";

    // Campaign Title information.
    public static String COLUMN_CAMPAIGN_TITLE = "campaign_title";

    // Campaign Message
    public static String COLUMN_CAMPAIGN_MESSAGE = "campaign_message";

    // Campaign Description
    public static String COLUMN_CAMPAIGN_DESCRIPTION = "campaign_description";

    // Time zone information of the campaign.
    public static String COLUMN_CAMPAIGN_TIMEZONE = "campaign_timezone";

    // Whether SMS needs to be sent to customers
    public static String COLUMN_CAMPAIGN_SEND_SMS = "campaign_send_sms";

    /**
     * Stored as TEXT, while mobile_app_type is stored as INTEGER.
     */
    public static String COLUMN_OPERATING_SYSTEM = "operating_system";

    // this is to which institutional service the campaign should be sent. Can be after sales, retail or healthcare
    public static String COLUMN_TARGETED_AUDIENCE = "targeted_audience";

    // this indicated the campaign persistence type. ie, campaign should persist for single claim OR multiple claim
    public static String COLUMN_CAMPAIGN_PERSISTENCE_TYPE = "persistence_type";

    // this indicated the campaign scheduler type. either schedule now or schedule future i.e on specific date
    public static String COLUMN_SCHEDULER_TYPE = "scheduler_type";

    // this indicated the campaign mobile operating system.
    public static String COLUMN_MOBILE_APP_TYPE = "mobile_app_type";

    // Cron expression which needs to be set for running the Campaign at specific intervals of time
    public static String COLUMN_CRON_EXPRESSION = "cron_expression";

    // Campaign Active start date
    public static String COLUMN_CAMPAIGN_START_DATE = "start_date";

    // Campaign Active end date
    public static String COLUMN_CAMPAIGN_END_DATE = "end_date";

    // How campaign needs to respond when the Claimed Code is tapped at the mobile,
    // Can be launch app, launch url or launch Micro Site
    public static String COLUMN_CAMPAIGN_ON_CLICK_ACTION_TYPE = "on_click_action_type";

    // Action information based on On Click Action Type,
    // ie url incase of url on tap action, Facebook url incase of facebook on tap action etc...
    public static String COLUMN_CAMPAIGN_ACTION = "campaign_action";

    // Active status is campaign, can be in Live and Scheduled or Expired
    public static String COLUMN_CAMPAIGN_STATUS = "campaign_status";

    // Date range for the expiry from Date and expiry to Date
    public static String COLUMN_CAMPAIGN_EXPIRY_DATE_FROM = "expiry_date_from";
    /**
     * Pairs with expiry_date_from. Both are REAL, like every other date column here.
     */
    public static String COLUMN_CAMPAIGN_EXPIRY_DATE_TO = "expiry_date_to";


    //Date range for the create from Date and create to Date
    public static String COLUMN_CAMPAIGN_CREATED_DATE_FROM = "created_date_from";
    /**
     * Pairs with created_date_from. Both are REAL.
     */
    public static String COLUMN_CAMPAIGN_CREATED_DATE_TO = "created_date_to";

    /**
     * Consumer name and mobile number are both stored as TEXT. The mobile number keeps leading
     * zeros and a plus sign as given.
     */
    public static String COLUMN_CAMPAIGN_CONSUMER_NAME = "consumer_name";

    public static String COLUMN_CAMPAIGN_CONSUMER_MOBILE_NUMBER = "consumer_mobile";


    // Total number of campaigns sent for a specific campaign
    public static String COLUMN_TOTAL_CAMPAIGNS_SENT = "total_campaigns_sent";

    // Campaign Status Name
    public static String COLUMN_CAMPAIGN_STATUS_NAME = "campaign_status_name";

    // Campaign Frequency
    public static String COLUMN_CAMPAIGN_FREQUENCY = "campaign_frequency";

    // Campaign Frequency can also be based on number of Triggers (Events,SR...etc)
    public static String COLUMN_CAMPAIGN_NO_OF_TRIGGERS = "no_of_triggers";

    // Next trigger date of the Campaign.
    public static String COLUMN_CAMPAIGN_NEXT_TRIGGER_DATE = "next_trigger_date";

    // No of events triggered by the Campaign.
    public static String COLUMN_CAMPAIGN_NO_OF_EVENT_TRIGGERED = "no_of_event_triggered";

    // Feedback Average
    public static String COLUMN_CAMPAIGN_FEEDBACK_AVG = "feedback_avg";

    // Number of Users answered the Feedback
    public static String COLUMN_CAMPAIGN_FEEDBACK_PARTICIPANTS = "feedback_participants";

    // Number of Users not answered the Feedback question or Rating
    public static String COLUMN_CAMPAIGN_UNANSWERED_COUNT = "campaigns_unanswered";

    // Campaign Question GuId, which the user needs to answer
    public static String COLUMN_CAMPAIGN_QUESTION_GUID = "question_guid";

    // Campaign State Update , what state has got updated for the campaign
    public static String COLUMN_CAMPAIGN_UPDATE_ENABLED = "update_enabled";

    // Campaign Predicate i.e filtered Consumer Guid List format in json.
    public static String COLUMN_CAMPAIGN_PREDICATE = "campaign_predicate";

    // Campaign offer type
    public static String COLUMN_CAMPAIGN_OFFER_TYPE = "campaign_offer_type";

    // Campaign last updated date and time
    public static String COLUMN_CAMPAIGN_LAST_UPDATED_TIME = "campaign_last_updated_date_time";

    // Campaign Created date and time
    public static String COLUMN_CAMPAIGN_CREATED_DATE = "created_date";

    // Average Rating
    public static String COLUMN_CAMPAIGN_RATING_AVG = "rating_avg";


    /**
     * Only id has a constraint. Nothing stops two rows with the same campaign_guid. Because of IF
     * NOT EXISTS, editing this column list has no effect on a device that already has the table
     * until reset drops it. Columns are listed in a different order from the field declarations,
     * with offer type last, so code must read values by name, not by position.
     */
    private static final String Campaign_Create_Table =
            "CREATE TABLE IF NOT EXISTS " + CAMPAIGNS_TABLE +
                    " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_CAMPAIGN_GUID + " TEXT ,"
                    + COLUMN_CAMPAIGN_CODE + " TEXT ,"
                    + COLUMN_EXPIRY_DATE + " REAL ,"
                    + COLUMN_CAMPAIGN_TYPE + " INTEGER ,"
                    + COLUMN_CAMPAIGN_TITLE + " TEXT ,"
                    + COLUMN_CAMPAIGN_MESSAGE + " TEXT ,"
                    + COLUMN_CAMPAIGN_DESCRIPTION + " TEXT ,"
                    + COLUMN_CAMPAIGN_TIMEZONE + " TEXT ,"
                    + COLUMN_CAMPAIGN_SEND_SMS + " INTEGER ,"
                    + COLUMN_OPERATING_SYSTEM + " TEXT ,"
                    + COLUMN_TARGETED_AUDIENCE + " INTEGER ,"
                    + COLUMN_CAMPAIGN_PERSISTENCE_TYPE + " INTEGER ,"
                    + COLUMN_SCHEDULER_TYPE + " INTEGER ,"
                    + COLUMN_MOBILE_APP_TYPE + " INTEGER ,"
                    + COLUMN_CRON_EXPRESSION + " TEXT ,"
                    + COLUMN_CAMPAIGN_START_DATE + " REAL ,"
                    + COLUMN_CAMPAIGN_END_DATE + " REAL ,"
                    + COLUMN_CAMPAIGN_ON_CLICK_ACTION_TYPE + " INTEGER ,"
                    + COLUMN_CAMPAIGN_ACTION + " TEXT ,"
                    + COLUMN_CAMPAIGN_STATUS + " INTEGER ,"
                    + COLUMN_CAMPAIGN_EXPIRY_DATE_FROM + " REAL ,"
                    + COLUMN_CAMPAIGN_EXPIRY_DATE_TO + " REAL ,"
                    + COLUMN_CAMPAIGN_CREATED_DATE_FROM + " REAL ,"
                    + COLUMN_CAMPAIGN_CREATED_DATE_TO + " REAL ,"
                    + COLUMN_CAMPAIGN_CONSUMER_NAME + " TEXT ,"
                    + COLUMN_CAMPAIGN_CONSUMER_MOBILE_NUMBER + " TEXT ,"
                    + COLUMN_TOTAL_CAMPAIGNS_SENT + " INTEGER ,"
                    + COLUMN_CAMPAIGN_STATUS_NAME + " TEXT,"
                    + COLUMN_CAMPAIGN_FREQUENCY + " INTEGER ,"
                    + COLUMN_CAMPAIGN_NO_OF_TRIGGERS + " INTEGER ,"
                    + COLUMN_CAMPAIGN_NEXT_TRIGGER_DATE + " REAL ,"
                    + COLUMN_CAMPAIGN_NO_OF_EVENT_TRIGGERED + " INTEGER ,"
                    + COLUMN_CAMPAIGN_FEEDBACK_AVG + " INTEGER ,"
                    + COLUMN_CAMPAIGN_FEEDBACK_PARTICIPANTS + " INTEGER ,"
                    + COLUMN_CAMPAIGN_UNANSWERED_COUNT + " INTEGER ,"
                    + COLUMN_CAMPAIGN_QUESTION_GUID + " TEXT ,"
                    + COLUMN_CAMPAIGN_UPDATE_ENABLED + " INTEGER, "
                    + COLUMN_CAMPAIGN_PREDICATE + " TEXT, "
                    + COLUMN_CAMPAIGN_LAST_UPDATED_TIME + " REAL, "
                    + COLUMN_CAMPAIGN_CREATED_DATE + " REAL, "
                    + COLUMN_CAMPAIGN_RATING_AVG + " REAL, "
                    + COLUMN_CAMPAIGN_OFFER_TYPE + " INTEGER " +
                    " );";


    /**
     * Can be called repeatedly. An existing table is kept as it is, even if its columns differ
     * from the statement above.
     */
    public static void createTables(SQLiteDatabase database) {
        database.execSQL(Campaign_Create_Table);

        LOG.d(TAG, " created");
    }


    /**
     * IF EXISTS makes this a no-op when the table is absent. Otherwise every campaign row is lost.
     */
    public static void dropTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + CAMPAIGNS_TABLE);
    }


    /**
     * Drop must run before create. Otherwise create would keep the old table through IF NOT
     * EXISTS. All stored campaigns are discarded.
     */
    public static void reset(SQLiteDatabase database) {
        // Dropping the Campaigns table and recreating the table.
        dropTables(database);
        // Creating the required table.
        createTables(database);
    }

}
