/*
 * Keeps one SQLiteDatabase connection for a file path and prepares it when constructed: the file
 * is opened or created, its stored schema version is compared with the app's version code,
 * upgrades run when the stored version is older, and each table helper is then asked to create its
 * tables. After that, insert, update and delete each wrap one statement in its own transaction
 * through beginTransaction, commitToDB and endTransaction. The query methods return Cursors that
 * the caller must close. All methods share the mConnectort handle; closeDB sets it to null, and
 * openDB reopens the same path without repeating the version checks. Database failures reach
 * callers as DorbevioException carrying an error code.
 */
package com.dorbevio.vendor.app;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.dorbevio.vendor.database.AppDatabaseUpgrade;
import com.dorbevio.vendor.datasets.BrandProductCategoryMappingTable;
import com.dorbevio.vendor.datasets.BrandTable;
import com.dorbevio.vendor.datasets.BusinessProfileTable;
import com.dorbevio.vendor.datasets.CampaignTable;
import com.dorbevio.vendor.datasets.DataSyncTrackTable;
import com.dorbevio.vendor.datasets.DigitalKitCreditStatusTable;
import com.dorbevio.vendor.datasets.DigitalKitDataTable;
import com.dorbevio.vendor.datasets.DigitalKitDynamicLabelsTable;
import com.dorbevio.vendor.datasets.DocumentTable;
import com.dorbevio.vendor.datasets.EntityTypeTable;
import com.dorbevio.vendor.datasets.FeedbackAnswerOptionTable;
import com.dorbevio.vendor.datasets.FeedbackTable;
import com.dorbevio.vendor.datasets.IssuedKitDetailsTable;
import com.dorbevio.vendor.datasets.ModelNumberWithBrandTable;
import com.dorbevio.vendor.datasets.NotificationTable;
import com.dorbevio.vendor.datasets.ProductCategoryTable;
import com.dorbevio.vendor.datasets.ProductServiceTypeTable;
import com.dorbevio.vendor.datasets.ProductShceduleEventTable;
import com.dorbevio.vendor.datasets.ProductTable;
import com.dorbevio.vendor.datasets.ProductTypeTable;
import com.dorbevio.vendor.datasets.PurchaseOrdersTable;
import com.dorbevio.vendor.datasets.PurchaseTrackingStatusTable;
import com.dorbevio.vendor.datasets.ServiceRequestTable;
import com.dorbevio.vendor.datasets.UserProfileTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.util.AccessPreferences;

public class ApplicationDataBase {
    // ////////////////////////////////////////////////////////////////////////////////
    // ########## CONSTANTs ##########
    // ///////////////////////////////////////////////////////////////////////////////
    public static String TAG = ApplicationDataBase.class.getName();
    // ///////////////////////////////////////////////////////////////////////////////
    // ########## Class Variables ##########
    // ///////////////////////////////////////////////////////////////////////////////

    private SQLiteDatabase mConnectort;
    /**
     * Kept so that openDB can reopen the same file after closeDB.
     */
    private String dbPath;

    /**
     * Opens or creates the file at DB_PATH and brings its schema to the app's version code before
     * the object can be used. Any failure surfaces as DorbevioException.
     */
    public ApplicationDataBase(String DB_PATH) throws DorbevioException {
        super();
        this.dbPath = DB_PATH;
        createDataBase();
    }

    /**
     * Worked example with app version code 47. A new file reads version 0, is stamped 47 and only
     * gets its tables. A file at 45 runs onUpgrade(46) and then onUpgrade(47), stamping each one,
     * and then creates tables. A file at 30 skips the per-version steps, sets the preference flag
     * and jumps straight to 47. A stored version higher than the app's matches neither branch, so
     * nothing is created or stamped.
     */
    private void createDataBase() throws DorbevioException {
        try {
            // CREATE_IF_NECESSARY makes an empty file when none exists, and SQLite reports version
            // 0 for it; the check below relies on that.
            mConnectort = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            int appVersion = mConnectort.getVersion();

            if (appVersion == 0) {
                // Freshly created database: stamp it with the current version
                mConnectort.setVersion(DorbevioApplication.getVersionCode());
                appVersion = DorbevioApplication.getVersionCode();
            }

            // This branch runs on every start where the versions already match, so table creation
            // is attempted on each open, not only the first.
            if (DorbevioApplication.getVersionCode() == appVersion) {
                createAllTables();
            } else if (DorbevioApplication.getVersionCode() > appVersion) {
                // Databases older than version 40 get no per-version upgrade steps. They are only
                // flagged in preferences under IS_MAJOR_SECURITY_RELEASED and stamped with the
                // current version before tables are created.
                if (appVersion < 40) {
                    AccessPreferences.put(DorbevioApplication.getApplication(),
                            "IS_MAJOR_SECURITY_RELEASED", true);
                    mConnectort.setVersion(DorbevioApplication.getVersionCode());
                    mConnectort.getVersion();
                    // When application is updated
                } else {
                    while (appVersion < DorbevioApplication.getVersionCode()) {
                        // The counter is raised before onUpgrade, so each call receives the
                        // version being moved to, not the one being left.
                        appVersion++;
                        // Do Action Based on Version
                        if (!(new AppDatabaseUpgrade(mConnectort).onUpgrade(appVersion))) {
                            // The version is stamped only after a step returns true. When a step
                            // fails, the file keeps the last version that fully upgraded, and a
                            // later open resumes from the next step.
                            throw new DorbevioException(DorbevioException.DATABASE_UPGRADE_ERROR);
                        }

                        mConnectort.setVersion(appVersion);
                        // Reading the version back makes the loop condition use what SQLite
                        // actually stored.
                        appVersion = mConnectort.getVersion();
                    }
                }
                // Both the version-jump path and the step-by-step path end here, so tables are
                // created after any upgrade.
                createAllTables();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            closeDB();
            throw new DorbevioException(DorbevioException.DATABASE_CREATION_ERROR, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            closeDB();
            throw new DorbevioException("Error While Creating DataBase : " + e.getMessage());
        }
    }

    /**
     * Passes the same connection to each table helper in a fixed order, with no transaction around
     * the calls. An SQLException partway through leaves the earlier tables created, skips the
     * later ones and is reported as DATABASE_UPGRADE_STATEMENT_ERROR.
     */
    private void createAllTables() throws DorbevioException {
        try {

            UserProfileTable.createTables(getDatabase());
            ProductCategoryTable.createTables(getDatabase());
            ProductTypeTable.createTables(getDatabase());
            BrandTable.createTables(getDatabase());
            BrandProductCategoryMappingTable.createTables(getDatabase());
            DigitalKitCreditStatusTable.createTables(getDatabase());
            IssuedKitDetailsTable.createTables(getDatabase());
            ModelNumberWithBrandTable.createTables(getDatabase());
            DigitalKitDynamicLabelsTable.createTables(getDatabase());
            BusinessProfileTable.createTables(getDatabase());
            DocumentTable.createTables(getDatabase());
            DigitalKitDataTable.createTables(getDatabase());
            DataSyncTrackTable.createTables(getDatabase());
            EntityTypeTable.createTables(getDatabase());
            ProductTable.createTables(getDatabase());
            CampaignTable.createTables(getDatabase());
            FeedbackTable.createTables(getDatabase());
            FeedbackAnswerOptionTable.createTables(getDatabase());
            ServiceRequestTable.createTables(getDatabase());
            NotificationTable.createTables(getDatabase());
            ProductServiceTypeTable.createTables(getDatabase());
            ProductShceduleEventTable.createTables(getDatabase());
            PurchaseOrdersTable.createTables(getDatabase());
            PurchaseTrackingStatusTable.createTables(getDatabase());
        } catch (SQLException e) {
            e.printStackTrace();

            throw new DorbevioException(DorbevioException.DATABASE_UPGRADE_STATEMENT_ERROR);
        }
    }

    /**
     * Resets the same tables in the same order as createAllTables. No transaction wraps the calls,
     * so a failure partway leaves the tables before it reset and the rest unchanged. A table added
     * to one list is not covered by the other.
     */
    public void resetAllTables() throws DorbevioException {
        try {
            UserProfileTable.reset(getDatabase());
            ProductCategoryTable.reset(getDatabase());
            ProductTypeTable.reset(getDatabase());
            BrandTable.reset(getDatabase());
            BrandProductCategoryMappingTable.reset(getDatabase());
            DigitalKitCreditStatusTable.reset(getDatabase());
            IssuedKitDetailsTable.reset(getDatabase());
            ModelNumberWithBrandTable.reset(getDatabase());
            DigitalKitDynamicLabelsTable.reset(getDatabase());
            BusinessProfileTable.reset(getDatabase());
            DocumentTable.reset(getDatabase());
            DigitalKitDataTable.reset(getDatabase());
            DataSyncTrackTable.reset(getDatabase());
            EntityTypeTable.reset(getDatabase());
            ProductTable.reset(getDatabase());
            CampaignTable.reset(getDatabase());
            FeedbackTable.reset(getDatabase());
            FeedbackAnswerOptionTable.reset(getDatabase());
            ServiceRequestTable.reset(getDatabase());
            NotificationTable.reset(getDatabase());
            ProductServiceTypeTable.reset(getDatabase());
            ProductShceduleEventTable.reset(getDatabase());
            PurchaseOrdersTable.reset(getDatabase());
            PurchaseTrackingStatusTable.reset(getDatabase());
        } catch (SQLException e) {
            e.printStackTrace();
            throw new DorbevioException(DorbevioException.DATABASE_UPGRADE_STATEMENT_ERROR);
        }
    }

    /**
     * Returns the live handle. It is null after closeDB and replaced by a new object after openDB,
     * so callers should not hold on to it across those calls.
     */
    public SQLiteDatabase getDatabase() {
        return mConnectort;
    }

    /**
     * Opens read-write without CREATE_IF_NECESSARY, so the file must already exist. No version
     * check or table creation runs, and any failure is reported as DATABASE_UPDATE_ERR with the
     * cause discarded.
     */
    public void openDB() throws DorbevioException {
        try {
            mConnectort = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
        }
    }

    /**
     * Counts rows with COUNT(*) and returns true only for a count above zero. Any failure, such as
     * a table that does not exist, is caught and printed, leaving count at 0 and the result false.
     * An empty table and a missing one therefore look the same.
     */
    public boolean isTableCreatedAndRowsExists(final String tableName) {
        int count = 0;
        Cursor cursor = null;
        try {
            // The transaction is never marked successful, so endTransaction rolls it back. Nothing
            // is written here, so only the read is enclosed.
            beginTransaction();
            cursor = getQueryResult("SELECT COUNT(*) as count FROM " + tableName, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The alias given in the SELECT is what lets getColumnIndex find the column.
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            endTransaction();
        }
        return (count > 0) ? true : false;
    }

    public long insert(String tableName, String nullColumnHack, ContentValues initialValues) throws DorbevioException {
        long savedRow = -1;
        try {
            beginTransaction();
            // insertOrThrow raises an exception on a constraint or SQL error instead of returning
            // -1. On success the new row id is returned; on failure DATABASE_UPDATE_ERR is thrown
            // and nothing is committed.
            savedRow = mConnectort.insertOrThrow(tableName, nullColumnHack, initialValues);
            commitToDB();
        } catch (Exception e) {
            Log.d(TAG, "ERROR : while Inserting in to data base");
            e.printStackTrace();
            throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
        } finally {
            // The caller's ContentValues are emptied whether or not the insert succeeded, so they
            // must be refilled before any retry.
            initialValues.clear();
            endTransaction();
        }
        return savedRow;
    }

    /**
     * Returns the number of rows changed, which is 0 when the where clause matches nothing. Any
     * exception becomes DATABASE_UPDATE_ERR and rolls back, and like insert it empties the
     * ContentValues passed in.
     */
    public int update(String tableName, ContentValues initialValues, String whereClause, String[] whereArgs)
            throws DorbevioException {
        int savedRow = -1;
        try {
            beginTransaction();
            savedRow = mConnectort.update(tableName, initialValues, whereClause, whereArgs);
            commitToDB();
        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
        } finally {
            initialValues.clear();
            endTransaction();
        }
        return savedRow;
    }

    /**
     * A null whereClause makes SQLiteDatabase.delete remove every row. Only SQLiteException is
     * converted to DATABASE_DELETE_ERR; other runtime exceptions pass through unchanged after the
     * transaction ends without a commit.
     */
    public int delete(String tableName, String whereClause, String[] whereArgs) throws DorbevioException {
        int deletedRow = -1;
        try {
            beginTransaction();

            deletedRow = mConnectort.delete(tableName, whereClause, whereArgs);
            commitToDB();
        } catch (SQLiteException e) {
            throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR, "Delete record failed");
        } finally {
            endTransaction();
        }
        return deletedRow;
    }

    /**
     * No transaction is used here, and the returned Cursor belongs to the caller, who must close
     * it.
     */
    public Cursor getQueryResult(String statement, String[] bindings) throws DorbevioException {
        Cursor newCursor = null;

        try {
            newCursor = mConnectort.rawQuery(statement, bindings);
            return newCursor;
        } catch (SQLException e) {
            e.printStackTrace();
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        }

    }

    public void execSQL(String statement, String[] bindings) throws DorbevioException {
        try {
            // Statements without parameters go through the single-argument execSQL, so callers may
            // pass null bindings.
            if (bindings == null) {
                mConnectort.execSQL(statement);
            } else {
                mConnectort.execSQL(statement, bindings);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        }

    }

    /**
     * Thin wrapper over SQLiteDatabase.query. Only SQLiteException is converted, carrying the
     * driver's message, and the Cursor is the caller's to close.
     */
    public Cursor getSqlQueryResult(String tableName, String[] columnsToSelect, String selectionCriteria,
            String[] selectionArgs, String groupBy, String having, String sortBy) throws DorbevioException {
        try {

            return mConnectort.query(tableName, columnsToSelect, selectionCriteria, selectionArgs, groupBy, having,
                    sortBy);

        } catch (SQLiteException e) {
            throw new DorbevioException(null, e.getMessage());
        }
    }

    /**
     * Makes the same query call as getSqlQueryResult and returns every matching row. No row limit
     * is applied, so the where clause decides how many rows come back.
     */
    public Cursor getSingleElement(String tableToUse, String[] elementToSelect, String whereClause, String[] whereArgs,
            String groupBy, String having, String orderBy) throws DorbevioException {
        try {
            return mConnectort.query(tableToUse, elementToSelect, whereClause, whereArgs, groupBy, having, orderBy);
        } catch (SQLException e) {
            e.printStackTrace();

            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        }
    }

    /**
     * Pairs with commitToDB and endTransaction: begin, do the work, mark success, then end in a
     * finally block. Android transactions nest, so when an outer transaction is open, work here
     * becomes permanent only when the outer one ends successfully.
     */
    public void beginTransaction() {
        if (mConnectort != null) {
            mConnectort.beginTransaction();
        }
    }

    public void endTransaction() {
        // Checking inTransaction lets finally blocks call this even when beginTransaction never
        // ran, without an IllegalStateException.
        if (mConnectort != null && mConnectort.inTransaction()) {
            mConnectort.endTransaction();
        }
    }

    /**
     * Only marks the current transaction successful; the commit itself happens at the following
     * endTransaction.
     */
    public void commitToDB() {
        if (mConnectort != null) {
            System.out.println("Commiting DB");
            mConnectort.setTransactionSuccessful();
        }
    }

    public void closeDB() {
        // The handle is set to null only when it was still open; an already closed handle stays
        // referenced.
        if (mConnectort != null && mConnectort.isOpen()) {
            mConnectort.close();
            mConnectort = null;
        }
    }

}
