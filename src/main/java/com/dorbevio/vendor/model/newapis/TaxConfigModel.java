/*
 * Message model holding a tax configuration's name and rate, each read and written through a plain
 * getter and setter.
 */
package com.dorbevio.vendor.model.newapis;

public class TaxConfigModel extends MessageModel {

    private static final long serialVersionUID = 8365719346440042849L;

    private String name;
    /**
     * The rate is held as text, so callers parse it themselves.
     */
    private String rate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
