package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

/**
 * 
 * 
 * It manages the dataset of digital kit dynamic labels.
 * 
 *
 */
public class DigitalKitDynamicLabelsTable {

	private static final String TAG = DigitalKitDynamicLabelsTable.class.getName();

	public static String DIGITAL_KIT_DYNAMIC_LABELS_TABLE = "DigitalKitDynamicLabels";
	public static String COLUMN_ID = "id";
	public static String COLUMN_FK_USER_GUID = "fk_user_id";
	public static String COLUMN_PRODUCT_LABELS = "product_labels";



	/**
	 * Each row holds one text column of product labels keyed by fk_user_id. Unlike the digital kit
	 * table, no foreign key to the user profile table is declared.
	 */
	private static final String DigitalKitDynamicLabels_Create_Table = "CREATE TABLE IF NOT EXISTS "
			+ DIGITAL_KIT_DYNAMIC_LABELS_TABLE + " (" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_FK_USER_GUID + " TEXT ,"
            + COLUMN_PRODUCT_LABELS+" TEXT "
      		+ " );";

	/**
	 * This is a method for creating the table in database.
	 * 
	 * @param db
	 */
	public static void createTables(SQLiteDatabase db) {
		db.execSQL(DigitalKitDynamicLabels_Create_Table);
		LOG.d(TAG, " created");
	}

	/**
	 * This is a method for deleting the table from database.
	 * 
	 * @param db
	 */
	public static void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + DIGITAL_KIT_DYNAMIC_LABELS_TABLE );
		
	}
	
	/**
	 * This is a method for resetting the table in database.
	 * 
	 * @param db
	 */
	public static void reset(SQLiteDatabase db) {
		// Drop runs before create because the create statement skips an existing table. Existing
		// rows are lost.
		dropTables(db);
		createTables(db);
	}

	

}
