/*
 * Defines the SQLite table that stores notifications for a user: text, images, action code,
 * status, lifetimes, brand details and offer data such as coupon, discount and currency. Rows are
 * keyed by a text notification id rather than an autoincrement integer, and fk_user_id refers to
 * the user profile table. createTables builds the table if absent, dropTables removes it, and
 * reset applies both in that order.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

public class NotificationTable
{
    private static final String TAG = NotificationTable.class.getName();

    public static String	NOTIFICATION_TABLE = "Notification";

    /**
     * This column is the primary key, so each notification id can appear only once. Inserting a
     * second row with the same id raises a constraint conflict, and the outcome depends on the
     * insert's conflict handling.
     */
    public static String COLUMN_NOTIFICATION_ID_OR_GUID = "notification_id";
    public static String COLUMN_NOTIFICATION_CODE = "notification_code";
    public static String COLUMN_FK_USER_ID_OR_GUID = "fk_user_id";
    public static String COLUMN_MESSAGE = "message";
    public static String COLUMN_TITLE = "title";
    public static String COLUMN_NOTIFICATION_CREATION_TIME = "notification_creation_time";
    public static String COLUMN_IMAGE_URL = "image_url";

    public static String COLUMN_ACTION_TYPE = "action_type";
    public static String COLUMN_ACTION = "action_code";

    public static String COLUMN_DK_CODE = "dk_code";
    public static String PK_SRN = "pk_srn";
    public static String COLUMN_DK_IMAGE = "dk_image";

    public static String COLUMN_STATUS = "status";

    public static String COLUMN_MESSAGE_DESCRIPTION = "message_description";

    public static String COLUMN_BRAND_NAME = "brand_name";
        public static String COLUMN_BRAND_LOGO = "brand_logo";

    public static String COLUMN_OFFER_EXPIRY_DATE_TIME = "offer_expiry_date_time";
    public static String COLUMN_NOTIFICATION_DAYS_TO_LIVE = "notification_days_to_live";
    public static String COLUMN_OFFER_TIME_TO_LIVE = "offer_time_to_live";
    public static String COLUMN_RECURRENCE_INDEX = "recurrence_index";
    public static String COLUMN_TENANT_ID = "tenant_id";
    public static String COLUMN_COUPON_CODE = "coupon_code";
    public static String COLUMN_DISCOUNT_VALUE = "discount_value";
    public static String COLUMN_DISCOUNT_TYPE = "discount_type";
    /**
     * The table column is named by this field's string value, so queries must use this field
     * rather than spelling the name out.
     */
    public static String COLUMN_CURRENCY_CODE = "currency_ode";
    /**
     * Concatenated once at class initialization in declaration order, which is why every column
     * field sits above it; if this statement were moved higher, those fields would still be null
     * and the SQL would contain the text null. discount_value is REAL, so an integer discount such
     * as 10 is stored and read back as 10.0.
     */
    private static final String	Notification_Create_Table = "CREATE TABLE IF NOT EXISTS " + NOTIFICATION_TABLE
            + " ("
            + COLUMN_NOTIFICATION_ID_OR_GUID + " TEXT PRIMARY KEY,"
            + COLUMN_FK_USER_ID_OR_GUID + " TEXT, "
            + COLUMN_NOTIFICATION_CODE + " TEXT, "
            + COLUMN_DK_CODE + " TEXT, "
            + COLUMN_DK_IMAGE + " TEXT, "
            + COLUMN_TITLE + " TEXT, "
            + COLUMN_MESSAGE + " TEXT, "
            + PK_SRN + " TEXT, "
            + COLUMN_IMAGE_URL + " TEXT, "
            + COLUMN_ACTION_TYPE + " INTEGER, "
            + COLUMN_ACTION + " TEXT, "
            + COLUMN_NOTIFICATION_CREATION_TIME + " REAL, "
            + COLUMN_STATUS + " INTEGER, "
            + COLUMN_NOTIFICATION_DAYS_TO_LIVE + " INTEGER, "
            + COLUMN_OFFER_TIME_TO_LIVE + " INTEGER, "
            + COLUMN_RECURRENCE_INDEX + " INTEGER, "
            + COLUMN_MESSAGE_DESCRIPTION + " TEXT, "
            + COLUMN_TENANT_ID + " TEXT, "
            + COLUMN_BRAND_NAME + " TEXT, "
            + COLUMN_BRAND_LOGO + " TEXT, "
            + COLUMN_OFFER_EXPIRY_DATE_TIME + " REAL, "
            + COLUMN_COUPON_CODE + " TEXT, "
            + COLUMN_DISCOUNT_VALUE + " REAL, "
            + COLUMN_DISCOUNT_TYPE + " INTEGER, "
            + COLUMN_CURRENCY_CODE + " TEXT, "
            + "FOREIGN KEY (" + COLUMN_FK_USER_ID_OR_GUID + ") REFERENCES "
            + UserProfileTable.USER_PROFILE_TABLE + "(" + UserProfileTable.COLUMN_USER_ID_OR_GUID + ") "
            + " );";

    public static void createTables(final SQLiteDatabase database)
    {
        database.execSQL(Notification_Create_Table);
        LOG.d(TAG, " created");
    }

    public static void dropTables(final SQLiteDatabase database)
    {
        database.execSQL("DROP TABLE IF EXISTS " + NOTIFICATION_TABLE);
    }

    /**
     * Dropping first empties the table; the create step alone would keep the existing rows because
     * of IF NOT EXISTS.
     */
    public static void reset(final SQLiteDatabase database)
    {
        dropTables(database);
        createTables(database);
    }

}
