/*
 * Defines a SQLite table of answer options, each row linking an answer guid and option text to a
 * question guid and a campaign guid. Callers pass an open database; reset drops the table and then
 * recreates it empty.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

public class FeedbackAnswerOptionTable {
	private static final String	TAG	= FeedbackAnswerOptionTable.class.getName();
	public static String FEEDBACK_ANSWER_OPTION_TABLE = "FeedbackAnswerOptionTable";
	public static String COLUMN_ID = "id";
	public static String COLUMN_CAMPAIGN_GUID = "campaign_guid";
	public static String COLUMN_FEEDBACK_QUES_GUID = "feedback_ques_guid";
	public static String COLUMN_GUID = "feedback_answer_guid";
	public static String COLUMN_FEEDBACK_QUES_OPTION = "feedback_ques_option";
	
	/**
	 * Concatenated once at class initialization from the column fields above. The foreign key ties
	 * campaign_guid to the guid column of the campaigns table.
	 */
	private static final String FeedbackAnswerOption_Create_Table = "CREATE TABLE IF NOT EXISTS " + FEEDBACK_ANSWER_OPTION_TABLE + " ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_GUID + " TEXT ,"
			+ COLUMN_CAMPAIGN_GUID + " TEXT ,"
			+ COLUMN_FEEDBACK_QUES_GUID + " TEXT ,"
			+ COLUMN_FEEDBACK_QUES_OPTION + " TEXT ,"
			+ "FOREIGN KEY (" + COLUMN_CAMPAIGN_GUID + ") REFERENCES "
			+ CampaignTable.CAMPAIGNS_TABLE + "(" + CampaignTable.COLUMN_CAMPAIGN_GUID + ") "
			+ " );";

	public static void createTables(final SQLiteDatabase database) {
		database.execSQL(FeedbackAnswerOption_Create_Table);
		LOG.d(TAG, " created");
	}

	public static void dropTables(final SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + FEEDBACK_ANSWER_OPTION_TABLE);
	}

	/**
	 * Dropping first matters: the create statement uses IF NOT EXISTS, so running it alone would
	 * leave the old table and its rows in place.
	 */
	public static void reset(final SQLiteDatabase database) {
		dropTables(database);
		createTables(database);
	}
}
