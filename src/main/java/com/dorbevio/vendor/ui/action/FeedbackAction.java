/*
 * Stores and reads feedback questions and their answer options in two SQLite tables through the
 * shared DorbevioApplication.applicationDataBase, keyed by campaign, question and option guids.
 * Writes go top-down: storeAllFeedbackQuestions saves each question, and storeFeedbackQuestion
 * saves its options before upserting the question row by guid. Reads mirror this, building each
 * question model from its row and attaching options fetched by question guid; every read wraps its
 * query in a transaction that its finally block ends after closing the cursor. Question deletes
 * remove question rows and then the option rows linked by question guid, and every delete reports
 * failure as DorbevioException with DATABASE_DELETE_ERR.
 */
package com.dorbevio.vendor.ui.action;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorbevio.vendor.app.DorbevioApplication;
import com.dorbevio.vendor.database.DBUtils;
import com.dorbevio.vendor.datasets.FeedbackAnswerOptionTable;
import com.dorbevio.vendor.datasets.FeedbackTable;
import com.dorbevio.vendor.exception.DorbevioException;
import com.dorbevio.vendor.model.newapis.CampaignModel;
import com.dorbevio.vendor.model.newapis.FeedbackAnswerOptionModel;
import com.dorbevio.vendor.model.newapis.FeedbackQuestionModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no state: every method works directly on the shared static database handle, so instances
 * are interchangeable and each call opens its own cursor.
 */
public class FeedbackAction {

    public static final String TAG = FeedbackAction.class.getName();

    public FeedbackAction() { }

    /**
     * This method stores all feedback questions in the database.
     */
    public void storeAllFeedbackQuestions(List<FeedbackQuestionModel> questions, CampaignModel campaign){
        // A null or empty list stores nothing; a question rejected for a missing guid is only
        // logged inside storeFeedbackQuestion, so the loop still goes on to the next one.
        if (questions != null && questions.size() > 0){
            for (FeedbackQuestionModel question : questions){
                storeFeedbackQuestion(question,campaign);
            }
        }
    }

    /**
     * This method stores given feedback question in the database
     */
    public void storeFeedbackQuestion(FeedbackQuestionModel question, CampaignModel campaign){
        try {
            // Each column is put only when its value is non-null and, for text and maps,
            // non-empty, so a missing field is left out of the values written below.
            ContentValues contentValues = new ContentValues();
            if (campaign.getGuid() != null && campaign.getGuid().length() > 0){
                contentValues.put(FeedbackTable.COLUMN_CAMPAIGN_GUID,campaign.getGuid());
            }
            if (question.getQuestionGuid() != null && question.getQuestionGuid().length() > 0){
                contentValues.put(FeedbackTable.COLUMN_FEEDBACK_QUES_GUID,question.getQuestionGuid());
            }
            if (question.getQuestion() != null && question.getQuestion().length() > 0){
                contentValues.put(FeedbackTable.COLUMN_FEEDBACK_QUESTION,question.getQuestion());
            }
            if (question.getAnswerStatictics()!= null && question.getAnswerStatictics().size() > 0){
                // The statistics are saved as their toString() text, for example {Yes=3, No=1};
                // toHashMap turns that form back into a map when the question is read.
                contentValues.put(FeedbackTable.COLUMN_FEEDBACK_ANSWER_STATISTICS,question.getAnswerStatictics().toString());
            }
            if ( question.getAnswerTypeId() != null){
                contentValues.put(FeedbackTable.COLUMN_FEEDBACK_ANSWER_TYPE,question.getAnswerTypeId());
            }
            // Options are written before the question row, so they are saved even when the
            // question itself is rejected below for lacking a guid.
            if (question.getOptions() != null && question.getOptions().size() > 0){
                storeAllFeedbackAnswerOptions(question, campaign);
            }
            // The question guid is the key: if valueDetailsExistsInTable reports a row with it,
            // that row is updated, otherwise a new row is inserted, so storing the same guid again
            // updates its existing row.
            if (question.getQuestionGuid() != null && question.getQuestionGuid().length() > 0){
                if((new DBUtils().valueDetailsExistsInTable(FeedbackTable.FEEDBACK_TABLE,FeedbackTable.COLUMN_FEEDBACK_QUES_GUID,question.getQuestionGuid()))){
                    DorbevioApplication.applicationDataBase.update(FeedbackTable.FEEDBACK_TABLE, contentValues,
                            FeedbackTable.COLUMN_FEEDBACK_QUES_GUID + " = ?",new String[] {question.getQuestionGuid()});
                }else {
                    DorbevioApplication.applicationDataBase.insert(FeedbackTable.FEEDBACK_TABLE, null,contentValues);
                }
            } else {
                // Without a guid there is nothing to match on, so no question row is written; the
                // exception is caught just below and only printed, so callers never see it.
                throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
            }
        } catch (DorbevioException e) {
            // Error while updating data to SQLite Data Base
            e.printStackTrace();
        }
    }

    /**
     * This method store all feedback answer options for a given feedback question
     */
    public void storeAllFeedbackAnswerOptions(FeedbackQuestionModel question, CampaignModel campaign){
        // Does nothing for a null or empty option list; each option is upserted with the
        // question's and campaign's guids attached.
        if (question.getOptions() != null && question.getOptions().size() > 0){
            for (FeedbackAnswerOptionModel model : question.getOptions()){
                storeFeedbackAnswerOptions(model, question, campaign);
            }
        }
    }

    /**
     * This method store the given answer options for the given feedback question
     */
    public void storeFeedbackAnswerOptions(FeedbackAnswerOptionModel model, FeedbackQuestionModel question, CampaignModel campaign){
        try {
            ContentValues contentValues = new ContentValues();
            // Option columns follow the same rule as the question: only non-empty values are put.
            // Each option row carries the question guid, which is what reads and bulk deletes
            // match on.
            if (model.getGuid() != null && model.getGuid().length() > 0){
                contentValues.put(FeedbackAnswerOptionTable.COLUMN_GUID,model.getGuid());
            }
            if (campaign.getGuid() != null && campaign.getGuid().length() > 0){
                contentValues.put(FeedbackAnswerOptionTable.COLUMN_CAMPAIGN_GUID,campaign.getGuid());
            }
            if (question.getQuestionGuid() != null && question.getQuestionGuid().length() > 0){
                contentValues.put(FeedbackAnswerOptionTable.COLUMN_FEEDBACK_QUES_GUID,question.getQuestionGuid());
            }
            if (model.getOption() != null && model.getOption().length() > 0){
                contentValues.put(FeedbackAnswerOptionTable.COLUMN_FEEDBACK_QUES_OPTION,model.getOption());
            }
            // The option guid keys the upsert: an existing row with that guid is updated,
            // otherwise one is inserted; an option without a guid is skipped through the caught
            // exception.
            if (model.getGuid() != null && model.getGuid().length() > 0){
                if(new DBUtils().valueDetailsExistsInTable(FeedbackAnswerOptionTable.FEEDBACK_ANSWER_OPTION_TABLE
                                ,FeedbackAnswerOptionTable.COLUMN_GUID, model.getGuid())){
                    DorbevioApplication.applicationDataBase.update(FeedbackAnswerOptionTable.FEEDBACK_ANSWER_OPTION_TABLE
                            ,contentValues,FeedbackAnswerOptionTable.COLUMN_GUID + " = ?",new String[] {model.getGuid()});
                } else {
                    DorbevioApplication.applicationDataBase.insert(FeedbackAnswerOptionTable.FEEDBACK_ANSWER_OPTION_TABLE
                            , null,contentValues);
                }
            }
            else {
                throw new DorbevioException(DorbevioException.DATABASE_UPDATE_ERR);
            }
        } catch (DorbevioException e) {
            // Error while updating data to SQLite Data Base
            e.printStackTrace();
        }
    }

    /**
     * This method fetches all feedback questions from the database for a given campaign guid
     */
    public List<FeedbackQuestionModel> fetchAllFeedbackQuestions(String campaignGuid){
        // The list is created up front and always returned, so an unknown campaign gives an empty
        // list and a read error gives whatever rows were added before it, never null.
        List<FeedbackQuestionModel> questionList = new ArrayList<FeedbackQuestionModel>();
        Cursor cursor = null;
        try {
            // The transaction opened here is always ended in the finally block, after the cursor
            // is closed, even when reading a row throws.
            DorbevioApplication.applicationDataBase.beginTransaction();
            // Rows come back ordered by question guid descending, not by insertion order, so list
            // order depends only on the guid strings.
            String selectQuery = "select * from " + FeedbackTable.FEEDBACK_TABLE
                    +" WHERE " + FeedbackTable.COLUMN_CAMPAIGN_GUID + " = ?"
                    + " ORDER BY " + FeedbackTable.COLUMN_FEEDBACK_QUES_GUID + " DESC ";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(selectQuery, new String[] {campaignGuid});
            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    do {
                        FeedbackQuestionModel queModel = new FeedbackQuestionModel();
                        queModel.setCampaignGuid(cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_CAMPAIGN_GUID)));
                        queModel.setQuestionGuid(cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_QUES_GUID)));
                        queModel.setQuestion(cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_QUESTION)));
                        // The answer type is read back as an int, matching the numeric id that
                        // storeFeedbackQuestion puts when present.
                        queModel.setAnswerTypeId(cursor.getInt(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_ANSWER_TYPE)));

                        // Statistics are parsed only when stored text is present, otherwise the
                        // model keeps its default; toHashMap returns null for text it cannot
                        // parse, and that null is set as is.
                        if (cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_ANSWER_STATISTICS)) != null
                                && cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_ANSWER_STATISTICS)).length() > 0){
                            queModel.setAnswerStatictics(toHashMap(cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_ANSWER_STATISTICS))));
                        }
                        // Options are attached only when the question has at least one option row;
                        // the option query runs once for each of the three calls here, and each
                        // run begins and ends its own transaction inside the one opened above.
                        if (fetchAllAnswerOptionsForFeedback(queModel.getQuestionGuid()) != null
                                && fetchAllAnswerOptionsForFeedback(queModel.getQuestionGuid()).size() > 0){
                            queModel.setOptions(fetchAllAnswerOptionsForFeedback(queModel.getQuestionGuid()));
                        }
                        questionList.add(queModel);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Error while reading data from SQLite Data Base
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return questionList;
    }

    /**
     * This method fetches feedback question from the database for a given campaign guid and question guid
     */
    public FeedbackQuestionModel getFeedbackQuestion(String campaignGuid, String questionGuid){
        // A fresh model is returned even when no row matches, so a miss gives an empty model
        // rather than null, with its question guid left unset.
        FeedbackQuestionModel questionModel = new FeedbackQuestionModel();
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String selectQuery = "select * from " + FeedbackTable.FEEDBACK_TABLE
                    +" WHERE " + FeedbackTable.COLUMN_CAMPAIGN_GUID + " = ?"
                    + " AND " + FeedbackTable.COLUMN_FEEDBACK_QUES_GUID + " = ?"
                    + " ORDER BY " + FeedbackTable.COLUMN_FEEDBACK_QUES_GUID + " DESC ";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(selectQuery, new String[] {campaignGuid, questionGuid});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Every matching row is written into the same model, so if several rows share
                    // both guids the last one read wins.
                    do {
                        questionModel.setCampaignGuid(cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_CAMPAIGN_GUID)));
                        questionModel.setQuestionGuid(cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_QUES_GUID)));
                        questionModel.setQuestion(cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_QUESTION)));
                        questionModel.setAnswerTypeId(cursor.getInt(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_ANSWER_TYPE)));

                        if (cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_ANSWER_STATISTICS)) != null
                                && cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_ANSWER_STATISTICS)).length() > 0){
                            questionModel.setAnswerStatictics(toHashMap(cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_ANSWER_STATISTICS))));
                        }
                        if (fetchAllAnswerOptionsForFeedback(questionModel.getQuestionGuid()) != null
                                && fetchAllAnswerOptionsForFeedback(questionModel.getQuestionGuid()).size() > 0){
                            questionModel.setOptions(fetchAllAnswerOptionsForFeedback(questionModel.getQuestionGuid()));
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Error while reading data from SQLite Data Base
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return questionModel;
    }

    /**
     * This method fetches all answer options for a given feedback question guid
     */
    public List<FeedbackAnswerOptionModel> fetchAllAnswerOptionsForFeedback(String feedbackQuestionGuid){
        // Returns an empty list when the question has no options or the read fails; rows are
        // ordered by option guid descending.
        List<FeedbackAnswerOptionModel> optionList = new ArrayList<FeedbackAnswerOptionModel>();
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String selectQuery = "select * from " + FeedbackAnswerOptionTable.FEEDBACK_ANSWER_OPTION_TABLE
                    +" WHERE " + FeedbackAnswerOptionTable.COLUMN_FEEDBACK_QUES_GUID + " = ?"
                    + " ORDER BY " + FeedbackAnswerOptionTable.COLUMN_GUID + " DESC ";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(selectQuery, new String[] {feedbackQuestionGuid});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        FeedbackAnswerOptionModel optionModel = new FeedbackAnswerOptionModel();
                        optionModel.setGuid(cursor.getString(cursor.getColumnIndex(FeedbackAnswerOptionTable.COLUMN_GUID)));
                        optionModel.setCampaignGuid(cursor.getString(cursor.getColumnIndex(FeedbackAnswerOptionTable.COLUMN_CAMPAIGN_GUID)));
                        optionModel.setQuestionGuid(cursor.getString(cursor.getColumnIndex(FeedbackAnswerOptionTable.COLUMN_FEEDBACK_QUES_GUID)));
                        optionModel.setOption(cursor.getString(cursor.getColumnIndex(FeedbackAnswerOptionTable.COLUMN_FEEDBACK_QUES_OPTION)));
                        optionList.add(optionModel);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Error while reading data from SQLite Data Base
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return optionList;
    }

    /**
     * This method fetch answer option for a given feedback question guid and option guid
     */
    public FeedbackAnswerOptionModel getFeedbackAnswerOption(String feedbackQuestionGuid, String optionGuid){
        // As with getFeedbackQuestion, a miss returns an empty model rather than null, and if
        // several rows match, the last one's values are kept.
        FeedbackAnswerOptionModel optionModel = new FeedbackAnswerOptionModel();
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String selectQuery = "select * from " + FeedbackAnswerOptionTable.FEEDBACK_ANSWER_OPTION_TABLE
                    +" WHERE " + FeedbackAnswerOptionTable.COLUMN_FEEDBACK_QUES_GUID + " = ?"
                    + " AND " + FeedbackAnswerOptionTable.COLUMN_GUID + " = ?"
                    + " ORDER BY " + FeedbackAnswerOptionTable.COLUMN_GUID + " DESC ";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(selectQuery, new String[] {feedbackQuestionGuid, optionGuid});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        optionModel.setGuid(cursor.getString(cursor.getColumnIndex(FeedbackAnswerOptionTable.COLUMN_GUID)));
                        optionModel.setCampaignGuid(cursor.getString(cursor.getColumnIndex(FeedbackAnswerOptionTable.COLUMN_CAMPAIGN_GUID)));
                        optionModel.setQuestionGuid(cursor.getString(cursor.getColumnIndex(FeedbackAnswerOptionTable.COLUMN_FEEDBACK_QUES_GUID)));
                        optionModel.setOption(cursor.getString(cursor.getColumnIndex(FeedbackAnswerOptionTable.COLUMN_FEEDBACK_QUES_OPTION)));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Error while reading data from SQLite Data Base
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return optionModel;
    }

    /**
     * This method returns all feedback question guids stored in the database for a given campaign
     * @return List of feedback question guids
     */
    public List<String> getFeedbackQuestionGuidsForCampaign(String campaignGuid){
        // Only the question guid column of each matching row is collected, in descending guid
        // order; an empty list means none were found or the read failed.
        List<String> questionGuids = new ArrayList<>();
        Cursor cursor = null;
        try {
            DorbevioApplication.applicationDataBase.beginTransaction();
            String selectQuery = "select * from " + FeedbackTable.FEEDBACK_TABLE
                    +" WHERE " + FeedbackTable.COLUMN_CAMPAIGN_GUID + " = ?"
                    + " ORDER BY " + FeedbackTable.COLUMN_FEEDBACK_QUES_GUID + " DESC ";
            cursor = DorbevioApplication.applicationDataBase.getQueryResult(selectQuery, new String[] {campaignGuid});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        questionGuids.add(cursor.getString(cursor.getColumnIndex(FeedbackTable.COLUMN_FEEDBACK_QUES_GUID)));
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            // Error while reading data from SQLite Data Base
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            DorbevioApplication.applicationDataBase.endTransaction();
        }
        return questionGuids;
    }

    /**
     * This method will remove all feedback questions for a given campaign guid
     */
    public void removeAllFeedbackQuestionForCampaign(String campaignGuid) throws DorbevioException {
        try {
            // Question guids are read before the rows that hold them are deleted
            List<String> questionGuids = getFeedbackQuestionGuidsForCampaign(campaignGuid);
            // The guids must already be in hand here: once these rows are deleted the lookup would
            // find nothing, and the linked option rows would stay in their table.
            DorbevioApplication.applicationDataBase.delete(FeedbackTable.FEEDBACK_TABLE
                    ,FeedbackTable.COLUMN_CAMPAIGN_GUID + " = ?", new String[] {campaignGuid});
            // Options are removed one question guid at a time; a failure on any one stops the loop
            // and surfaces as DATABASE_DELETE_ERR, leaving the options of later questions in
            // place.
            if (questionGuids != null && questionGuids.size() > 0){
                for (String question : questionGuids){
                    removeAllAnswerOptionForFeedbackQuestion(question);
                }
            }
        } catch (DorbevioException e) {
            // A DorbevioException from any delete is replaced by one carrying the delete error
            // code; the caught exception is not passed on.
            throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
        }
    }

    /**
     * This method removes given feedback question from the database
     */
    public void removeFeedbackQuestion(String feedbackQuestionGuid) throws DorbevioException{
        try {
            // The question row goes first, then its options by the same guid; if the first delete
            // throws, the options are not touched.
            DorbevioApplication.applicationDataBase.delete(FeedbackTable.FEEDBACK_TABLE
                    ,FeedbackTable.COLUMN_FEEDBACK_QUES_GUID + " = ?", new String[] {feedbackQuestionGuid});
            removeAllAnswerOptionForFeedbackQuestion(feedbackQuestionGuid);
        } catch (DorbevioException e) {
            throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
        }
    }

    /**
     * This method will remove all answer options stored for given feedback question guid
     */
    public void removeAllAnswerOptionForFeedbackQuestion(String feedbackQuestionGuid) throws DorbevioException{
        try {
            // Deletes by question guid alone, so every option of that question goes regardless of
            // campaign; a guid with no options deletes nothing.
            DorbevioApplication.applicationDataBase.delete(FeedbackAnswerOptionTable.FEEDBACK_ANSWER_OPTION_TABLE
                    ,FeedbackAnswerOptionTable.COLUMN_FEEDBACK_QUES_GUID + " = ?", new String[] {feedbackQuestionGuid});
        } catch (DorbevioException e) {
            throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
        }
    }

    /**
     * This method remove given feedback question option from the database
     */
    public void removeFeedbackAnswerOption(String optionGuid) throws DorbevioException{
        try {
            // Deletes only the option rows with this option guid; the question row and the
            // question's other options stay.
            DorbevioApplication.applicationDataBase.delete(FeedbackAnswerOptionTable.FEEDBACK_ANSWER_OPTION_TABLE
                    ,FeedbackAnswerOptionTable.COLUMN_GUID + " = ?", new String[] {optionGuid});
        } catch (DorbevioException e) {
            throw new DorbevioException(DorbevioException.DATABASE_DELETE_ERR);
        }
    }


    /**
     * Converts String to HashMap
     */
    private HashMap<String, Integer> toHashMap(String serializedHashMap) {
        // Returns null when the text cannot be parsed or a value is not an Integer.
        HashMap<String, Integer> answerStatistics = null;
        try {
            Gson gson = new Gson();
            serializedHashMap = formatToJson(serializedHashMap);
            // formatToJson quotes every value, for example "{Yes=3, No=1}" gives
            // {"Yes":"3", "No":"1"}. The typed read turns each quoted number into an Integer.
            answerStatistics = gson.fromJson(serializedHashMap, new TypeToken<HashMap<String, Integer>>(){}.getType());

        } catch (Exception exception) {
            // Parse errors end here, including a null input failing inside formatToJson, and leave
            // the result null.
            exception.printStackTrace();
        }
        return answerStatistics;
    }

    // Turns the Map.toString() form stored in the database back into JSON text
    private String formatToJson(String serializedStatistics) {
        // Each substring(0, length()) returns the whole string, so every line is just a replace.
        // Tracing {Yes=3, No=1}: the first four replaces give {"Yes=3, No=1}, then {"Yes=3,
        // No=1"}, then {"Yes=3", "No=1"}, then {"Yes":"3", "No":"1"}.
        String json = serializedStatistics.substring(0, serializedStatistics.length()).replace("{", "{\"");
        json = json.substring(0, json.length()).replace("}", "\"}");
        json = json.substring(0, json.length()).replace(", ", "\", \"");
        json = json.substring(0, json.length()).replace("=", "\":\"");
        // The last three replaces undo quoting around brackets: a quote before [ or after ] is
        // dropped, and }", "{ between adjacent objects becomes }, { so objects inside a list stay
        // separate JSON objects.
        json = json.substring(0, json.length()).replace("\"[", "[");
        json = json.substring(0, json.length()).replace("]\"", "]");
        json = json.substring(0, json.length()).replace("}\", \"{", "}, {");
        return json;
    }
}
