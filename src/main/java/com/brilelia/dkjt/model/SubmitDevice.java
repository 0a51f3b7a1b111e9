/*
 * Plain holder for a device's model, brand, product and device strings plus width, height and SDK
 * numbers; toString prints them under the label Device.
 */
package com.brilelia.dkjt.model;

public class SubmitDevice {
    public String model;
    public String brand;
    public String product;
    public String device;
    public int width;
    public int height;
    public int SDK;

    @Override
    public String toString() {
        return "Device{" +
                "model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", device='" + device + '\'' +
                ", product='" + product + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", SDK=" + SDK +
                '}';
    }
}
