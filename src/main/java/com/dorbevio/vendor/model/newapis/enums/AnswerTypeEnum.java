/*
 * Pairs answer types with integer codes and display text, and fills a static lookup map from
 * values() at class load so getAnswerType can turn a code back into text.
 */
package com.dorbevio.vendor.model.newapis.enums;

import java.util.HashMap;
import java.util.Map;

public enum AnswerTypeEnum {
    POLL(1, "Poll"),
    FEEDBACK(2, "Feedback");

    //Assigning Enums to map
    private static Map<Integer, String> answerTypeMap = new HashMap<Integer, String>();

    static{
        for(AnswerTypeEnum ate : values()) {
            answerTypeMap.put(ate.getCode(), ate.getText());
        }
    }

    private Integer code;
    private String text;

    AnswerTypeEnum(Integer code, String text) {
        this.code = code;
        this.text = text;
    }

    public static Map<Integer, String> getAnswerTypeMap() {
        return answerTypeMap;
    }

    public Integer getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    /**
     * Unknown or null codes give "" rather than null; for example 1 gives "Poll" and 9 gives "".
     */
    public static String getAnswerType(Integer code) {

        return answerTypeMap.get(code) != null ? answerTypeMap.get(code) : "";
    }

}
