package com.dorbevio.vendor.model.enums;

/**
 * The icon an alert shows, by kind of message. The code travels as a String to the alert, which
 * turns it back into the icon with getIconByCode.
 */
public enum DialogIconCodes {
    DIALOG_SUCCESS("1", android.R.drawable.checkbox_on_background),
    DIALOG_FAILED("2", android.R.drawable.stat_notify_error),
    DIALOG_SERVER_ERROR("3", android.R.drawable.stat_notify_error),
    DIALOG_NETWORK_ERROR("4", android.R.drawable.stat_sys_warning),
    DIALOG_ALERT("5", android.R.drawable.ic_dialog_alert),
    DIALOG_NOT_AVAILABLE("6", android.R.drawable.ic_dialog_info),
    DIALOG_DELETE("7", android.R.drawable.ic_menu_delete),
    DIALOG_LOGOUT("8", android.R.drawable.ic_lock_power_off),
    DIALOG_WANT_2_GO_BACK("9", android.R.drawable.ic_menu_revert),
    DIALOG_DK_UPDATE("10", android.R.drawable.stat_sys_download);

    private String iconCode;
    private int icon;

    DialogIconCodes(String iconCode, int icon) {
        this.iconCode = iconCode;
        this.icon = icon;
    }

    public String getIconCode() {
        return iconCode;
    }

    /**
     * The drawable of the given code; an unknown code shows the alert icon.
     */
    public static int getIconByCode(String iconCode) {
        for (DialogIconCodes dialogIconCode : values()) {
            if (dialogIconCode.iconCode.equals(iconCode)) {
                return dialogIconCode.icon;
            }
        }
        return DIALOG_ALERT.icon;
    }
}
