/*
 * Maps campaign models to and from rows of the campaigns table in the application-wide database
 * held on DorbevioApplication. Writes go through storeOrUpdateCampaignToDB: it builds a
 * ContentValues row, stores the attached documents and feedback questions through
 * DocumentManagementAction and FeedbackAction, and then updates or inserts by guid;
 * storeOrUpdateAllCampaigns simply loops over it. The four read methods run a select ordered by
 * last-updated time and copy each row back onto a CampaignModel, and the model-building ones also
 * attach that campaign's documents and feedback questions, fetched by guid. Removal deletes rows
 * by type or by guid and then clears the matching feedback questions. No instance state is kept,
 * so each call stands alone against the shared database object.
 */
package com.dorbevio.vendor.ui.action;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.database.DBUtils;
import com.dorbevio.vendor.datasets.CampaignTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.newapis.CampaignFilterModel;
import com.dorbevio.vendor.model.newapis.CampaignModel;
import com.dorbevio.vendor.model.newapis.CampaignResultModel;
import com.dorbevio.vendor.model.newapis.DocumentModel;
import com.dorbevio.vendor.model.newapis.FeedbackQuestionModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Action class used for storing campaign into database.
 */
public class CampaignAction {

    /**
     * Holds the fully qualified class name from getName(), i.e.
     * com.dorbevio.vendor.ui.action.CampaignAction, not the simple name.
     */
    public static final String TAG = CampaignAction.class.getName();

    /**
     * Store all the campaigns into campaign table
     *
     * @param campaignModels list of campaign models
     */
    public void storeOrUpdateAllCampaigns(List<CampaignModel> campaignModels) {
        // A null or empty list returns at once without touching the database, so callers may pass
        // whatever the source produced without checking it first.
        if (campaignModels != null && campaignModels.size() > 0) {
            // Models are written in list order, so a later model with the same guid as an earlier
            // one updates the row the earlier one inserted. For example, two models with guid g1
            // and titles A then B leave the row titled B.
            for (CampaignModel campaignModel : campaignModels) {
                try {
                    // Only DorbevioException is handled per item. A null element makes the called
                    // method throw a NullPointerException on getGuid(), which escapes this catch,
                    // ends the loop and leaves the remaining models unstored.
                    storeOrUpdateCampaignToDB(campaignModel);
                } catch (DorbevioException ne) {
                    // A campaign that fails is skipped and the loop moves on to the next one.
                    ne.printStackTrace();
                }
            }
        }
    }

    /**
     * store the campaign into campaign table
     *
     * @param campaignModel campaign model to be stored.
     */
    public void storeOrUpdateCampaignToDB(CampaignModel campaignModel) throws DorbevioException {
        // Builds one row from the model and either updates the row with the same guid or inserts a
        // new one. Related documents and feedback questions are stored first. The model must not
        // be null. Only DorbevioException is caught here, so any other runtime exception reaches the
        // caller.
        try {

            // Collects only the fields that pass the checks below. On an update, only the columns
            // present here change, so a field skipped because it is null or empty keeps the value
            // already stored in the row.
            ContentValues campaignTableValues = new ContentValues();

            // The guid is added only when it is non-empty. The same test decides further down
            // whether any row is written at all, so it also guarantees that the values are never
            // empty when they reach insert or update.
            if (campaignModel.getGuid() != null && campaignModel.getGuid().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_GUID, campaignModel.getGuid());

            // For every text field here and below, null and the empty string are treated alike and
            // skipped. For example, a model with campaignCode "" leaves an existing row's code
            // untouched on update rather than blanking it.
            if (campaignModel.getCampaignCode() != null && campaignModel.getCampaignCode().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_CODE, campaignModel.getCampaignCode());

            if (campaignModel.getCampaignTitle() != null && campaignModel.getCampaignTitle().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_TITLE, campaignModel.getCampaignTitle());

            if (campaignModel.getCampaignMessage() != null && campaignModel.getCampaignMessage().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_MESSAGE, campaignModel.getCampaignMessage());

            if (campaignModel.getCampaignDescription() != null && campaignModel.getCampaignDescription().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_DESCRIPTION, campaignModel.getCampaignDescription());

            // Only the first entry of the timezone list is kept, and only when it is non-empty. A
            // list such as ["UTC", "GMT"] is stored as "UTC", and the readers below rebuild a
            // one-element list from it.
            if (campaignModel.getTimeZone() != null && campaignModel.getTimeZone().size() > 0
                    && campaignModel.getTimeZone().get(0) != null && campaignModel.getTimeZone().get(0).length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_TIMEZONE, campaignModel.getTimeZone().get(0));

            if (campaignModel.getOperatingSystem() != null && campaignModel.getOperatingSystem().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_OPERATING_SYSTEM, campaignModel.getOperatingSystem());

            if (campaignModel.getCronExpression() != null && campaignModel.getCronExpression().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CRON_EXPRESSION, campaignModel.getCronExpression());

            if (campaignModel.getCampaignAction() != null && campaignModel.getCampaignAction().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_ACTION, campaignModel.getCampaignAction());

            if (campaignModel.getConsumerName() != null && campaignModel.getConsumerName().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_CONSUMER_NAME, campaignModel.getConsumerName());

            if (campaignModel.getConsumerMobile() != null && campaignModel.getConsumerMobile().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_CONSUMER_MOBILE_NUMBER, campaignModel.getConsumerMobile());

            if (campaignModel.getCampaignStatusName() != null && campaignModel.getCampaignStatusName().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_STATUS_NAME, campaignModel.getCampaignStatusName());

            if (campaignModel.getQuestionGuid() != null && campaignModel.getQuestionGuid().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_QUESTION_GUID, campaignModel.getQuestionGuid());

            if (campaignModel.getPredicate() != null && campaignModel.getPredicate().length() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_PREDICATE, campaignModel.getPredicate());

            // Date objects are stored as epoch milliseconds from getTime(). Any date at or before
            // the epoch gives a value of 0 or less and is skipped, so it never overwrites a stored
            // value.
            if (campaignModel.getUpdatedDate() != null && campaignModel.getUpdatedDate().getTime() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_LAST_UPDATED_TIME, campaignModel.getUpdatedDate().getTime());

            if (campaignModel.getCreatedDate() != null && campaignModel.getCreatedDate().getTime() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE, campaignModel.getCreatedDate().getTime());

            // These date fields are already numeric and follow the same rule: null, zero and
            // negative values are left out of the row. For example, an expiry date of 0 keeps
            // whatever expiry the row already had.
            if (campaignModel.getExpiryDate() != null && campaignModel.getExpiryDate() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_EXPIRY_DATE, campaignModel.getExpiryDate());

            if (campaignModel.getStartDate() != null && campaignModel.getStartDate() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_START_DATE, campaignModel.getStartDate());

            if (campaignModel.getEndDate() != null && campaignModel.getEndDate() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_END_DATE, campaignModel.getEndDate());

            if (campaignModel.getExpiryDateFrom() != null && campaignModel.getExpiryDateFrom() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_EXPIRY_DATE_FROM, campaignModel.getExpiryDateFrom());

            if (campaignModel.getExpiryDateTo() != null && campaignModel.getExpiryDateTo() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_EXPIRY_DATE_TO, campaignModel.getExpiryDateTo());

            if (campaignModel.getCreatedDateFrom() != null && campaignModel.getCreatedDateFrom() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE_FROM, campaignModel.getCreatedDateFrom());

            if (campaignModel.getCreatedDateTo() != null && campaignModel.getCreatedDateTo() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE_TO, campaignModel.getCreatedDateTo());

            if (campaignModel.getNextTriggerDate() != null && campaignModel.getNextTriggerDate() > 0)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_NEXT_TRIGGER_DATE, campaignModel.getNextTriggerDate());

            // From here on, numeric fields need only be non-null, so zero and negative values are
            // written. A rating of 0.0 is therefore stored, but the readers below set the average
            // on the model only when it is greater than zero.
            if (campaignModel.getAverage() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_RATING_AVG, campaignModel.getAverage());

            if (campaignModel.getCampaignType() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_TYPE, campaignModel.getCampaignType());

            if (campaignModel.getSendSms() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_SEND_SMS, campaignModel.getSendSms());

            if (campaignModel.getTargetedAudience() != null)
                campaignTableValues.put(CampaignTable.COLUMN_TARGETED_AUDIENCE, campaignModel.getTargetedAudience());

            if (campaignModel.getPersistanceType() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_PERSISTENCE_TYPE, campaignModel.getPersistanceType());

            if (campaignModel.getSchedulerType() != null)
                campaignTableValues.put(CampaignTable.COLUMN_SCHEDULER_TYPE, campaignModel.getSchedulerType());

            if (campaignModel.getMobileAppType() != null)
                campaignTableValues.put(CampaignTable.COLUMN_MOBILE_APP_TYPE, campaignModel.getMobileAppType());

            if (campaignModel.getOnclickActionType() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_ON_CLICK_ACTION_TYPE, campaignModel.getOnclickActionType());

            if (campaignModel.getCampaignStatus() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_STATUS, campaignModel.getCampaignStatus());

            if (campaignModel.getTotalSent() != null)
                campaignTableValues.put(CampaignTable.COLUMN_TOTAL_CAMPAIGNS_SENT, campaignModel.getTotalSent());

            if (campaignModel.getCampaignFrequency() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_FREQUENCY, campaignModel.getCampaignFrequency());

            if (campaignModel.getNoOfTriggers() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_NO_OF_TRIGGERS, campaignModel.getNoOfTriggers());

            if (campaignModel.getNoOfEventTriggeed() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_NO_OF_EVENT_TRIGGERED, campaignModel.getNoOfEventTriggeed());

            if (campaignModel.getFeedbackAvg() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_FEEDBACK_AVG, campaignModel.getFeedbackAvg());

            if (campaignModel.getFeedbackParticipants() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_FEEDBACK_PARTICIPANTS, campaignModel.getFeedbackParticipants());

            if (campaignModel.getNoOfUnAnswered() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_UNANSWERED_COUNT, campaignModel.getNoOfUnAnswered());

            if (campaignModel.getOfferType() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_OFFER_TYPE, campaignModel.getOfferType());

            // The Boolean is unboxed by the comparison and written as 1 for true or 0 for false.
            // The readers turn any nonzero value back into true.
            if (campaignModel.isUpdateEnabled() != null)
                campaignTableValues.put(CampaignTable.COLUMN_CAMPAIGN_UPDATE_ENABLED,
                        (campaignModel.isUpdateEnabled() == true ? 1 : 0));

            /**
             *
             * Storing Digital Kiosk documents to DB.
             */

            if (campaignModel.getDocumentModels() != null && campaignModel.getDocumentModels().size() > 0) {

                // Each document is stored with the parent campaign's guid, and a new
                // DocumentManagementAction is created for each one. This runs before the guid
                // check further down, so documents are passed on even for a model whose own row is
                // then refused with DATABASE_UPDATE_ERR.
                for (DocumentModel documentModel : campaignModel.getDocumentModels()) {
                    (new DocumentManagementAction()).storeDKDocument(documentModel, campaignModel.getGuid());
                }
            }

            /**
             *
             * Storing Feedback questions.
             */

            if (campaignModel.getFeedbackQuestionModels() != null && campaignModel.getFeedbackQuestionModels().size() > 0) {
                // A FeedbackAction is created only when there are questions to store.
                FeedbackAction feedbackAction = new FeedbackAction();
                // The whole question list is handed over together with the full campaign model,
                // not just its guid, so the feedback side can read any campaign field it needs.
                // Like the documents, this happens before the campaign row itself is written.
                feedbackAction.storeAllFeedbackQuestions(campaignModel.getFeedbackQuestionModels(), campaignModel);
            }

            if (campaignModel.getCampaignFilterModels() != null && campaignModel.getCampaignFilterModels().size() > 0) {
                for (CampaignFilterModel campaignFilterModel : campaignModel.getCampaignFilterModels()) {
                }
            }

            if (campaignModel.getCampaignResultModels() != null && campaignModel.getCampaignResultModels().size() > 0) {
                for (CampaignResultModel campaignResultModel : campaignModel.getCampaignResultModels()) {
                }
            }
            // Without a non-empty guid there is no key to match an existing row, so the method
            // throws instead of inserting an unkeyed row.
            if (campaignModel.getGuid() != null && campaignModel.getGuid().length() > 0) {
                DBUtils dbUtil = new DBUtils();
                // Checks whether any row in the campaigns table already has this guid. That answer
                // chooses between update and insert, so the same model can be stored repeatedly
                // without creating duplicate rows through this path.
                boolean isCampaignExists = dbUtil.valueDetailsExistsInTable(
                        CampaignTable.CAMPAIGNS_TABLE,
                        CampaignTable.COLUMN_CAMPAIGN_GUID, campaignModel.getGuid());
                // Choosing the write by existence is what makes the method an upsert. For example,
                // storing guid g1 twice inserts on the first call and updates on the second,
                // changing only the columns that were put into the values.
                if (isCampaignExists) {
                    // The guid is passed as a bound argument in the where clause, not
                    // concatenated. Every row carrying that guid receives the same column values.
                    DorbevioApplication.applicationDataBase.update(CampaignTable.CAMPAIGNS_TABLE,
                            campaignTableValues, CampaignTable.COLUMN_CAMPAIGN_GUID + " = ?",
                            new String[]{campaignModel.getGuid()});
                } else {
                    // A new row gets only the collected columns. Columns left out take whatever
                    // default the table defines, and the values always hold at least the guid
                    // here.
                    DorbevioApplication.applicationDataBase.insert(
                            CampaignTable.CAMPAIGNS_TABLE, null, campaignTableValues);
                }
            } else {
                // A missing or empty guid is reported as DATABASE_UPDATE_ERR. The catch below
                // prints it and throws it on, so a single-campaign caller sees the failure while
                // the batch loop above skips to the next model.
                throw new DorbevioException(
                        DorbevioException.DATABASE_UPDATE_ERR);
            }
        } catch (DorbevioException ne) {
            // Failures are printed and passed on to the caller. When called from
            // storeOrUpdateAllCampaigns, the loop moves on to the next campaign.
            ne.printStackTrace();
            // The same exception instance is rethrown, so the caller keeps the original error
            // code, whether it came from this method's guid check or from the document and
            // feedback storage steps.
            throw ne;
        }
    }

    /**
     * fetch all campaigns.
     *
     * @return List of CampaignModel
     */
    public List<CampaignModel> fetchAllCampaigns(int limit, int offset, int campaignType) {

        // The result list is never null. It is empty when no rows match, and it may be partial if
        // an exception stops the row loop.
        List<CampaignModel> campaignModels = new ArrayList<CampaignModel>();
        // Declared outside the try so the finally block can close the cursor even when the query
        // or row mapping fails.
        Cursor cursor = null;

        try {
            // Each read is bracketed by beginTransaction here and endTransaction in finally. The
            // finally runs on every path, so every begin is paired with an end even after an
            // exception.
            DorbevioApplication.applicationDataBase.beginTransaction();
            // campaignType, offset and limit are ints concatenated straight into the SQL. SQLite
            // reads "LIMIT offset, limit" as skip offset rows, then take limit rows. For example,
            // limit 10 and offset 20 returns the 21st to 30th newest campaigns of that type.
            final String queryString = "select * from " + CampaignTable.CAMPAIGNS_TABLE
                    + " WHERE " + CampaignTable.COLUMN_CAMPAIGN_TYPE + " = " + campaignType
                    + " ORDER BY " + CampaignTable.COLUMN_CAMPAIGN_LAST_UPDATED_TIME + " DESC "
                    + " LIMIT " + offset + ", " + limit;
            // The selection arguments are null because every value is already written into the
            // query text.
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(
                    queryString, null);
            // moveToFirst returns false for an empty result, which skips the loop and returns the
            // empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // A fresh model is created for each row, so no field carries over from one
                    // campaign to the next.
                    CampaignModel campaignModel = new CampaignModel();
                    campaignModel
                            .setGuid(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_GUID)));
                    campaignModel
                            .setCampaignCode(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CODE)));
                    campaignModel
                            .setQuestionGuid(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_QUESTION_GUID)));
                    campaignModel
                            .setCampaignTitle(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TITLE)));
                    campaignModel
                            .setCampaignMessage(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_MESSAGE)));
                    campaignModel
                            .setCampaignDescription(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_DESCRIPTION)));

                    // Rebuilds the list from the single stored timezone. The list is always
                    // non-null: it is empty when the column is null or empty, and has one element
                    // otherwise.
                    List<String> timezones = new ArrayList<>();
                    if (cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TIMEZONE)) != null
                            && cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TIMEZONE)).length() > 0) {
                        timezones.add(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TIMEZONE)));
                    }
                    campaignModel
                            .setTimeZone(timezones);

                    campaignModel
                            .setOperatingSystem(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_OPERATING_SYSTEM)));

                    campaignModel
                            .setCronExpression(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CRON_EXPRESSION)));

                    campaignModel
                            .setCampaignAction(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_ACTION)));

                    campaignModel
                            .setConsumerName(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CONSUMER_NAME)));

                    campaignModel
                            .setConsumerMobile(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CONSUMER_MOBILE_NUMBER)));

                    campaignModel
                            .setCampaignStatusName(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_STATUS_NAME)));

                    campaignModel
                            .setQuestionGuid(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_QUESTION_GUID)));

                    campaignModel
                            .setPredicate(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_PREDICATE)));

                    // Unlike the store path, these numeric dates are copied without a positive
                    // check, so a row that never received one gets whatever getLong returns for
                    // that column.
                    campaignModel
                            .setExpiryDate(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_EXPIRY_DATE)));

                    campaignModel
                            .setStartDate(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_START_DATE)));

                    campaignModel
                            .setEndDate(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_END_DATE)));

                    campaignModel
                            .setExpiryDateFrom(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_EXPIRY_DATE_FROM)));

                    campaignModel
                            .setExpiryDateTo(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_EXPIRY_DATE_TO)));

                    campaignModel
                            .setCreatedDateFrom(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE_FROM)));

                    campaignModel
                            .setCreatedDateTo(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE_TO)));

                    campaignModel
                            .setNextTriggerDate(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_NEXT_TRIGGER_DATE)));

                    // The Date objects are built only for positive millisecond values. Otherwise
                    // the model's updated date stays at whatever a new CampaignModel holds.
                    if (cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_LAST_UPDATED_TIME)) > 0) {
                        campaignModel
                                .setUpdatedDate(new Date(
                                        cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_LAST_UPDATED_TIME))));
                    }

                    if (cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE)) > 0) {
                        campaignModel
                                .setCreatedDate(new Date(
                                        cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE))));
                    }

                    // The average is set only when it is greater than zero. A stored 0.0 therefore
                    // leaves the model's average at its default instead of becoming 0.0.
                    if (cursor.getDouble(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_RATING_AVG)) > 0) {
                        campaignModel
                                .setAverage(cursor.getDouble(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_RATING_AVG)));
                    }

                    // The int-valued fields from here on are read unconditionally, so every one of
                    // them is set on the model for each row.
                    campaignModel
                            .setCampaignType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TYPE)));

                    campaignModel
                            .setSendSms(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_SEND_SMS)));

                    campaignModel
                            .setTargetedAudience(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_TARGETED_AUDIENCE)));

                    campaignModel
                            .setPersistanceType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_PERSISTENCE_TYPE)));

                    campaignModel
                            .setSchedulerType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_SCHEDULER_TYPE)));

                    campaignModel
                            .setMobileAppType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_MOBILE_APP_TYPE)));

                    campaignModel
                            .setOnclickActionType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_ON_CLICK_ACTION_TYPE)));

                    campaignModel
                            .setCampaignStatus(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_STATUS)));

                    campaignModel
                            .setTotalSent(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_TOTAL_CAMPAIGNS_SENT)));

                    campaignModel
                            .setCampaignFrequency(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_FREQUENCY)));

                    campaignModel
                            .setNoOfTriggers(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_NO_OF_TRIGGERS)));

                    campaignModel
                            .setNoOfEventTriggeed(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_NO_OF_EVENT_TRIGGERED)));

                    campaignModel
                            .setFeedbackAvg(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_FEEDBACK_AVG)));

                    campaignModel
                            .setFeedbackParticipants(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_FEEDBACK_PARTICIPANTS)));

                    campaignModel
                            .setNoOfUnAnswered(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_UNANSWERED_COUNT)));

                    campaignModel
                            .setOfferType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_OFFER_TYPE)));

                    // The stored 1 or 0 becomes a Boolean through the comparison with zero. Any
                    // nonzero value counts as enabled.
                    Integer isUpdateEnabled = cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_UPDATE_ENABLED));
                    if (isUpdateEnabled != null) {
                        campaignModel.setUpdateEnabled((isUpdateEnabled != 0));
                    }

                    // Retrieving document for the campaign model from DB.

                    List<DocumentModel> documentModels = ((new DocumentManagementAction())
                            .fetchDownloadedDKDocuments(campaignModel.getGuid()));
                    // The documents are attached only when at least one was found, so a campaign
                    // with none keeps the model's default list rather than an empty one.
                    if (documentModels != null && documentModels.size() > 0) {
                        campaignModel.setDocumentModels(documentModels);
                    }

                    // Retrieving Feedback question for the campaign model from DB.
                    FeedbackAction feedbackAction = new FeedbackAction();
                    // The documents and questions are looked up separately for every row. A page
                    // of 10 campaigns therefore issues 10 document lookups and 10 question lookups
                    // on top of the main query.
                    List<FeedbackQuestionModel> feedbackQuestionModels = feedbackAction.fetchAllFeedbackQuestions(campaignModel.getGuid());
                    // As with the documents, an empty result leaves the model's question list at
                    // its default.
                    if (feedbackQuestionModels != null && feedbackQuestionModels.size() > 0) {
                        campaignModel.setFeedbackQuestionModels(feedbackQuestionModels);
                    }

                    // Models are appended in cursor order, so the list runs from the most recently
                    // updated campaign to the oldest.
                    campaignModels.add(campaignModel);

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // Any exception, including one from the document or question lookups, ends the loop.
            // The models built before it stay in the list and are returned. For example, a failure
            // while reading the third row returns the first two campaigns.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed before the transaction ends, on both the normal path and
                // the exception path.
                cursor.close();
            }
            // Ends the transaction begun at the top.
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return campaignModels;
    }


    /**
     * fetch all campaigns.
     *
     * @return List of CampaignModel
     */
    public List<CampaignModel> fetchAllCampaigns() {
        // As with the paged variant, the result is never null and may be partial if an exception
        // stops the loop.
        List<CampaignModel> campaignModels = new ArrayList<CampaignModel>();
        Cursor cursor = null;

        try {
            // The same begin and end bracket is used here, with endTransaction in finally.
            DorbevioApplication.applicationDataBase.beginTransaction();
            // Has no type filter and no limit, so every campaign row of every type is loaded into
            // memory, newest first, together with its documents and questions.
            final String queryString = "select * from " + CampaignTable.CAMPAIGNS_TABLE
                    + " ORDER BY " + CampaignTable.COLUMN_CAMPAIGN_LAST_UPDATED_TIME + " DESC ";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(
                    queryString, null);
            // An empty table skips the loop and returns an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CampaignModel campaignModel = new CampaignModel();
                    campaignModel
                            .setGuid(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_GUID)));
                    campaignModel
                            .setCampaignCode(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CODE)));
                    campaignModel
                            .setQuestionGuid(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_QUESTION_GUID)));
                    campaignModel
                            .setCampaignTitle(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TITLE)));
                    campaignModel
                            .setCampaignMessage(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_MESSAGE)));
                    campaignModel
                            .setCampaignDescription(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_DESCRIPTION)));

                    // The timezone is rebuilt into a list that is empty or has one element,
                    // mirroring the store path, which keeps only the first element.
                    List<String> timezones = new ArrayList<>();
                    if (cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TIMEZONE)) != null
                            && cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TIMEZONE)).length() > 0) {
                        timezones.add(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TIMEZONE)));
                    }
                    campaignModel
                            .setTimeZone(timezones);

                    campaignModel
                            .setOperatingSystem(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_OPERATING_SYSTEM)));

                    campaignModel
                            .setCronExpression(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CRON_EXPRESSION)));

                    campaignModel
                            .setCampaignAction(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_ACTION)));

                    campaignModel
                            .setConsumerName(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CONSUMER_NAME)));

                    campaignModel
                            .setConsumerMobile(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CONSUMER_MOBILE_NUMBER)));

                    campaignModel
                            .setCampaignStatusName(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_STATUS_NAME)));

                    campaignModel
                            .setQuestionGuid(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_QUESTION_GUID)));

                    campaignModel
                            .setPredicate(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_PREDICATE)));

                    // These date values are copied as raw longs, the same as in the paged reader.
                    campaignModel
                            .setExpiryDate(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_EXPIRY_DATE)));

                    campaignModel
                            .setStartDate(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_START_DATE)));

                    campaignModel
                            .setEndDate(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_END_DATE)));

                    campaignModel
                            .setExpiryDateFrom(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_EXPIRY_DATE_FROM)));

                    campaignModel
                            .setExpiryDateTo(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_EXPIRY_DATE_TO)));

                    campaignModel
                            .setCreatedDateFrom(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE_FROM)));

                    campaignModel
                            .setCreatedDateTo(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE_TO)));

                    campaignModel
                            .setNextTriggerDate(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_NEXT_TRIGGER_DATE)));

                    // Only positive stored millisecond values become Date objects. Zero or missing
                    // values leave the model's dates unset.
                    if (cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_LAST_UPDATED_TIME)) > 0) {
                        campaignModel
                                .setUpdatedDate(new Date(
                                        cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_LAST_UPDATED_TIME))));
                    }

                    if (cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE)) > 0) {
                        campaignModel
                                .setCreatedDate(new Date(
                                        cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE))));
                    }
                    // A rating of zero or less is not copied, so the model keeps its default
                    // average in that case.
                    if (cursor.getDouble(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_RATING_AVG)) > 0) {
                        campaignModel
                                .setAverage(cursor.getDouble(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_RATING_AVG)));
                    }

                    campaignModel
                            .setCampaignType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TYPE)));

                    campaignModel
                            .setSendSms(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_SEND_SMS)));

                    campaignModel
                            .setTargetedAudience(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_TARGETED_AUDIENCE)));

                    campaignModel
                            .setPersistanceType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_PERSISTENCE_TYPE)));

                    campaignModel
                            .setSchedulerType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_SCHEDULER_TYPE)));

                    campaignModel
                            .setMobileAppType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_MOBILE_APP_TYPE)));

                    campaignModel
                            .setOnclickActionType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_ON_CLICK_ACTION_TYPE)));

                    campaignModel
                            .setCampaignStatus(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_STATUS)));

                    campaignModel
                            .setTotalSent(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_TOTAL_CAMPAIGNS_SENT)));

                    campaignModel
                            .setCampaignFrequency(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_FREQUENCY)));

                    campaignModel
                            .setNoOfTriggers(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_NO_OF_TRIGGERS)));

                    campaignModel
                            .setNoOfEventTriggeed(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_NO_OF_EVENT_TRIGGERED)));

                    campaignModel
                            .setFeedbackAvg(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_FEEDBACK_AVG)));

                    campaignModel
                            .setFeedbackParticipants(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_FEEDBACK_PARTICIPANTS)));

                    campaignModel
                            .setNoOfUnAnswered(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_UNANSWERED_COUNT)));

                    campaignModel
                            .setOfferType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_OFFER_TYPE)));

                    // Any nonzero stored value maps to true, and zero maps to false.
                    Integer isUpdateEnabled = cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_UPDATE_ENABLED));
                    if (isUpdateEnabled != null) {
                        campaignModel.setUpdateEnabled((isUpdateEnabled != 0));
                    }

                    // Retrieving document for the campaign model from DB.

                    List<DocumentModel> documentModels = ((new DocumentManagementAction())
                            .fetchDownloadedDKDocuments(campaignModel.getGuid()));
                    // Documents are attached only when the lookup returned some.
                    if (documentModels != null && documentModels.size() > 0) {
                        campaignModel.setDocumentModels(documentModels);
                    }

                    // Retrieving Feedback question for the campaign model from DB.
                    FeedbackAction feedbackAction = new FeedbackAction();
                    // A separate question lookup runs per campaign, so the cost grows with the
                    // number of rows in the table.
                    List<FeedbackQuestionModel> feedbackQuestionModels = feedbackAction.fetchAllFeedbackQuestions(campaignModel.getGuid());
                    if (feedbackQuestionModels != null && feedbackQuestionModels.size() > 0) {
                        campaignModel.setFeedbackQuestionModels(feedbackQuestionModels);
                    }

                    // The list order follows the query, from most recently updated to oldest.
                    campaignModels.add(campaignModel);

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // On failure the exception is printed and whatever models were already built are still
            // returned.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closing in finally releases the cursor whether the loop completed or not.
                cursor.close();
            }

            // Pairs with the beginTransaction at the top of this method.
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        // Callers get an empty list, not null, both when the table is empty and when the query
        // itself fails.
        return campaignModels;
    }

    /**
     * fetch the campaign with the given guid.
     *
     * @return CampaignModel
     */
    public CampaignModel fetchCampaign(String campaignGuid) {
        // Created before the query and returned even when nothing matches. Callers therefore never
        // get null: a blank model comes back for an unknown guid or on failure.
        CampaignModel campaignModel = new CampaignModel();
        Cursor cursor = null;

        try {
            // Uses the same transaction bracket as the list readers, closed in finally.
            DorbevioApplication.applicationDataBase.beginTransaction();
            // sqlEscapeString wraps the value in single quotes and doubles any quote inside it.
            // For example, ab'c becomes 'ab''c'. String.valueOf turns a null guid into the text
            // "null", which is then matched as that literal string.
            final String queryString = "select * from " + CampaignTable.CAMPAIGNS_TABLE
                    + " WHERE " + CampaignTable.COLUMN_CAMPAIGN_GUID + " = "
                    + DatabaseUtils.sqlEscapeString(String.valueOf(campaignGuid))
                    + " ORDER BY " + CampaignTable.COLUMN_CAMPAIGN_LAST_UPDATED_TIME + " DESC ";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(
                    queryString, null);
            // A matching guid normally yields one row. If several rows share the guid, the loop
            // still runs over all of them.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Every row writes into the same model. With duplicate guids in descending
                    // update order, the last row processed is the least recently updated, so its
                    // values end up on the model.
                    campaignModel
                            .setGuid(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_GUID)));
                    campaignModel
                            .setCampaignCode(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CODE)));
                    campaignModel
                            .setQuestionGuid(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_QUESTION_GUID)));
                    campaignModel
                            .setCampaignTitle(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TITLE)));
                    campaignModel
                            .setCampaignMessage(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_MESSAGE)));
                    campaignModel
                            .setCampaignDescription(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_DESCRIPTION)));

                    List<String> timezones = new ArrayList<>();
                    if (cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TIMEZONE)) != null
                            && cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TIMEZONE)).length() > 0) {
                        timezones.add(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TIMEZONE)));
                    }
                    campaignModel
                            .setTimeZone(timezones);

                    campaignModel
                            .setOperatingSystem(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_OPERATING_SYSTEM)));

                    campaignModel
                            .setCronExpression(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CRON_EXPRESSION)));

                    campaignModel
                            .setCampaignAction(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_ACTION)));

                    campaignModel
                            .setConsumerName(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CONSUMER_NAME)));

                    campaignModel
                            .setConsumerMobile(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CONSUMER_MOBILE_NUMBER)));

                    campaignModel
                            .setCampaignStatusName(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_STATUS_NAME)));

                    campaignModel
                            .setQuestionGuid(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_QUESTION_GUID)));

                    campaignModel
                            .setPredicate(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_PREDICATE)));

                    campaignModel
                            .setExpiryDate(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_EXPIRY_DATE)));

                    campaignModel
                            .setStartDate(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_START_DATE)));

                    campaignModel
                            .setEndDate(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_END_DATE)));

                    campaignModel
                            .setExpiryDateFrom(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_EXPIRY_DATE_FROM)));

                    campaignModel
                            .setExpiryDateTo(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_EXPIRY_DATE_TO)));

                    campaignModel
                            .setCreatedDateFrom(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE_FROM)));

                    campaignModel
                            .setCreatedDateTo(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE_TO)));

                    campaignModel
                            .setNextTriggerDate(cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_NEXT_TRIGGER_DATE)));

                    // These fields are set only when positive, so with duplicate rows a later row
                    // that has 0 keeps the earlier row's value. The result can then mix two rows,
                    // for example the newest row's updated date with the oldest row's title.
                    if (cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_LAST_UPDATED_TIME)) > 0) {
                        campaignModel
                                .setUpdatedDate(new Date(
                                        cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_LAST_UPDATED_TIME))));
                    }

                    if (cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE)) > 0) {
                        campaignModel
                                .setCreatedDate(new Date(
                                        cursor.getLong(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_CREATED_DATE))));
                    }

                    if (cursor.getDouble(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_RATING_AVG)) > 0) {
                        campaignModel
                                .setAverage(cursor.getDouble(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_RATING_AVG)));
                    }

                    campaignModel
                            .setCampaignType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_TYPE)));

                    campaignModel
                            .setSendSms(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_SEND_SMS)));

                    campaignModel
                            .setTargetedAudience(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_TARGETED_AUDIENCE)));

                    campaignModel
                            .setPersistanceType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_PERSISTENCE_TYPE)));

                    campaignModel
                            .setSchedulerType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_SCHEDULER_TYPE)));

                    campaignModel
                            .setMobileAppType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_MOBILE_APP_TYPE)));

                    campaignModel
                            .setOnclickActionType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_ON_CLICK_ACTION_TYPE)));

                    campaignModel
                            .setCampaignStatus(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_STATUS)));

                    campaignModel
                            .setTotalSent(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_TOTAL_CAMPAIGNS_SENT)));

                    campaignModel
                            .setCampaignFrequency(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_FREQUENCY)));

                    campaignModel
                            .setNoOfTriggers(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_NO_OF_TRIGGERS)));

                    campaignModel
                            .setNoOfEventTriggeed(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_NO_OF_EVENT_TRIGGERED)));

                    campaignModel
                            .setFeedbackAvg(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_FEEDBACK_AVG)));

                    campaignModel
                            .setFeedbackParticipants(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_FEEDBACK_PARTICIPANTS)));

                    campaignModel
                            .setNoOfUnAnswered(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_UNANSWERED_COUNT)));

                    campaignModel
                            .setOfferType(cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_OFFER_TYPE)));

                    // The stored flag becomes true for any nonzero value.
                    Integer isUpdateEnabled = cursor.getInt(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_UPDATE_ENABLED));
                    if (isUpdateEnabled != null) {
                        campaignModel.setUpdateEnabled((isUpdateEnabled != 0));
                    }

                    // Retrieving document for the campaign model from DB.

                    List<DocumentModel> documentModels = ((new DocumentManagementAction())
                            .fetchDownloadedDKDocuments(campaignModel.getGuid()));
                    // Documents and questions are fetched again for each duplicate row, and the
                    // last non-empty result is kept.
                    if (documentModels != null && documentModels.size() > 0) {
                        campaignModel.setDocumentModels(documentModels);
                    }

                    // Retrieving Feedback question for the campaign model from DB.
                    FeedbackAction feedbackAction = new FeedbackAction();
                    // Questions are looked up by the guid just read from the row, not by the
                    // campaignGuid argument, although for a matching row they are the same text.
                    List<FeedbackQuestionModel> feedbackQuestionModels = feedbackAction.fetchAllFeedbackQuestions(campaignModel.getGuid());
                    if (feedbackQuestionModels != null && feedbackQuestionModels.size() > 0) {
                        campaignModel.setFeedbackQuestionModels(feedbackQuestionModels);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // An exception part way through leaves the model partly filled, and it is still
            // returned.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path before the transaction ends.
                cursor.close();
            }

            // Ends the transaction begun before the query.
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        // Returns the populated model, or a blank CampaignModel if no row matched or the query
        // failed.
        return campaignModel;
    }

    /**
     * Fetches the guids of all campaigns of the given type.
     * @return campaign guid list.
     */
    public List<String> fetchAllCampaignGuidsByType(int campaignType) {

        // The list is never null. It is empty when nothing matches or the query fails, and partial
        // if reading stops midway.
        List<String> campaignGuidsList = new ArrayList<String>();
        Cursor cursor = null;

        try {
            // Follows the same begin and end pairing as the other readers.
            DorbevioApplication.applicationDataBase.beginTransaction();
            // Selects every column but reads only the guid. campaignType is concatenated into the
            // SQL as an int, and the ordering gives guids from newest to oldest update.
            final String queryString =
                    "select * from " + CampaignTable.CAMPAIGNS_TABLE
                            + " WHERE " + CampaignTable.COLUMN_CAMPAIGN_TYPE + " = " + campaignType
                            + " ORDER BY " + CampaignTable.COLUMN_CAMPAIGN_LAST_UPDATED_TIME + " DESC ";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(
                    queryString, null);
            // An empty result skips the loop.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Guids are added once per row, so duplicate guids in the table appear more
                    // than once in the list.
                    campaignGuidsList.add(cursor.getString(cursor.getColumnIndex(CampaignTable.COLUMN_CAMPAIGN_GUID)));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            // Errors are printed and not rethrown, so a failed lookup looks the same to callers as
            // a type with no campaigns.
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Pairs with the beginTransaction at the top.
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        // removeAllPCampaignsByType relies on this list to find which feedback questions to clear.
        return campaignGuidsList;
    }

    /**
     * Remove all campaigns of the given type.
     * @throws DorbevioException
     */
    public void removeAllPCampaignsByType(int campaignType)throws  DorbevioException {
        try {
            // Guids are read before the rows are deleted.
            List<String> campaignGuids = fetchAllCampaignGuidsByType(campaignType);

            // Deletes every row of the given type, with the int passed as a string bind argument.
            // If the earlier guid lookup failed silently and returned an empty list, the rows are
            // still deleted here, but no feedback questions are removed afterwards.
            DorbevioApplication.applicationDataBase.delete(CampaignTable.CAMPAIGNS_TABLE,
                    CampaignTable.COLUMN_CAMPAIGN_TYPE + " = ?",
                    new String[]{String.valueOf(campaignType)});

            // The feedback questions are cleared once per guid read before the delete. If one
            // removal throws, the loop stops, the remaining guids keep their questions, and the
            // campaign rows already deleted are not restored.
            for(String campaignGuid: campaignGuids){
                // A new FeedbackAction is created for each guid.
                new FeedbackAction().removeAllFeedbackQuestionForCampaign(campaignGuid);
            }
        } catch (DorbevioException ne) {
            // Any DorbevioException from the steps above is replaced by a generic delete error, so
            // the original cause is not passed on.
            throw (new DorbevioException(
                    DorbevioException.DATABASE_DELETE_ERR));
        }
    }

    /**
     * Remove the campaign with the given guid.
     * @throws DorbevioException
     */
    public void removeCampaign(String campaignGuid)throws  DorbevioException {
        try {
            // Deletes every row with this guid, passed as a bound argument. The returned count is
            // not checked, so a guid that matches no row still goes on to the feedback removal.
            DorbevioApplication.applicationDataBase.delete(CampaignTable.CAMPAIGNS_TABLE,
                    CampaignTable.COLUMN_CAMPAIGN_GUID + " = ?",
                    new String[]{campaignGuid});
            // Runs only after the row delete. If it throws, the campaign row is already gone while
            // its feedback questions remain, and the caller sees only the generic delete error.
            new FeedbackAction().removeAllFeedbackQuestionForCampaign(campaignGuid);
        } catch (DorbevioException ne) {
            // The original DorbevioException is replaced by a generic delete error here as well.
            throw (new DorbevioException(
                    DorbevioException.DATABASE_DELETE_ERR));
        }
    }
}
