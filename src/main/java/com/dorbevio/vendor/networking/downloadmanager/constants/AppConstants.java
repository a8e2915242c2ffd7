/*
 * String keys shared by download code for token, download length and percent.
 */
package com.dorbevio.vendor.networking.downloadmanager.constants;

public class AppConstants {

    public static final String TOKEN = "token" ;
    public static final String DOWNLOAD_LENGHT = "downloadLength" ;
    public static final String PERCENT = "PERCENT" ;
}
