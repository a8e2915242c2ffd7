/*
 * Describes one feedback question: its campaign and question GUIDs, the question text, an Integer
 * answer type, per-answer counts and the answer options. It extends RequestMessageModel directly
 * and only stores values, each null until its setter runs.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;
import java.util.Map;

public class FeedbackQuestionModel extends RequestMessageModel {

	private static final long serialVersionUID = -8991590709630069707L;

	private String campaignGuid;
	private String questionGuid;
	private String question;
	private Integer answerTypeId;
	/**
	 * Map from a String key to an Integer count, held by reference; the getter returns this same
	 * map, so a caller's edits change this model.
	 */
	private Map<String, Integer> answerStatictics;
	private List<FeedbackAnswerOptionModel> options;

	public String getCampaignGuid() {
		return campaignGuid;
	}

	public void setCampaignGuid(String campaignGuid) {
		this.campaignGuid = campaignGuid;
	}

	public String getQuestionGuid() {
		return questionGuid;
	}

	public void setQuestionGuid(String questionGuid) {
		this.questionGuid = questionGuid;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public Integer getAnswerTypeId() {
		return answerTypeId;
	}

	public void setAnswerTypeId(Integer answerTypeId) {
		this.answerTypeId = answerTypeId;
	}

	public Map<String, Integer> getAnswerStatictics() {
		return answerStatictics;
	}

	public void setAnswerStatictics(Map<String, Integer> answerStatictics) {
		this.answerStatictics = answerStatictics;
	}

	public List<FeedbackAnswerOptionModel> getOptions() {
		return options;
	}

	public void setOptions(List<FeedbackAnswerOptionModel> options) {
		this.options = options;
	}

}
