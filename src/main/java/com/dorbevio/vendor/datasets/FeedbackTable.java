/*
 * Defines a SQLite table of feedback questions per campaign, holding the question text, an integer
 * answer type and answer statistics stored as text. Callers pass an open database; reset drops the
 * table and recreates it empty.
 */
package com.dorbevio.vendor.datasets;

import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

public class FeedbackTable {
	private static final String	TAG	= FeedbackTable.class.getName();
	public static String FEEDBACK_TABLE = "FeedbackTable";
	public static String COLUMN_ID = "id";
	public static String COLUMN_CAMPAIGN_GUID = "campaign_guid";
	public static String COLUMN_FEEDBACK_QUES_GUID = "feedback_ques_guid";
	public static String COLUMN_FEEDBACK_QUESTION = "feedback_question";
	public static String COLUMN_FEEDBACK_ANSWER_TYPE = "feedback_answer_type";
	public static String COLUMN_FEEDBACK_ANSWER_STATISTICS = "feedback_answer_statistics";
	
	/**
	 * Built once at class initialization. Reassigning a public column field later changes that
	 * name in callers' queries but not in the table this statement creates.
	 */
	private static final String Feedback_Create_Table = "CREATE TABLE IF NOT EXISTS " + FEEDBACK_TABLE + " ("
			+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_CAMPAIGN_GUID + " TEXT ,"
			+ COLUMN_FEEDBACK_QUES_GUID + " TEXT ,"
			+ COLUMN_FEEDBACK_QUESTION + " TEXT ,"
			+ COLUMN_FEEDBACK_ANSWER_TYPE + " INTEGER ,"
			+ COLUMN_FEEDBACK_ANSWER_STATISTICS + " TEXT ,"
			+ "FOREIGN KEY (" + COLUMN_CAMPAIGN_GUID + ") REFERENCES "
			+ CampaignTable.CAMPAIGNS_TABLE + "(" + CampaignTable.COLUMN_CAMPAIGN_GUID + ") "
			+ " );";

	public static void createTables(final SQLiteDatabase database) {
		database.execSQL(Feedback_Create_Table);
		LOG.d(TAG, " created");
	}

	public static void dropTables(final SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + FEEDBACK_TABLE);
	}

	/**
	 * Drop precedes create because IF NOT EXISTS would otherwise keep the existing table and its
	 * rows.
	 */
	public static void reset(final SQLiteDatabase database) {
		dropTables(database);
		createTables(database);
	}
}
