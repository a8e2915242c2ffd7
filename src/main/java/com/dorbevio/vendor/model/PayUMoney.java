package com.dorbevio.vendor.model;

/**
 * The answer of a PayU payment: BaseModel's status code and the message to show.
 */
public class PayUMoney extends BaseModel {

    private static final long serialVersionUID = 345778332599108003L;
}
