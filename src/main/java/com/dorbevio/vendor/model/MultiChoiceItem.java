package com.dorbevio.vendor.model;

/**
 * One entry of a multiple-choice list: its name and whether it is ticked.
 */
public class MultiChoiceItem {

    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
