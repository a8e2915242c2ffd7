/*
 * Carries one campaign's data: identity and text, targeting, scheduling, status, delivery counts,
 * feedback results, documents, filters, results, coupon and event details. It is a plain bean with
 * no logic, so each accessor reads or writes only its own field, and no value is derived from or
 * checked against another; for example, campaignStatusName is not computed from campaignStatus.
 * Reference fields, including every list, start null and are stored and returned as the same
 * objects the caller passed, while the two primitive booleans start false.
 */
package com.dorbevio.vendor.model.newapis;

import java.util.List;

public class CampaignModel extends MessageModel {

	private static final long serialVersionUID = 1897376381400756186L;

	private String campaignName;
	private String campaignCode;
	/**
	 * Type, audience, status, frequency and similar selector fields are boxed Integers, so null
	 * means unset and any int is accepted; nothing here maps them to names.
	 */
	private Integer campaignType;
	private String campaignTitle;
	private String campaignMessage;
	private String campaignDescription;
	/**
	 * Holds a list of time zone strings rather than a single zone, and no entry is parsed or
	 * validated.
	 */
	private List<String> timeZone;
	private String operatingSystem;
	private Integer targetedAudience;
	private List<DocumentModel> documentModels;
	private List<CampaignFilterModel> campaignFilterModels;
	private List<CampaignResultModel> campaignResultModels;
	private String campaignAction;
	/**
	 * Dates and times here are Long values with no unit fixed by this class, and nothing checks
	 * that a start comes before its end or that a From bound is below its To bound.
	 */
	private Long startDate;
	private Long endDate;
	private Integer onclickActionType;
	private Integer campaignStatus;
	/**
	 * Each To/From pair is two separate fields set on their own, so one can be null while the
	 * other is set.
	 */
	private Long expiryDateTo;
	private Long expiryDateFrom;
	private Long createdDateTo;
	private Long createdDateFrom;
	private String consumerName;
	private String consumerMobile;
	/**
	 * Counters such as totalSent, noOfTriggers and noOfEventTriggeed are never incremented here;
	 * callers set the whole value, and a null count is distinct from zero.
	 */
	private Integer totalSent;
	private String campaignStatusName;
	private Integer campaignFrequency;
	private Integer noOfTriggers;
	private Long nextTriggerDate;
	private Integer noOfEventTriggeed;
	/**
	 * Kept as a plain String, with no format check.
	 */
	private String questionGuid;
	private Integer persistanceType;
	private Integer schedulerType;
	/**
	 * Kept as raw text; this class neither parses the expression nor relates it to schedulerType
	 * or campaignFrequency.
	 */
	private String cronExpression;
	private Long expiryDate;
	private Integer mobileAppType;
	/**
	 * feedbackAvg is an Integer while average below is a Double; the two are independent, so
	 * setting one leaves the other unchanged.
	 */
	private Integer feedbackAvg;
	private Integer feedbackParticipants;
	private Integer noOfUnAnswered;
	private Long expiryTime;
	private Long startTime;
	private Long endTime;
	private String templateName;
	/**
	 * Primitive, so it defaults to false and can never be null, unlike the boxed fields around it.
	 */
	private boolean updateEnabled;
	private Integer timezoneType;
	/**
	 * Stored as an opaque string; nothing here parses or evaluates it.
	 */
	private String predicate;
	private String endDateEvent;
	private Integer offerType;
	/**
	 * A nested coupon object held by reference, so changes made to it after setCouponModel are
	 * visible through getCouponModel.
	 */
	private CouponModel couponModel;
        /**
         * An Integer, unlike the primitive boolean sendMessage, so it can be null and can hold any
         * int.
         */
        private Integer sendSms;
  	public Integer getSendSms() {
		return sendSms;
	}

	public void setSendSms(Integer sendSms) {
		this.sendSms = sendSms;
	}

	/**
	 * Declared between accessors, which is harmless: an instance field with no initializer behaves
	 * the same wherever it is declared in the class.
	 */
	private List<FeedbackQuestionModel> feedbackQuestionModels;
	private List<ItemList> statCount;
	private Double average;
	public Long getNextTriggerDate() {
		return nextTriggerDate;
	}

	public void setNextTriggerDate(Long nextTriggerDate) {
		this.nextTriggerDate = nextTriggerDate;
	}
	private String eventName;
	/**
	 * Primitive boolean read through isSendMessage, so a fresh instance reports false until it is
	 * set.
	 */
	private boolean sendMessage;



	public boolean isSendMessage() {
		return sendMessage;
	}

	public void setSendMessage(boolean sendMessage) {
		this.sendMessage = sendMessage;
	}

	public Integer getTimezoneType() {
		return timezoneType;
	}

	public void setTimezoneType(Integer timezoneType) {
		this.timezoneType = timezoneType;
	}

        public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getEndDateEvent() {
		return endDateEvent;
	}

	public void setEndDateEvent(String endDateEvent) {
		this.endDateEvent = endDateEvent;
	}

	public Long getExpiryTime() {
	  return expiryTime;
	}

	public void setExpiryTime(Long expiryTime) {
	  this.expiryTime = expiryTime;
	}

	public Long getStartTime() {
		return startTime;
	}

	public void setStartTime(Long startTime) {
		this.startTime = startTime;
	}

	public Long getEndTime() {
		return endTime;
	}

	public void setEndTime(Long endTime) {
		this.endTime = endTime;
	}

	  public Double getAverage() {
	    return average;
	  }

	  public void setAverage(Double average) {
	    this.average = average;
	  }

	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public String getCampaignCode() {
		return campaignCode;
	}

	public void setCampaignCode(String campaignCode) {
		this.campaignCode = campaignCode;
	}

	public Integer getCampaignType() {
		return campaignType;
	}

	public void setCampaignType(Integer campaignType) {
		this.campaignType = campaignType;
	}

	public String getCampaignTitle() {
		return campaignTitle;

	}

	public void setCampaignTitle(String campaignTitle) {
		this.campaignTitle = campaignTitle;
	}

	public String getCampaignMessage() {
		return campaignMessage;
	}

	public void setCampaignMessage(String campaignMessage) {
		this.campaignMessage = campaignMessage;
	}

	public String getCampaignDescription() {
		return campaignDescription;
	}

	public void setCampaignDescription(String campaignDescription) {
		this.campaignDescription = campaignDescription;
	}

	/**
	 * Returns the stored list itself, so a caller who modifies it changes this model; the same
	 * holds for every list getter here.
	 */
	public List<String> getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(List<String> timeZone) {
		this.timeZone = timeZone;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public Integer getTargetedAudience() {
		return targetedAudience;
	}

	public void setTargetedAudience(Integer targetedAudience) {
		this.targetedAudience = targetedAudience;
	}

  public Integer getPersistanceType() {
    return persistanceType;
  }

  public void setPersistanceType(Integer persistanceType) {
    this.persistanceType = persistanceType;
  }

  public Integer getSchedulerType() {
    return schedulerType;
  }

  public void setSchedulerType(Integer schedulerType) {
    this.schedulerType = schedulerType;
  }

  public Integer getMobileAppType() {
    return mobileAppType;
  }

  public void setMobileAppType(Integer mobileAppType) {
    this.mobileAppType = mobileAppType;
  }

  public String getCronExpression() {
    return cronExpression;
  }

  public void setCronExpression(String cronExpression) {
    this.cronExpression = cronExpression;
  }

  public Long getExpiryDate() {
    return expiryDate;
  }

  public void setExpiryDate(Long expiryDate) {
    this.expiryDate = expiryDate;
  }

  public Long getStartDate() {
    return startDate;
  }

	public String getQuestionGuid() {
		return questionGuid;
	}

	public void setQuestionGuid(String questionGuid) {
		this.questionGuid = questionGuid;
	}

	public void setStartDate(Long startDate) {
    this.startDate = startDate;
  }

  public Long getEndDate() {
    return endDate;
  }

  public void setEndDate(Long endDate) {
    this.endDate = endDate;
  }

  /**
   * A plain Integer; nothing here checks it against any list of action codes.
   */
  public Integer getOnclickActionType() {
    return onclickActionType;
  }

  public void setOnclickActionType(Integer onclickActionType) {
    this.onclickActionType = onclickActionType;
  }

  public String getCampaignAction() {
    return campaignAction;
  }

  public void setCampaignAction(String campaignAction) {
    this.campaignAction = campaignAction;
  }

	public List<DocumentModel> getDocumentModels() {
		return documentModels;
	}

	public void setDocumentModels(List<DocumentModel> documentModels) {
		this.documentModels = documentModels;
	}

	public List<CampaignFilterModel> getCampaignFilterModels() {
		return campaignFilterModels;
	}

	public void setCampaignFilterModels(List<CampaignFilterModel> campaignFilterModels) {
		this.campaignFilterModels = campaignFilterModels;
	}

	public List<CampaignResultModel> getCampaignResultModels() {
		return campaignResultModels;
	}

	public void setCampaignResultModels(List<CampaignResultModel> campaignResultModels) {
		this.campaignResultModels = campaignResultModels;
	}

	public Integer getCampaignStatus() {
		return campaignStatus;
	}

	public void setCampaignStatus(Integer campaignStatus) {
		this.campaignStatus = campaignStatus;
	}

	public Long getExpiryDateTo() {
		return expiryDateTo;
	}

	public void setExpiryDateTo(Long expiryDateTo) {
		this.expiryDateTo = expiryDateTo;
	}

	public Long getExpiryDateFrom() {
		return expiryDateFrom;
	}

	public void setExpiryDateFrom(Long expiryDateFrom) {
		this.expiryDateFrom = expiryDateFrom;
	}

	public Long getCreatedDateTo() {
		return createdDateTo;
	}

	public void setCreatedDateTo(Long createdDateTo) {
		this.createdDateTo = createdDateTo;
	}

	public Long getCreatedDateFrom() {
		return createdDateFrom;
	}

	public void setCreatedDateFrom(Long createdDateFrom) {
		this.createdDateFrom = createdDateFrom;
	}

	public String getConsumerName() {
		return consumerName;
	}

	public void setConsumerName(String consumerName) {
		this.consumerName = consumerName;
	}

	public String getConsumerMobile() {
		return consumerMobile;
	}

	public void setConsumerMobile(String consumerMobile) {
		this.consumerMobile = consumerMobile;
	}

	public Integer getTotalSent() {
		return totalSent;
	}

	public void setTotalSent(Integer totalSent) {
		this.totalSent = totalSent;
	}

	public String getCampaignStatusName() {
		return campaignStatusName;
	}

	public void setCampaignStatusName(String campaignStatusName) {
		this.campaignStatusName = campaignStatusName;
	}

	public Integer getCampaignFrequency() {
		return campaignFrequency;
	}

	public void setCampaignFrequency(Integer campaignFrequency) {
		this.campaignFrequency = campaignFrequency;
	}

	public Integer getNoOfTriggers() {
		return noOfTriggers;
	}

	public void setNoOfTriggers(Integer noOfTriggers) {
		this.noOfTriggers = noOfTriggers;
	}

	public Integer getNoOfEventTriggeed() {
		return noOfEventTriggeed;
	}

	public void setNoOfEventTriggeed(Integer noOfEventTriggeed) {
		this.noOfEventTriggeed = noOfEventTriggeed;
	}

	public List<FeedbackQuestionModel> getFeedbackQuestionModels() {
		return feedbackQuestionModels;
	}

	public void setFeedbackQuestionModels(List<FeedbackQuestionModel> feedbackQuestionModels) {
		this.feedbackQuestionModels = feedbackQuestionModels;
	}

	public Integer getFeedbackAvg() {
		return feedbackAvg;
	}

	public void setFeedbackAvg(Integer feedbackAvg) {
		this.feedbackAvg = feedbackAvg;
	}

	public Integer getFeedbackParticipants() {
		return feedbackParticipants;
	}

	public void setFeedbackParticipants(Integer feedbackParticipants) {
		this.feedbackParticipants = feedbackParticipants;
	}

	public Integer getNoOfUnAnswered() {
		return noOfUnAnswered;
	}

	public void setNoOfUnAnswered(Integer noOfUnAnswered) {
		this.noOfUnAnswered = noOfUnAnswered;
	}

	public List<ItemList> getStatCount() {
		return statCount;
	}

	public void setStatCount(List<ItemList> statCount) {
		this.statCount = statCount;
	}

  /**
   * Returns a Boolean boxed from the primitive field, so the result is never null even though its
   * declared type allows null.
   */
  public Boolean isUpdateEnabled() {
    return updateEnabled;
  }

  /**
   * Takes a primitive boolean, so passing a null Boolean throws a NullPointerException during
   * unboxing.
   */
  public void setUpdateEnabled(boolean updateEnabled) {
    this.updateEnabled = updateEnabled;
  }

  public String getPredicate() {
    return predicate;
  }

  public void setPredicate(String predicate) {
    this.predicate = predicate;
  }

	public Integer getOfferType() {
		return offerType;
	}

	public void setOfferType(Integer offerType) {
		this.offerType = offerType;
	}

	public CouponModel getCouponModel() {
		return couponModel;
	}

	public void setCouponModel(CouponModel couponModel) {
		this.couponModel = couponModel;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * Declares no members and adds no behaviour; its only meaning comes from code that names this
	 * type.
	 */
	public interface ValidateCreateCampaign
	{
	}

	/**
	 * An empty type like ValidateCreateCampaign but separate from it, so code that names the two
	 * can tell them apart.
	 */
	public interface ValidateUpdateCampaign
	{
	}

}
