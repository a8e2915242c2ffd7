package com.dorbevio.vendor.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * One schema change of a database upgrade step (see AppDBUpgradeStatements). statementType tells
 * the kind of change (3: AddTableColumn).
 */
public abstract class DatabaseBaseModel {

    protected final int statementType;

    protected DatabaseBaseModel(int statementType) {
        this.statementType = statementType;
    }

    /**
     * Applies the change; a failure throws android.database.SQLException.
     */
    public abstract void execute(SQLiteDatabase database);
}
