/*
 * Always reports TYPE_GENERAL, so adapters switching on getType() give it the content layout; the
 * user stays null until setConsumerReport is called.
 */
package com.dorbevio.vendor.ui.util.groupdata;

import com.dorbevio.vendor.model.newapis.UserModel;

/**
 * General row of a date-grouped list, holding one UserModel.
 */
public class UniqueConsumerDataGeneralItem extends GroupDataListItem {

    private UserModel consumerReport;

    @Override
    public int getType() {
        return TYPE_GENERAL;
    }

    public UserModel getConsumerReport() {
        return consumerReport;
    }

    public void setConsumerReport(UserModel consumerReport) {
        this.consumerReport = consumerReport;
    }
}
