/*
 * Names one role by guid and name, both set through setters only; it is Serializable directly, not
 * through MessageModel.
 */
package com.dorbevio.vendor.model.newapis;

import java.io.Serializable;

public class RoleModel implements Serializable {

    private static final long serialVersionUID = 4092943587704800196L;

    private String guid;
    private String name;

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setName(String name) {
        this.name = name;
    }
}
