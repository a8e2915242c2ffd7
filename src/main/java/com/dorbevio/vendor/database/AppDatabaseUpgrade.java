package com.dorbevio.vendor.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dorbevio.vendor.logger.LOG;

import java.util.List;

/**
 * Brings a stored database up by one version: ApplicationDataBase calls onUpgrade once for each
 * version between the stored one and the app's, in order.
 */
public class AppDatabaseUpgrade {

    private static final String TAG = AppDatabaseUpgrade.class.getName();

    private final SQLiteDatabase database;

    public AppDatabaseUpgrade(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Runs the changes AppDBUpgradeStatements lists for upgradeTo in one transaction. True when
     * they all applied or the version has none; false, with nothing applied, when one failed.
     */
    public boolean onUpgrade(int upgradeTo) {
        List<DatabaseBaseModel> statements = AppDBUpgradeStatements.getStatements(upgradeTo);
        if (statements == null) {
            return true;
        }
        database.beginTransaction();
        try {
            for (DatabaseBaseModel statement : statements) {
                statement.execute(database);
            }
            database.setTransactionSuccessful();
            LOG.d(TAG, "Upgraded database to version " + upgradeTo);
            return true;
        } catch (SQLException e) {
            LOG.e(TAG, "Upgrade to version " + upgradeTo + " failed", e);
            return false;
        } finally {
            database.endTransaction();
        }
    }
}
