/*
 * Defines a checked exception that carries an int error type alongside its message. The constants
 * numbered 1 through 13 are the types that callers pass in and later read back with getErrorType.
 */
package com.dorbevio.vendor.exception;

/**
 * The app's own checked exception. The error type tells callers what failed; the message, when
 * given, tells why.
 */
public class DorbevioException extends Exception {

    private static final long serialVersionUID = 2364931587392316529L;

    public static final int SERVER_EXCEPTION = 1;
    public static final int GPRS_EXCEPTION = 2;
    public static final int NO_DETAILS_AVAILABLE = 3;
    public static final int BUSINESS_CONTROLLER_NOT_INITIALIZED = 4;
    public static final int FILE_CREATION_NOT_POSSIBLE = 5;
    public static final int FILE_LOCATION_NOT_SUPPORTED = 6;
    public static final int DATABASE_CREATION_ERROR = 7;
    public static final int DATABASE_UPGRADE_ERROR = 8;
    public static final int DATABASE_UPGRADE_STATEMENT_ERROR = 9;
    public static final int DATABASE_SAVE_ERR = 10;
    public static final int DATABASE_UPDATE_ERR = 11;
    public static final int DATABASE_DELETE_ERR = 12;
    public static final int DATABASE_RETREIVAL_ERR = 13;

    /**
     * Stays 0, which matches none of the constants, when the message-only constructor is used or
     * when a null type is passed to the two-argument one.
     */
    private int errorType;

    public DorbevioException(int errorType) {
        // The message is built from the number, so type 7 gives "Error type 7".
        super("Error type " + errorType);
        this.errorType = errorType;
    }

    public DorbevioException(String message) {
        super(message);
    }

    public DorbevioException(Integer errorType, String message) {
        super(message);
        // Unboxing a null Integer would throw, so a null type leaves errorType at 0.
        if (errorType != null) this.errorType = errorType;
    }

    public int getErrorType() {
        return errorType;
    }
}
