package com.dorbevio.vendor.database.migration;

import android.database.Cursor;
import android.database.DatabaseUtils;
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
    private final int length;
    private final int precision;
    private final int scale;
    private final boolean notNull;
    private final String defaultValue;

    /**
     * length gives a type such as VARCHAR(length); precision and scale one such as
     * DECIMAL(precision,scale); 0 leaves them out. An empty defaultValue adds no DEFAULT clause.
     */
    public AddTableColumn(int statementType, String tableName, String columnName, String columnType,
            int length, int precision, int scale, boolean notNull, String defaultValue) {
        super(statementType);
        this.tableName = tableName;
        this.columnName = columnName;
        this.columnType = columnType;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.notNull = notNull;
        this.defaultValue = defaultValue;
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
        database.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + getColumnDefinition());
    }

    private String getColumnDefinition() {
        StringBuilder definition = new StringBuilder(columnName).append(' ').append(columnType);
        if (length > 0) {
            definition.append('(').append(length).append(')');
        } else if (precision > 0) {
            definition.append('(').append(precision).append(',').append(scale).append(')');
        }
        if (notNull) {
            definition.append(" NOT NULL");
        }
        if (defaultValue != null && defaultValue.length() > 0) {
            definition.append(" DEFAULT ").append(DatabaseUtils.sqlEscapeString(defaultValue));
        }
        return definition.toString();
    }
}
