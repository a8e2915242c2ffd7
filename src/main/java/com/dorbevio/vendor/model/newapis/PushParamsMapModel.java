/*
 * Holds values read and written through Gson: feedback question fields, user and notification
 * identifiers, video session strings, and answer collections. Fields marked with SerializedName
 * map to JSON keys with exactly those names. The other fields use their own field names, which is
 * Gson's default when no naming policy is set.
 */
package com.dorbevio.vendor.model.newapis;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class PushParamsMapModel {

    @SerializedName("FDBCK_QUESTION")
    private String FDBCK_QUESTION;
    @SerializedName("FDBCK_ANSWERTYPE")
    private String FDBCK_ANSWERTYPE;
    @SerializedName("FDBCK_OPTIONS")
    private String FDBCK_OPTIONS;
    /**
     * userGuid, notificationGuid and notificationCode carry no annotation, so their JSON keys are
     * the camel-case field names themselves.
     */
    private String userGuid;
    private String notificationGuid;
    private String notificationCode;
    @SerializedName("FDBCK_ANSWER")
    private String FDBCK_ANSWER;
    @SerializedName("FDBCK_QUESTION_ID")
    private String FDBCK_QUESTION_ID;
    /**
     * Boxed Integer, so a missing key leaves it null rather than 0.
     */
    @SerializedName("FDBCK_QUESTION_INDEX")
    private Integer FDBCK_QUESTION_INDEX;
    /**
     * These video fields have no SerializedName, so under Gson's default naming their keys are the
     * upper-case field names themselves.
     */
    private String PK_VIDEO_API_KEY;
    private String PK_VIDEO_SESSION_ID;
    private String PK_VIDEO_TOKEN;

    // Selected answers for the questions
    private Map<Integer, String> indexedAnswer;
    /**
     * sortedAnswers is not derived from indexedAnswer here; the two are set separately and stay
     * null until set.
     */
    private List<String> sortedAnswers;

    /**
     * @return The FDBCKQUESTION
     */
    public String getFDBCK_QUESTION() {
        return FDBCK_QUESTION;
    }

    /**
     * @param FDBCKQUESTION The FDBCK_QUESTION
     */
    public void setFDBCK_QUESTION(String FDBCKQUESTION) {
        this.FDBCK_QUESTION = FDBCKQUESTION;
    }

    /**
     * @return The FDBCKANSWERTYPE
     */
    public String getFDBCK_ANSWERTYPE() {
        return FDBCK_ANSWERTYPE;
    }

    /**
     * @param FDBCKANSWERTYPE The FDBCK_ANSWERTYPE
     */
    public void setFDBCK_ANSWERTYPE(String FDBCKANSWERTYPE) {
        this.FDBCK_ANSWERTYPE = FDBCKANSWERTYPE;
    }

    /**
     * @return The FDBCKOPTIONS
     */
    public String getFDBCK_OPTIONS() {
        return FDBCK_OPTIONS;
    }

    /**
     * @param FDBCKOPTIONS The FDBCK_OPTIONS
     */
    public void setFDBCK_OPTIONS(String FDBCKOPTIONS) {
        this.FDBCK_OPTIONS = FDBCKOPTIONS;
    }

    /**
     * @return The userGuid
     */
    public String getUserGuid() {
        return userGuid;
    }

    /**
     * @param userGuid The userGuid
     */
    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    /**
     * @return The notificationGuid
     */
    public String getNotificationGuid() {
        return notificationGuid;
    }

    /**
     * @param notificationGuid The notificationGuid
     */
    public void setNotificationGuid(String notificationGuid) {
        this.notificationGuid = notificationGuid;
    }

    /**
     * @return The notificationCode
     */
    public String getNotificationCode() {
        return notificationCode;
    }

    /**
     * @param notificationCode The notificationCode
     */
    public void setNotificationCode(String notificationCode) {
        this.notificationCode = notificationCode;
    }

    /**
     * @return The FDBCKANSWER
     */
    public String getFDBCK_ANSWER() {
        return FDBCK_ANSWER;
    }

    /**
     * @param FDBCKANSWER The FDBCK_ANSWER
     */
    public void setFDBCK_ANSWER(String FDBCKANSWER) {
        this.FDBCK_ANSWER = FDBCKANSWER;
    }

    /**
     * @return The FDBCKQUESTIONGUID
     */
    public String getFDBCK_QUESTION_GUID() {
        // The value comes from the FDBCK_QUESTION_ID field, so this GUID-named accessor pair and
        // the JSON key FDBCK_QUESTION_ID refer to the same value.
        return FDBCK_QUESTION_ID;
    }

    /**
     * @param FDBCKQUESTIONGUID The FDBCK_QUESTION_GUID
     */
    public void setFDBCK_QUESTION_GUID(String FDBCKQUESTIONGUID) {
        this.FDBCK_QUESTION_ID = FDBCKQUESTIONGUID;
    }

    public Integer getFDBCK_QUESTION_INDEX() {
        return FDBCK_QUESTION_INDEX;
    }

    public void setFDBCK_QUESTION_INDEX(Integer FDBCK_QUESTION_INDEX) {
        this.FDBCK_QUESTION_INDEX = FDBCK_QUESTION_INDEX;
    }

    public String getPK_VIDEO_API_KEY() {
        return PK_VIDEO_API_KEY;
    }

    /**
     * Stores the value as given; none of the video strings is checked for presence, so any of them
     * may be null.
     */
    public void setPK_VIDEO_API_KEY(String value) {
        this.PK_VIDEO_API_KEY = value;
    }

    public String getPK_VIDEO_SESSION_ID() {
        return PK_VIDEO_SESSION_ID;
    }

    public void setPK_VIDEO_SESSION_ID(String value) {
        this.PK_VIDEO_SESSION_ID = value;
    }

    public String getPK_VIDEO_TOKEN() {
        return PK_VIDEO_TOKEN;
    }

    public void setPK_VIDEO_TOKEN(String value) {
        this.PK_VIDEO_TOKEN = value;
    }

    /**
     * Returns the stored map itself, not a copy, so changes made by the caller alter this object's
     * answers.
     */
    public Map<Integer, String> getIndexedAnswer() {
        return indexedAnswer;
    }

    public void setIndexedAnswer(Map<Integer, String> indexedAnswer) {
        this.indexedAnswer = indexedAnswer;
    }

    public List<String> getSortedAnswers() {
        return sortedAnswers;
    }

    public void setSortedAnswers(List<String> sortedAnswers) {
        this.sortedAnswers = sortedAnswers;
    }
}
