/*
 * Links a physical handset's build model, brand and device strings to the id of a virtual device;
 * toString lists all four fields.
 */
package com.brilelia.dkjt.model;

public class RealDevice {
    public String virtual_device_id;
    public String build_model;
    public String build_brand;
    public String build_device;

    @Override
    public String toString() {
        return "RealDevice{" +
                ", virtual_device_id='" + virtual_device_id + '\'' +
                ", build_model='" + build_model + '\'' +
                ", build_brand='" + build_brand + '\'' +
                ", build_device='" + build_device + '\'' +
                '}';
    }
}
