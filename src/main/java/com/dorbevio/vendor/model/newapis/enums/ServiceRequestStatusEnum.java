package com.dorbevio.vendor.model.newapis.enums;

/**
 * Service request statuses, with the codes and texts of the matching ServiceRequestStageEnum
 * stages.
 */
public enum ServiceRequestStatusEnum {
    NEW(ServiceRequestStageEnum.NEW),
    UNDER_PROGRESS(ServiceRequestStageEnum.UNDERPROGRESS),
    RESOLVED(ServiceRequestStageEnum.RESOLVED);

    private Integer code;
    private String text;

    ServiceRequestStatusEnum(ServiceRequestStageEnum stage) {
        this.code = stage.getCode();
        this.text = stage.getText();
    }

    public Integer getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
