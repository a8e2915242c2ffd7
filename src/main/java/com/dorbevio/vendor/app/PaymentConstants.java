/*
 * String keys for payment result fields, some in PayU style such as mihpayid and txnid, plus the
 * int request code 100; the two error-message keys differ only in the case of their first letter.
 */
package com.dorbevio.vendor.app;

public interface PaymentConstants {
    String PAYMENT_HOST_BASE_URL = "hostBaseUrl";

    String AMOUNT = "amount";
    String STATUS = "status";
    String UNMAPPED_STATUS = "unmappedstatus";
    String ERROR_MESSAGE = "error_Message";
    String ERROR_MESSAGE2 = "Error_Message";
    String ID = "mihpayid";
    String TRANSACTION_ID = "txnid";
    String ERROR_CODE = "error_code";
    String PAYU_RESPONSE = "payu_response";
    int PAYU_REQUEST_CODE = 100;
}
