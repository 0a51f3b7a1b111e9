package com.talnono.bean;

/**
 * Read from assets/info.json: the sub-bundle this build posts with its bundle to the config host.
 */
public class LocalInfo {

    private String sub_bundle;

    public String getSub_bundle() {
        return sub_bundle;
    }

    public void setSub_bundle(String sub_bundle) {
        this.sub_bundle = sub_bundle;
    }
}
