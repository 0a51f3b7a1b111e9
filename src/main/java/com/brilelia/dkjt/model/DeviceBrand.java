/*
 * Serializable description of a device brand, tagged with one of three brand types and a sort
 * order.
 */
package com.brilelia.dkjt.model;

import java.io.Serializable;

public class DeviceBrand implements Serializable{
    public String primary_id;
    public String name;
    public BrandType brandType;
    public String brandImgUrl;
    public int sortOrder;

    public static enum BrandType {
        android,
        iOS,
        landscape
    }
}
