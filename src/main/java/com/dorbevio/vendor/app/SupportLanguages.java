/*
 * Language codes, in ISO 639-1 two-letter form, for English, Arabic and Hindi.
 */
package com.dorbevio.vendor.app;

public interface SupportLanguages {
    String LANGUAGE_ENGLISH = "en";
    String LANGUAGE_ARABIC   = "ar";
    String LANGUAGE_HINDI  = "hi";
}
