/*
 * Stores documents linked to a digital kit by its guid, together with their type, name, file
 * details and status. It also offers static queries to read a value, check for a name clash and
 * count documents, plus updates and deletes keyed by kit guid or document type. The read methods
 * open a transaction on DorbevioApplication.applicationDataBase and end it in a finally block
 * after closing the cursor. removeAllDocsByType does not touch the table directly: it asks
 * UserManagementAction for the current user's documents of one type and deletes each through
 * DocumentManagementAction.
 */
package com.dorbevio.vendor.datasets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.Application;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.ui.action.DocumentManagementAction;
import com.dorbevio.vendor.ui.action.UserManagementAction;

import java.util.List;

/**
 * 
 * 
 * It manages the dataset of documents.
 * 
 *
 */
public class DocumentTable {

	private static final String TAG = DocumentTable.class.getName();

	public static String DOCUMENT_TABLE = "Document";
	public static String COLUMN_ID = "id";
	public static String COLUMN_DOCUMENT_GUID = "document_guid";
	public static String COLUMN_DOCUMENT_ID = "document_id";
	public static String COLUMN_FK_DK_GUID = "fk_dk_guid";
    public static String COLUMN_FK_UNIQUE_ID = "unique_id";
	public static String COLUMN_DOCUMENT_TYPE = "document_type";
	public static String COLUMN_DOCUMENT_NAME = "document_name";
	public static String COLUMN_DOCUMENT_EXTENSION = "file_type";
	public static String COLUMN_FILE_PATH = "file_path";
	public static String COLUMN_DOCUMENT_LINK = "document_link";
	public static String COLUMN_DOCUMENT_STATUS = "document_status";
	public static String COLUMN_DOCUMENT_DATA = "document_data";
	public static String COLUMN_DOCUMENT_FILE_UPLOAD_TYPE = "document_file_upload_type";
	public static String COLUMN_DOCUMENT_UPLOADED_BY_TYPE = "document_uploaded_by_type";

	
	/**
	 * fk_dk_guid is plain TEXT with no foreign key constraint, and the count and status update
	 * methods select on it. document_id is declared REAL, while document type, status and the two
	 * upload-type columns are INTEGER.
	 */
	private static final String Document_Create_Table = "CREATE TABLE"
			+ " IF NOT EXISTS " + DOCUMENT_TABLE + " (" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_DOCUMENT_GUID + " TEXT ," 
			+ COLUMN_FK_DK_GUID + " TEXT ,"
			+ COLUMN_DOCUMENT_ID + " REAL ,"
			+ COLUMN_FK_UNIQUE_ID + " TEXT ,"
			+ COLUMN_DOCUMENT_TYPE
			+ " INTEGER ,"
			+ COLUMN_DOCUMENT_NAME + " TEXT ," 
			+ COLUMN_DOCUMENT_EXTENSION + " TEXT ," 
			+ COLUMN_FILE_PATH + " TEXT ,"
			+ COLUMN_DOCUMENT_LINK + " TEXT ," 
			+ COLUMN_DOCUMENT_DATA + " TEXT ,"
			+ COLUMN_DOCUMENT_STATUS + " INTEGER ,"
			+ COLUMN_DOCUMENT_FILE_UPLOAD_TYPE + " INTEGER ,"
			+ COLUMN_DOCUMENT_UPLOADED_BY_TYPE + " INTEGER "
			+ " );";

	/**
	 * This is a method for creating the table in database.
	 * 
	 * @param db
	 */
	public static void createTables(SQLiteDatabase db) {
		db.execSQL(Document_Create_Table);
		Log.d(TAG, " created");
	}

	/**
	 * This is a method for deleting the table from database.
	 * 
	 * @param db
	 */
	public static void dropTables(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + DOCUMENT_TABLE );
		
	}
	
	/**
	 * This is a method for resetting the table in database.
	 * 
	 * @param db
	 */
	public static void reset(SQLiteDatabase db) {
		// The drop comes first because IF NOT EXISTS makes createTables do nothing on an existing
		// table.
		dropTables(db);
		createTables(db);
	}

    /**
     * Returns the long in paramColumnName for the first row whose key column equals primaryKey. It
     * returns 0 when nothing matches or the query fails.
     */
    public static long getLongValue(String primaryKeyColumnName, String primaryKey, String paramColumnName) {
        Cursor cursor = null;

        long result = 0;
        String query = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            // quotes are doubled so the key stays a single SQL literal
            query = "select * from " + DOCUMENT_TABLE + " where " + primaryKeyColumnName + " = '" + String.valueOf(primaryKey).replace("'", "''") + "'";
            try {
                cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getLong(cursor.getColumnIndex(paramColumnName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }

        return result;
    }

    /**
     * Reports whether a document of the given type already uses fileName. The type must match
     * exactly, while the name is compared with COLLATE NOCASE. For example, Invoice.pdf matches a
     * stored invoice.PDF, because SQLite's NOCASE folds ASCII letters only.
     */
    public static boolean isFileNameExists(int documentTypeToCheck,String fileName){
        Cursor cursor = null;

        String query = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            query = "select * from " + DOCUMENT_TABLE + " where " +
                    COLUMN_DOCUMENT_TYPE + " = "+ documentTypeToCheck +" and " +
                    COLUMN_DOCUMENT_NAME + " = '" + String.valueOf(fileName).replace("'", "''") + "' COLLATE NOCASE";
            try {
                cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
            } catch (DorbevioException e) {
                e.printStackTrace();
            }
            if (cursor != null && cursor.moveToFirst()) {
                // Returning here still runs the finally block, so the cursor is closed and the
                // transaction ended.
                return true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }

        // Also reached when the query fails, so a failed check reads as no clash.
        return false;
    }

    /**
     * Counts documents for the kit guid that have status dockStatus. A status of -1 counts them
     * whatever their status.
     */
    public static int getTotalDocumentsBasedOn(int dockStatus, String GUID) throws DorbevioException {
        Cursor cursor = null;
        int result = 0;
        try {
            try {
                DorbevioApplication.applicationDataBase.beginTransaction();
                String query = "SELECT COUNT(*) as count FROM " + DOCUMENT_TABLE + " where "+
                        COLUMN_DOCUMENT_STATUS+ " = " + dockStatus + " and " +
                        COLUMN_FK_DK_GUID+ " = '" + String.valueOf(GUID).replace("'", "''")+"'";
                // -1 swaps in a query without the status condition. For example, dockStatus 2
                // counts only rows with document_status 2, while -1 counts every row for that
                // guid.
                if(dockStatus == -1){
                    query = "SELECT COUNT(*) as count FROM " + DOCUMENT_TABLE + " where "+
                            COLUMN_FK_DK_GUID+ " = '" + String.valueOf(GUID).replace("'", "''")+"'";
                }
                cursor = DorbevioApplication.applicationDataBase.getQueryResult(query, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // COUNT(*) yields one row even when no document matches, and the alias count
                    // is how its column is found.
                    result = cursor.getInt(cursor.getColumnIndex("count"));
                }
                return result;
            }catch(Exception e){
                // Any failure, including a query error, is printed here, and the method returns
                // the 0 it started with instead of throwing.
                e.printStackTrace();
            }
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return result;
    }

    /**
     * Sets the same status on every document row of the kit with guid dkGuid.
     */
    public static void updateDkDocumentStatus(final int status, final String dkGuid) throws DorbevioException {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DOCUMENT_STATUS, status);
        DorbevioApplication.applicationDataBase.update(DOCUMENT_TABLE, cv,  COLUMN_FK_DK_GUID + " = ?", new String[]{dkGuid});
    }


	/**
	 * documentType is bound as text against the INTEGER column. The method returns true when at
	 * least one row was deleted.
	 */
	public static boolean removeDocumentFromDBByType(String documentType) throws DorbevioException {
		try {
			int deletedRows = DorbevioApplication.applicationDataBase.delete(DOCUMENT_TABLE, DocumentTable.COLUMN_DOCUMENT_TYPE + " = ?",
					new String[]{documentType});
			return (deletedRows != 0 && deletedRows > 0);
		} catch (DorbevioException e) {
			// A delete failure is rethrown as a new DorbevioException with the DATABASE_DELETE_ERR
			// code.
			throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
		}
	}

	public static void removeAllDocsByType(int docType){
		List<DocumentModel> documentModels = null;
		try {
			// The documents come from UserManagementAction for the user id or guid held by the
			// Application instance. If that lookup throws, the list stays null and nothing is
			// deleted.
			documentModels = new UserManagementAction().getDocuments(Application.getInstance().getUserProfileUserIdOrGuid(),docType);
		} catch (DorbevioException e) {
			e.printStackTrace();
		}
		if(documentModels != null && documentModels.size()>0){
			for(DocumentModel documentModel : documentModels){
				try {
					if(documentModel.getGuid() == null) {
						// A null guid is replaced by an empty string before the delete call.
						documentModel.setGuid("");
					}
					new DocumentManagementAction().deleteDocumentFromDB(documentModel.getGuid());
				} catch (DorbevioException e) {
					// A failed delete is printed and the loop goes on with the next document.
					e.printStackTrace();
				}
			}
		}
	}


}
