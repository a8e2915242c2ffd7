package com.dorbevio.vendor.model.newapis;

/**
 * Any backend answer read for its status alone; the payload is skipped.
 */
public class CustomResponseModel extends ResponseModel {

    private static final long serialVersionUID = 1905218406520943787L;

}
