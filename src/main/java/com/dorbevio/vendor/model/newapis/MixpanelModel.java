/*
 * Holds the inputs of a Mixpanel query and its result: a date range as Strings, a type, a time
 * unit, a MixpanelEnum to group by and filter conditions keyed by MixpanelEnum, all written
 * through setters, with the answer read back as the String-to-String jsonRespMap. Nothing here
 * formats dates or validates units.
 */
package com.dorbevio.vendor.model.newapis;

import com.dorbevio.vendor.model.newapis.enums.MixpanelEnum;
import java.util.Map;

public class MixpanelModel extends MessageModel {

    private static final long serialVersionUID = 939833224494635040L;

    private String fromDate;
    private String toDate;
    private String type;
    private String unit;
    private MixpanelEnum groupBy;
    private Map<MixpanelEnum, String> where;
    private Map<String, String> jsonRespMap;

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setGroupBy(MixpanelEnum groupBy) {
        this.groupBy = groupBy;
    }

    public void setWhere(Map<MixpanelEnum, String> where) {
        this.where = where;
    }

    public Map<String, String> getJsonRespMap() {
        return jsonRespMap;
    }
}
