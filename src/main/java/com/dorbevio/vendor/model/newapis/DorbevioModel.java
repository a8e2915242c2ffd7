package com.dorbevio.vendor.model.newapis;

import java.io.Serializable;

/**
 * The common marker interface for entity models
 */
public interface DorbevioModel extends Serializable, Cloneable {

}
