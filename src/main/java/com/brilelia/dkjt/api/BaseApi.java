/*
 * Declares the lookups a data source must provide for brands, real and virtual devices and screen
 * resolutions. Items can be fetched by primary id, filtered by brand or by virtual device, or
 * listed whole, and guessDevice returns a single VirtualDevice. The three cache hooks have
 * do-nothing defaults, so a subclass overrides only the ones it needs. tryUpdateCacheData returns
 * null unless a subclass overrides it.
 */
package com.brilelia.dkjt.api;

import com.brilelia.dkjt.model.DeviceBrand;
import com.brilelia.dkjt.model.RealDevice;
import com.brilelia.dkjt.model.ScreenRes;
import com.brilelia.dkjt.model.VirtualDevice;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApi {

    public ArrayList<String> tryUpdateCacheData(){
        return null;
    }


    public void forceUpdateInstance(){

    }

    public void clearCachedData(){

    }

    public abstract ScreenRes getScreenResByPrimaryId(String id);

    public abstract VirtualDevice getVirtualDeviceByPrimaryId(String id);

    public abstract List<RealDevice> getAllRealDevice();

    public abstract List<VirtualDevice> getAllVirtualDevices();

    public abstract List<DeviceBrand> getAllBrand();

    public abstract List<DeviceBrand> getAllAndroidBrand();

    public abstract List<DeviceBrand> getAllNonAndroidBrand();

    public abstract List<VirtualDevice> getAllVirtualDeviceOfBrand(String brandName);

    public abstract List<ScreenRes> getAllScreenRes();

    public abstract List<ScreenRes> getAllScreenResOfVirtualDevice(String virtualDeviceId);

    public abstract List<DeviceBrand> getAllLandscapeBrand();

    public abstract VirtualDevice guessDevice();
}
