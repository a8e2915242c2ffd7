/*
 * Holds the sync-tracking table's name, its column names and its create statement, whose
 * fk_user_id column refers to UserProfile.user_id. It creates, drops or recreates that table on
 * whichever database it is given.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

/**
 * One row per user and sync type: when that data was last synced and whether the sync is in
 * progress (1) or completed (2).
 */
public class DataSyncTrackTable {

    private static final String TAG = DataSyncTrackTable.class.getName();

    /**
     * These names are not final, so they can be reassigned; the create statement below is built
     * from them only once, when the class is initialised.
     */
    public static String DATA_SYNC_TRACK_TABLE = "DataSyncTrack";
    public static String COLUMN_ID = "id";
    public static String COLUMN_FK_USER_ID_OR_GUID = "fk_user_id";
    public static String COLUMN_LAST_SYNC_DATE = "last_sync_date";
    public static String COLUMN_SYNC_STATUS = "sync_status";
    public static String COLUMN_SYNC_TYPE = "sync_type";

    /**
     * IF NOT EXISTS makes createTables a no-op on a database that already has this table, whatever
     * columns that table has.
     */
    private static final String Data_Sync_Track_Create_Table = "CREATE TABLE IF NOT EXISTS "
            + DATA_SYNC_TRACK_TABLE + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_FK_USER_ID_OR_GUID + " TEXT, "
            + COLUMN_LAST_SYNC_DATE + " INTEGER, "
            + COLUMN_SYNC_STATUS + " INTEGER, "
            + COLUMN_SYNC_TYPE + " INTEGER, "
            + "FOREIGN KEY (" + COLUMN_FK_USER_ID_OR_GUID + ") REFERENCES " + UserProfileTable.USER_PROFILE_TABLE + "(" + UserProfileTable.COLUMN_USER_ID_OR_GUID + ") "
            + " );";

    public static void createTables(SQLiteDatabase db) {
        db.execSQL(Data_Sync_Track_Create_Table);
        LOG.d(TAG, " created");
    }

    private static void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + DATA_SYNC_TRACK_TABLE);
    }

    /**
     * Drops and then recreates the table, so every tracking row is lost; dropping first is what
     * lets a changed create statement take effect.
     */
    public static void reset(SQLiteDatabase db) {
        dropTables(db);
        createTables(db);
    }
}
