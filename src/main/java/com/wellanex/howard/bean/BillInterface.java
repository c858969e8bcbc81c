package com.wellanex.howard.bean;

import java.io.Serializable;

/**
 * **账单实体类的公共接口**
 */
public interface BillInterface extends Serializable {

}
