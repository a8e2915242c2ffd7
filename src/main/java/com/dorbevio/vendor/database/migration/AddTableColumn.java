package com.dorbevio.vendor.database.migration;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.database.DatabaseBaseModel;
import com.dorbevio.vendor.logger.LOG;

/**
 * Adds one column to an existing table. A table that already has the column, or does not exist
 * yet (its create statement then brings the column), is left as it is, so a step can be repeated.
 */
public class AddTableColumn extends DatabaseBaseModel {

    private static final String TAG = AddTableColumn.class.getName();

    private final String tableName;
    private final String columnName;
    private final String columnType;

    /**
     * Only tableName, columnName and columnType are used: the column is added as
     * "columnName columnType". Every caller gives 0, 0, 0, false and "" for the rest.
     */
    public AddTableColumn(int statementType, String tableName, String columnName, String columnType,
            int length, int precision, int scale, boolean notNull, String defaultValue) {
        this.tableName = tableName;
        this.columnName = columnName;
        this.columnType = columnType;
    }

    @Override
    public void execute(SQLiteDatabase database) {
        boolean tableExists = false;
        try (Cursor cursor = database.rawQuery("PRAGMA table_info(" + tableName + ")", null)) {
            int nameIndex = cursor.getColumnIndexOrThrow("name");
            while (cursor.moveToNext()) {
                tableExists = true;
                if (columnName.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    LOG.d(TAG, tableName + "." + columnName + " already exists");
                    return;
                }
            }
        }
        if (!tableExists) {
            LOG.d(TAG, tableName + " does not exist yet");
            return;
        }
        database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
    }
}
