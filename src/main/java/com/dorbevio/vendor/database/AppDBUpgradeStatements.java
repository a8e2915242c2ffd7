/*
 * Maps a target database version to the schema changes needed to reach it, as a list of
 * DatabaseBaseModel entries, or null when that version has no statements. Versions 35, 98 and 166
 * add TEXT columns through AddTableColumn. Version 40 only sets a preference flag and returns
 * null, so a null result does not always mean nothing happened.
 */
package com.dorbevio.vendor.database;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.database.migration.AddTableColumn;
import com.dorbevio.vendor.datasets.ProductTable;
import com.dorbevio.vendor.datasets.UserProfileTable;
import com.dorbevio.vendor.util.AccessPreferences;

import java.util.ArrayList;
import java.util.List;

public class AppDBUpgradeStatements {
    public static List<DatabaseBaseModel> getStatements(int upgradeTo) {
        List<DatabaseBaseModel> upgradeStatements;
        // Only exact version numbers match; any other value, such as 36, falls to default and
        // returns null.
        switch (upgradeTo) {

            case 35:
                upgradeStatements = new ArrayList<DatabaseBaseModel>();
                AddTableColumn statements1 = new AddTableColumn(3, UserProfileTable.USER_PROFILE_TABLE, UserProfileTable.COLUMN_PLAN_CODE, "TEXT", 0, 0, 0, false, new String(""));

                upgradeStatements.add(statements1);
                break;
            case 40:
                // This case has a side effect on every call: it stores true under
                // IS_MAJOR_SECURITY_RELEASED in the application's preferences, so calling
                // getStatements(40) just to inspect the result still sets the flag.
                AccessPreferences.put(DorbevioApplication.getApplication(),
                        "IS_MAJOR_SECURITY_RELEASED", true);
                upgradeStatements = null;
                break;

            case 98:
                upgradeStatements = new ArrayList<DatabaseBaseModel>();
                AddTableColumn statements2 = new AddTableColumn(3, UserProfileTable.USER_PROFILE_TABLE, UserProfileTable.COLUMN_PLAN_CODE, "TEXT", 0, 0, 0, false, new String(""));

                upgradeStatements.add(statements2);
                break;
            case 166:
                upgradeStatements = new ArrayList<>();
                // Version 166 adds two TEXT columns to the product table, and they enter the list
                // in the order built: notify title first, then notify runs-at.
                AddTableColumn statements = new AddTableColumn(
                        3,
                        ProductTable.PRODUCT_TABLE,
                        ProductTable.COLUMN_NOTIFY_TITLE,
                        "TEXT", 0, 0, 0, false, new String(""));
                AddTableColumn statements3  = new AddTableColumn(
                        3,
                        ProductTable.PRODUCT_TABLE,
                        ProductTable.COLUMN_NOTIFY_RUNS_AT,
                        "TEXT", 0, 0, 0, false, new String(""));

                upgradeStatements.add(statements);
                upgradeStatements.add(statements3);
                break;
            default:
                upgradeStatements = null;
                break;
        }
        return upgradeStatements;
    }
}
