/*
 * Answers whether a table holds at least one row matching one or two column-equality tests,
 * querying the shared applicationDataBase. Values are bound as ? parameters, but table and column
 * names are joined into the SQL text, so they must be valid identifiers. Any failure is rethrown
 * as a DorbevioException carrying DATABASE_RETREIVAL_ERR, without the original exception attached.
 */
package com.dorbevio.vendor.database;

import android.database.Cursor;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.exception.DorbevioException;

public class DBUtils {


    public boolean valueDetailsExistsInTable(String tableName, String whereClauseColumn, String whereClauseValue) throws DorbevioException {

        String selectQuery;
        boolean returnValue = true;
        Cursor cursor = null;
        try {
            // beginTransaction is matched by endTransaction in the finally block, so the
            // transaction is closed whether the query finds a row, finds nothing or throws.
            DorbevioApplication.applicationDataBase.beginTransaction();
            selectQuery = "select * from " + tableName + " where " + whereClauseColumn + " = ?";
            // String.valueOf of a null String gives the text "null", so a null argument matches
            // rows holding that literal text, never SQL NULL.
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(selectQuery, new String[]{String.valueOf(whereClauseValue)});
            // moveToFirst returns false on an empty result, so existence comes down to whether a
            // first row exists.
            if (cursor != null && cursor.moveToFirst()) {
                returnValue = true;

            } else {
                returnValue = false;

            }

        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            DorbevioApplication.applicationDataBase.endTransaction();
        }

        return returnValue;


    }


    public boolean valueDetailsExistsInTable(String tableName, String columnName1, String columnValue1, String columnName2, String columnValue2) throws DorbevioException {

        String selectQuery;


        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            selectQuery = "select * from " + tableName + " where " + columnName1 + " = ?" + " and " + columnName2 + " = ?";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(selectQuery, new String[]{columnValue1, columnValue2});
            // True only when the cursor is non-null and has a first row; the finally block still
            // closes the cursor and ends the transaction after this value is computed.
            return !(cursor == null || !cursor.moveToFirst());

        } catch (Exception e) {
            throw new DorbevioException(DorbevioException.DATABASE_RETREIVAL_ERR);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            DorbevioApplication.applicationDataBase.endTransaction();
        }

    }


}
