/*
 * Always reports TYPE_GENERAL, so adapters that switch on getType() give it the content layout;
 * its campaign stays null until setCampaignReport is called.
 */
package com.dorbevio.vendor.ui.util.groupdata;

import com.dorbevio.vendor.model.newapis.CampaignModel;

/**
 * General row of a date-grouped list, holding one CampaignModel.
 */
public class CampaignGroupDataGeneralItem extends GroupDataListItem {

    private CampaignModel campaignReport;

    @Override
    public int getType() {
        return TYPE_GENERAL;
    }

    public CampaignModel getCampaignReport() {
        return campaignReport;
    }

    public void setCampaignReport(CampaignModel campaignReport) {
        this.campaignReport = campaignReport;
    }
}
