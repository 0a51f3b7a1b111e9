/*
 * In-memory version of the same data API: brand, virtual device, screen resolution and real device
 * lists sit in static fields and are filtered in Java instead of queried. Each private getter
 * calls init() when its list is null and returns whatever the field then holds. Lookups loop over
 * a list comparing ids with equalsIgnoreCase, and the first match wins. guessDevice walks the real
 * device list with isMatchedWithRealDevice and resolves the first match's virtual_device_id
 * through getVirtualDeviceByPrimaryId.
 */
package com.brilelia.dkjt.api;

import android.content.Context;
import android.os.Build;

import com.brilelia.dkjt.model.DeviceBrand;
import com.brilelia.dkjt.model.RealDevice;
import com.brilelia.dkjt.model.ScreenRes;
import com.brilelia.dkjt.model.VirtualDevice;

import java.util.ArrayList;
import java.util.List;

public class LocalDataApi extends BaseApi{

    Context context;

    /**
     * Created by the first get() call; later calls return it and ignore their Context.
     */
    static LocalDataApi localDataApi;



    /**
     * Static, so every instance and every call shares the same four lists.
     */
    private static List<DeviceBrand> allBrandList;
    private static List<VirtualDevice> allVirtualDeviceList;
    private static List<ScreenRes> allScreenResList;
    private static List<RealDevice> allRealDeviceList;


    public static LocalDataApi get(Context context){
        if(localDataApi==null)localDataApi=new LocalDataApi(context);
        return localDataApi;
    }

    private LocalDataApi(Context context){
        // The Context is stored as given; held by a static singleton, it stays reachable for the
        // life of the process.
        this.context=context;
        init();

    }

    private void init() {

    }

    @Override
    public List<DeviceBrand> getAllBrand() {
        // Retries init() on each call while the list is still null.
        if(allBrandList==null){
            init();
        }
        return allBrandList;
    }

    @Override
    public List<DeviceBrand> getAllAndroidBrand() {
        // Brands are told apart by type as in the cloud apis: landscape ones count as Android.
        // Null while no brand list is loaded.
        if(getAllBrand()==null)return null;
        List<DeviceBrand> brandList=new ArrayList<DeviceBrand>();
        for (DeviceBrand brand:getAllBrand()) {
            // Keeps every brand whose type is anything other than iOS.
            if(brand.brandType!=DeviceBrand.BrandType.iOS)brandList.add(brand);
        }
        return brandList;
    }

    @Override
    public List<DeviceBrand> getAllNonAndroidBrand() {
        // The same null rule as the Android list; otherwise returns only the iOS brands.
        if(getAllBrand()==null)return null;
        List<DeviceBrand> brandList=new ArrayList<DeviceBrand>();
        for (DeviceBrand brand:getAllBrand()) {
            if(brand.brandType==DeviceBrand.BrandType.iOS)brandList.add(brand);
        }
        return brandList;
    }

    @Override
    public List<DeviceBrand> getAllLandscapeBrand() {
        return null;
    }

    @Override
    public List<VirtualDevice> getAllVirtualDeviceOfBrand(String brandId) {
        // Unlike the cloud version, no match yields an empty list rather than null.
        List<VirtualDevice> virtualDeviceList=new ArrayList<VirtualDevice>();
        for (VirtualDevice virtualDevice:getAllVirtualDeviceList()) {
            if(virtualDevice.brand_id.equalsIgnoreCase(brandId)){
                virtualDeviceList.add(virtualDevice);
            }
        }
        return virtualDeviceList;
    }

    @Override
    public VirtualDevice getVirtualDeviceByPrimaryId(String virtualDeviceId) {
        List<VirtualDevice> virtualDeviceList=getAllVirtualDeviceList();
        for (VirtualDevice virtualDevice:virtualDeviceList) {
            // Case-insensitive id match; the first device in list order wins, and null is returned
            // when none matches.
            if(virtualDevice.primary_id.equalsIgnoreCase(virtualDeviceId)){
                return virtualDevice;
            }
        }
        return null;
    }

    @Override
    public List<ScreenRes> getAllScreenResOfVirtualDevice(String virtualDeviceId) {
        List<ScreenRes> screenResList=new ArrayList<ScreenRes>();
        for(ScreenRes screenRes: getAllScreenResList()){
            // Collects every resolution whose virtual_device_id equals the argument ignoring case.
            if(screenRes.virtual_device_id.equalsIgnoreCase(virtualDeviceId)){
                screenResList.add(screenRes);
            }
        }
        return screenResList;
    }

    @Override
    public ScreenRes getScreenResByPrimaryId(String screenResId) {
        List<ScreenRes> screenResList=getAllScreenResList();
        for (ScreenRes screenRes:screenResList) {
            if(screenRes.primary_id.equalsIgnoreCase(screenResId))return screenRes;
        }
        return null;
    }

    /**
     * Brand and model must match exactly ignoring case, but the device check is a case-sensitive
     * contains on the phone's value. So DEVICE "abc_l29" matches stored "abc", and an empty stored
     * build_device matches any phone.
     */
    public boolean isMatchedWithRealDevice(RealDevice realDevice){
        String build_device=Build.DEVICE;
        String build_brand=Build.BRAND;
        String build_model=Build.MODEL;

        boolean result=false;

        if(build_brand.equalsIgnoreCase(realDevice.build_brand)
                &&
                build_model.equalsIgnoreCase(realDevice.build_model)
                &&
                build_device.contains(realDevice.build_device)){
            result=true;
        }

        return result;

    }


    @Override
    public VirtualDevice guessDevice() {
        String virtualDeviceId=null;

        List<RealDevice> realDeviceList=getAllRealDevices();

        // The first matching real device in list order decides; later matches are never checked.
        for (RealDevice realDevice:realDeviceList) {
            if(isMatchedWithRealDevice(realDevice)){
                virtualDeviceId=realDevice.virtual_device_id;
                break;
            }
        }

        if(virtualDeviceId!=null){
            return getVirtualDeviceByPrimaryId(virtualDeviceId);
        }
        return null;
    }

    @Override
    public List<VirtualDevice> getAllVirtualDevices() {
        return null;
    }

    @Override
    public List<ScreenRes> getAllScreenRes() {
        return null;
    }

    @Override
    public List<RealDevice> getAllRealDevice() {
        return null;
    }


    private List<ScreenRes> getAllScreenResList() {
        if(allScreenResList==null){
            init();
        }
        return allScreenResList;
    }

    private List<RealDevice> getAllRealDevices() {
        if(allRealDeviceList==null)init();
        return allRealDeviceList;
    }

    private List<VirtualDevice> getAllVirtualDeviceList() {
        if(allVirtualDeviceList==null){
            init();
        }
        return allVirtualDeviceList;
    }


}
