package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

/**
 * 
 * 
 * It manages the dataset of entity sync types.
 * 
 *
 */
public class EntityTypeTable {

	private static final String TAG = EntityTypeTable.class.getName();

	public static String ENTITY_TYPE_TABLE = "EntityType";
	public static String COLUMN_ID = "id";
	public static String COLUMN_ENTITY_SYNC_TYPE = "entity_sync_type";
	public static String COLUMN_DOWNLOADED_PAGES_COUNT = "downloaded_pages_count";
	public static String COLUMN_DOWNLOADED_ITEMS = "downloaded_items_size";
	public static String COLUMN_FK_USER_ID_OR_GUID = "fk_user_id";
	
	/**
	 * Rows pair a user with an entity sync type, and the page and item counters start at 0 when an
	 * insert omits them. The foreign key to the user profile table is checked only when SQLite
	 * foreign key enforcement is on.
	 */
	private static final String Entity_Type_Create_Table = "CREATE TABLE IF NOT EXISTS "
			+ ENTITY_TYPE_TABLE + " (" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_FK_USER_ID_OR_GUID
			+ " TEXT, "
			+ COLUMN_ENTITY_SYNC_TYPE
			+ " INTEGER  ,"
			+ COLUMN_DOWNLOADED_PAGES_COUNT
			+ " INTEGER DEFAULT 0,"
			+ COLUMN_DOWNLOADED_ITEMS
			+ " INTEGER DEFAULT 0,"
			+ "FOREIGN KEY (" + COLUMN_FK_USER_ID_OR_GUID + ") REFERENCES " + UserProfileTable.USER_PROFILE_TABLE + "(" + UserProfileTable.COLUMN_USER_ID_OR_GUID + ") "
			+ " );";

	/**
	 * This is a method for creating the table in database.
	 * 
	 * @param db
	 */
	public static void createTables(SQLiteDatabase db) {
		db.execSQL(Entity_Type_Create_Table);
		LOG.d(TAG, " created");
	}

	/**
	 * This is a method for deleting the table from database.
	 * 
	 * @param db
	 */
	public static void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + ENTITY_TYPE_TABLE);
		
	}
	
	/**
	 * This is a method for resetting the table in database.
	 * 
	 * @param db
	 */
	public static void reset(SQLiteDatabase db) {
		// Dropping first is required because the create statement skips an existing table. The
		// stored counters are lost.
		dropTables(db);
		createTables(db);
	}

	

}
