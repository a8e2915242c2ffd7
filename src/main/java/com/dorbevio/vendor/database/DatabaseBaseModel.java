package com.dorbevio.vendor.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * One schema change of a database upgrade step (see AppDBUpgradeStatements).
 */
public abstract class DatabaseBaseModel {

    /**
     * Applies the change; a failure throws android.database.SQLException.
     */
    public abstract void execute(SQLiteDatabase database);
}
