/*
 * Reads device-frame data from cloud tables through AVQuery and turns each returned AVObject into
 * a DeviceBrand, VirtualDevice or ScreenRes model. Each public query builds an AVQuery on one
 * table and, while checkColumnEnableFlag is set, adds an enable_flag filter. It then runs find()
 * and hands the rows to a list parser that returns null for an empty result. Size columns such as
 * "720x1280" become Bounds through parseStringToBounds. guessDevice matches the phone's Build
 * fields against the real_device table and then resolves the linked virtual device with a second
 * query. Query failures are printed and come back as null.
 */
package com.brilelia.dkjt.api;

import android.content.Context;
import android.os.Build;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.brilelia.dkjt.model.Bounds;
import com.brilelia.dkjt.model.DeviceBrand;
import com.brilelia.dkjt.model.RealDevice;
import com.brilelia.dkjt.model.ScreenRes;
import com.brilelia.dkjt.model.ScreenType;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One shared instance serves all callers; every public query calls find() synchronously, so the
 * calling thread waits for the server's answer.
 */
public class LeancloudDataApi extends BaseApi{

    Context context;
    /**
     * Created by the first get() call and kept in this static field, so Context arguments to later
     * get() calls are ignored.
     */
    static LeancloudDataApi leancloudDataApi;

    /**
     * While true, each query adds enable_flag == true, so rows whose flag is false or absent are
     * never returned.
     */
    boolean checkColumnEnableFlag = true;//是否检查enable_flag字段

    /**
     * Column keys of the screen_res table; each string is used both in query conditions and in
     * getString, so it must match the server key exactly.
     */
    class TableLeancloudScreenRes{
        public static final String TABLE_NAME="screen_res";
        public static final String COLUMN_PRIMARY_ID="primary_id";
        public static final String COLUMN_VIRTUAL_DEVICE_ID="virtual_device_id";
        public static final String COLUMN_DESC="descryption";
        public static final String COLUMN_ORIENTATION_TYPE="orientation_and_type";
        public static final String COLUMN_EDGE_SIZE="edge_size";
        public static final String COLUMN_SCREEN_SIZE="screen_size";
        public static final String COLUMN_EXPECTED_SCREEN_SIZE="expected_screen_size";
        public static final String COLUMN_SCREEN_IMG_URL="screen_img_url";
        public static final String COLUMN_GLARE_IMG_URL="glare_img_url";
        public static final String COLUMN_ENABLE_FLAG="enable_flag";

    }

    /**
     * Keys of the real_device table, which ties Build values of a phone to a virtual_device_id;
     * only guessDevice reads it.
     */
    class TableLeancloudRealDevice{
        public static final String TABLE_NAME="real_device";
        public static final String COLUMN_VIRTUAL_DEVICE_ID="virtual_device_id";
        public static final String COLUMN_BUILD_DEVICE="build_device";
        public static final String COLUMN_BUILD_BRAND="build_brand";
        public static final String COLUMN_BUILD_MODEL="build_model";
        public static final String COLUMN_ENABLE_FLAG="enable_flag";
    }

    /**
     * Keys of the virtual_device table; primary_id is the id that real_device and screen_res rows
     * refer to.
     */
    class TableLeancloudVirtualDevice{
        public static final String TABLE_NAME="virtual_device";
        public static final String COLUMN_PRIMARY_ID="primary_id";
        public static final String COLUMN_VIRTUAL_DEVICE_NAME="virtual_device_name";
        public static final String COLUMN_SCREEN_SIZE="screen_size";
        public static final String COLUMN_BRAND_ID="brand_id";
        public static final String COLUMN_DEVICE_IMG_URL="device_img_url";
        public static final String COLUMN_ENABLE_FLAG="enable_flag";
    }

    /**
     * Keys of the device_brand table; brandType holds the text name of a DeviceBrand.BrandType
     * constant.
     */
    class TableLeancloudBrand{
        public static final String TABLE_NAME="device_brand";
        public static final String COLUMN_PRIMARY_ID="primary_id";
        public static final String COLUMN_BRAND_TYPE="brandType";
        public static final String COLUMN_SORT_ORDER="sortOrder";
        public static final String COLUMN_BRAND_IMG_URL="brandImgUrl";
        public static final String COLUMN_BRAND_NAME="name";
        public static final String COLUMN_ENABLE_FLAG="enable_flag";
    }

    public static LeancloudDataApi get(Context context){
        // The first call fixes which Context the singleton uses.
        if(leancloudDataApi==null)leancloudDataApi=new LeancloudDataApi(context);
        return leancloudDataApi;
    }

    private LeancloudDataApi(Context context){
        // The instance lives in a static field, so keeping the application context avoids holding
        // a short-lived Activity alive.
        this.context=context.getApplicationContext();
        init();

    }

    private void init() {

    }

    /**
     * 解析AVObject列表，返回DeviceBrand列表
     */
    private List<DeviceBrand> parseBrandList(List<AVObject> result) {

        List<DeviceBrand> brandList=null;

        // Null, not an empty list, for no rows; callers get null both for "nothing found" and for
        // a failed query.
        if(result==null||result.size()<=0)return null;

        brandList=new ArrayList<DeviceBrand>();
        for (AVObject res:result) {
            DeviceBrand brand=parseBrand(res);
            if(brand!=null){
                brandList.add(brand);
            }
        }

        return brandList;
    }

    private List<VirtualDevice> parseVirtualDeviceList(List<AVObject> result) {
        List<VirtualDevice> virtualDeviceList=null;
        if(result==null||result.size()<=0)return null;

        virtualDeviceList=new ArrayList<VirtualDevice>();
        for (AVObject res:result) {
            VirtualDevice brand=parseVirtualDevice(res);
            if(brand!=null){
                virtualDeviceList.add(brand);
            }
        }

        return virtualDeviceList;
    }

    private List<ScreenRes> parseScreenResList(List<AVObject> result) {
        List<ScreenRes> screenResList=null;

        if(result==null||result.size()<=0)return null;

        screenResList=new ArrayList<ScreenRes>();
        for (AVObject res:result) {
            ScreenRes parsedResult=parseScreenRes(res);
            if(parsedResult!=null){
                screenResList.add(parsedResult);
            }
        }

        return screenResList;

    }


    /**
     * Builds one DeviceBrand from a row; returns null only when the row itself is null.
     */
    private DeviceBrand parseBrand(AVObject avObject) {
        DeviceBrand brand=null;
        if(avObject!=null){
            brand=new DeviceBrand();
            brand.primary_id=avObject.getString(TableLeancloudBrand.COLUMN_PRIMARY_ID);
            try {
                String type=avObject.getString(TableLeancloudBrand.COLUMN_BRAND_TYPE);
                // valueOf throws for null or for text that is not a constant name, so either case
                // falls back to android below.
                brand.brandType=DeviceBrand.BrandType.valueOf(type);
            } catch (Exception e) {
                e.printStackTrace();
                brand.brandType= DeviceBrand.BrandType.android;
            }
            brand.sortOrder=avObject.getInt(TableLeancloudBrand.COLUMN_SORT_ORDER);
            // The stored value is a path appended to a fixed CDN host; if getString yields null
            // the URL ends in the text "null".
            brand.brandImgUrl="http://cdn.example"+avObject.getString(TableLeancloudBrand.COLUMN_BRAND_IMG_URL);
            brand.name=avObject.getString(TableLeancloudBrand.COLUMN_BRAND_NAME);
        }
        return brand;
    }

    private VirtualDevice parseVirtualDevice(AVObject avObject) {
        VirtualDevice device=null;
        if(avObject!=null){
            device=new VirtualDevice();
            device.primary_id=avObject.getString(TableLeancloudVirtualDevice.COLUMN_PRIMARY_ID);
            // An unreadable size string leaves screen_size null rather than failing the whole
            // device.
            device.screen_size=parseStringToBounds(avObject.getString(TableLeancloudVirtualDevice.COLUMN_SCREEN_SIZE));
            device.brand_id=avObject.getString(TableLeancloudVirtualDevice.COLUMN_BRAND_ID);
            device.device_img_url="http://cdn.example"+avObject.getString(TableLeancloudVirtualDevice.COLUMN_DEVICE_IMG_URL);
            device.virtual_device_name=avObject.getString(TableLeancloudVirtualDevice.COLUMN_VIRTUAL_DEVICE_NAME);

        }
        return device;
    }

    private ScreenRes parseScreenRes(AVObject avObject) {
        ScreenRes screenRes=null;
        if(avObject!=null){
            screenRes=new ScreenRes();
            screenRes.primary_id=avObject.getString(TableLeancloudScreenRes.COLUMN_PRIMARY_ID);
            screenRes.virtual_device_id=(avObject.getString(TableLeancloudScreenRes.COLUMN_VIRTUAL_DEVICE_ID));
            screenRes.descryption=(avObject.getString(TableLeancloudScreenRes.COLUMN_DESC));
            try {
                String type=avObject.getString(TableLeancloudScreenRes.COLUMN_ORIENTATION_TYPE);
                // An unknown or missing orientation_and_type value falls back to portrait_2d
                // instead of dropping the row.
                screenRes.orientation_and_type=ScreenType.valueOf(type);
            } catch (Exception e) {
                e.printStackTrace();
                screenRes.orientation_and_type=ScreenType.portrait_2d;
            }
            // Each of the three size columns is parsed on its own, so one bad value nulls only
            // that Bounds.
            screenRes.edge_size=(parseStringToBounds(avObject.getString(TableLeancloudScreenRes.COLUMN_EDGE_SIZE)));
            screenRes.screen_size=(parseStringToBounds(avObject.getString(TableLeancloudScreenRes.COLUMN_SCREEN_SIZE)));
            screenRes.expected_screen_size=(parseStringToBounds(avObject.getString(TableLeancloudScreenRes.COLUMN_EXPECTED_SCREEN_SIZE)));
            screenRes.screen_img_url=("http://cdn.example"+avObject.getString(TableLeancloudScreenRes.COLUMN_SCREEN_IMG_URL));
            screenRes.glare_img_url=("http://cdn.example"+avObject.getString(TableLeancloudScreenRes.COLUMN_GLARE_IMG_URL));

        }
        return screenRes;
    }

    /**
     * Returns just the linked virtual_device_id, not a RealDevice; guessDevice only needs the id
     * for its second lookup.
     */
    private String parseRealDevice(AVObject realDeviceRes){
        String virtualDeviceId=null;

        if(realDeviceRes==null)return null;

        virtualDeviceId=realDeviceRes.getString(TableLeancloudRealDevice.COLUMN_VIRTUAL_DEVICE_ID);

        return virtualDeviceId;

    }

    /**
     * Picks the separator in a fixed order: uppercase X, then lowercase x, then comma. "720x1280"
     * gives Bounds(720, 1280); "720X1280" splits on X; a string with none of them, or null,
     * returns null.
     */
    private Bounds parseStringToBounds(String str) {
        Bounds result=null;
        if(str!=null){
            if(str.contains("X")){
                result=parseStringToBounds(str, "X");
            }else if(str.contains("x")){
                result=parseStringToBounds(str, "x");
            }else if(str.contains(",")) {
                result=parseStringToBounds(str, ",");
            }
        }
        return result;
    }

    /**
     * The separator goes to String.split as a regex; X, x and comma have no special meaning there,
     * so they split literally.
     */
    private Bounds parseStringToBounds(String str, String regex){
        Bounds result=null;
        if(str!=null&&str.contains(regex)){
            // Trimming first keeps outer spaces out of the two parts; inner spaces such as in "720
            // x 1280" are trimmed per part below.
            str=str.trim();

            String numbers[]=str.split(regex);
            // Exactly two parts are needed: "1,2,3" gives three and returns null; "720x" gives
            // one, because split drops the trailing empty part.
            if(numbers!=null&&numbers.length==2){
                try{
                    int width=Integer.parseInt(numbers[0].trim());
                    int height=Integer.parseInt(numbers[1].trim());
                    result=new Bounds(width, height);
                }catch (Exception e){
                    e.printStackTrace();
                    // Non-numeric or out-of-int-range parts, such as "x1280" whose first part is
                    // empty, end here and leave the result null.
                    LogUtil.LOGI("str=" + str);
                }
            }
        }
        return result;
    }

    @Override
    public List<DeviceBrand> getAllBrand() {
        List<DeviceBrand> brandList=null;
        AVQuery<AVObject> query=new AVQuery<AVObject>(TableLeancloudBrand.TABLE_NAME);
        if(checkColumnEnableFlag)
            query.whereEqualTo(TableLeancloudBrand.COLUMN_ENABLE_FLAG, true);
        try {
            List<AVObject> result=query.find();
            brandList=parseBrandList(result);
        } catch (AVException e) {
            e.printStackTrace();
        }
        return brandList;
    }

    @Override
    public List<DeviceBrand> getAllAndroidBrand() {
        List<DeviceBrand> brandList=null;
        AVQuery<AVObject> query=new AVQuery<AVObject>(TableLeancloudBrand.TABLE_NAME);

        // Both android and landscape types count as Android here, so landscape brands also show up
        // in getAllLandscapeBrand.
        List<String> brandTypeList=new ArrayList<String>();
        brandTypeList.add(DeviceBrand.BrandType.android.name());
        brandTypeList.add(DeviceBrand.BrandType.landscape.name());
        query.whereContainedIn(TableLeancloudBrand.COLUMN_BRAND_TYPE, brandTypeList);

        if(checkColumnEnableFlag)
            query.whereEqualTo(TableLeancloudBrand.COLUMN_ENABLE_FLAG, true);
        // Ascending sortOrder sets the display order of the returned list.
        query.orderByAscending(TableLeancloudBrand.COLUMN_SORT_ORDER);
        try {
            List<AVObject> result=query.find();
            brandList=parseBrandList(result);
        } catch (AVException e) {
            e.printStackTrace();
        }
        return brandList;
    }

    @Override
    public List<DeviceBrand> getAllNonAndroidBrand() {
        List<DeviceBrand> brandList=null;
        AVQuery<AVObject> query=new AVQuery<AVObject>(TableLeancloudBrand.TABLE_NAME);

        List<String> brandTypeList=new ArrayList<String>();
        // Only the iOS type is selected, so a brand whose stored type is neither iOS, android nor
        // landscape appears in none of the three typed lists.
        brandTypeList.add(DeviceBrand.BrandType.iOS.name());
        query.whereContainedIn(TableLeancloudBrand.COLUMN_BRAND_TYPE, brandTypeList);

        if(checkColumnEnableFlag)
            query.whereEqualTo(TableLeancloudBrand.COLUMN_ENABLE_FLAG, true);
        query.orderByAscending(TableLeancloudBrand.COLUMN_SORT_ORDER);
        try {
            List<AVObject> result=query.find();
            brandList=parseBrandList(result);
        } catch (AVException e) {
            e.printStackTrace();
        }
        return brandList;
    }

    @Override
    public List<DeviceBrand> getAllLandscapeBrand() {
        List<DeviceBrand> brandList=null;
        AVQuery<AVObject> query=new AVQuery<AVObject>(TableLeancloudBrand.TABLE_NAME);

        List<String> brandTypeList=new ArrayList<String>();
        // Same query as the Android list but limited to the landscape type.
        brandTypeList.add(DeviceBrand.BrandType.landscape.name());
        query.whereContainedIn(TableLeancloudBrand.COLUMN_BRAND_TYPE, brandTypeList);

        if(checkColumnEnableFlag)
            query.whereEqualTo(TableLeancloudBrand.COLUMN_ENABLE_FLAG, true);
        query.orderByAscending(TableLeancloudBrand.COLUMN_SORT_ORDER);
        try {
            List<AVObject> result=query.find();
            brandList=parseBrandList(result);
        } catch (AVException e) {
            e.printStackTrace();
        }
        return brandList;
    }

    @Override
    public List<VirtualDevice> getAllVirtualDeviceOfBrand(String brandId) {
        List<VirtualDevice> virtualDeviceList=null;
        // A null brandId skips the query and returns null.
        if(brandId!=null){
            AVQuery<AVObject> query=new AVQuery<AVObject>(TableLeancloudVirtualDevice.TABLE_NAME);
            query.whereEqualTo(TableLeancloudVirtualDevice.COLUMN_BRAND_ID, brandId);
            if(checkColumnEnableFlag)
                query.whereEqualTo(TableLeancloudVirtualDevice.COLUMN_ENABLE_FLAG, true);
            // Devices of one brand come back sorted by virtual_device_name.
            query.orderByAscending(TableLeancloudVirtualDevice.COLUMN_VIRTUAL_DEVICE_NAME);
            try{
                List<AVObject> result=query.find();
                virtualDeviceList=parseVirtualDeviceList(result);
            }catch (AVException e){
                e.printStackTrace();
            }

        }
        return virtualDeviceList;
    }

    @Override
    public VirtualDevice getVirtualDeviceByPrimaryId(String virtualDeviceId) {
        VirtualDevice virtualDevice=null;

        if(virtualDeviceId!=null){
            AVQuery<AVObject> query=new AVQuery<AVObject>(TableLeancloudVirtualDevice.TABLE_NAME);
            query.whereEqualTo(TableLeancloudVirtualDevice.COLUMN_PRIMARY_ID, virtualDeviceId);
            if(checkColumnEnableFlag)
                query.whereEqualTo(TableLeancloudVirtualDevice.COLUMN_ENABLE_FLAG, true);
            try {
                List<AVObject> result=query.find();
                // Exactly one row is required: no match or duplicate primary_id rows both give
                // null.
                if(result!=null&&result.size()==1){
                    virtualDevice=parseVirtualDevice(result.get(0));
                }
            } catch (AVException e) {
                e.printStackTrace();
            }

        }
        return virtualDevice;
    }

    @Override
    public List<ScreenRes> getAllScreenResOfVirtualDevice(String virtualDeviceId) {
        List<ScreenRes> screenResList=null;
        if(virtualDeviceId!=null){
            AVQuery<AVObject> query=new AVQuery<AVObject>(TableLeancloudScreenRes.TABLE_NAME);
            // Collects every enabled screen resolution linked to the virtual device, in server
            // order.
            query.whereEqualTo(TableLeancloudScreenRes.COLUMN_VIRTUAL_DEVICE_ID, virtualDeviceId);
            if(checkColumnEnableFlag)
                query.whereEqualTo(TableLeancloudScreenRes.COLUMN_ENABLE_FLAG, true);
            try {
                List<AVObject> resultList=query.find();
                screenResList=parseScreenResList(resultList);
            } catch (AVException e) {
                e.printStackTrace();
            }
        }
        return screenResList;
    }

    @Override
    public ScreenRes getScreenResByPrimaryId(String screenResId) {
        ScreenRes screenRes=null;
        if(screenResId!=null){
            AVQuery<AVObject> query=new AVQuery<AVObject>(TableLeancloudScreenRes.TABLE_NAME);
            query.whereEqualTo(TableLeancloudScreenRes.COLUMN_PRIMARY_ID, screenResId);
            if(checkColumnEnableFlag)
                query.whereEqualTo(TableLeancloudScreenRes.COLUMN_ENABLE_FLAG, true);
            try {
                List<AVObject> resultList=query.find();
                // As with virtual devices, zero or several rows with this primary_id give null.
                if(resultList!=null&&resultList.size()==1){
                    screenRes=parseScreenRes(resultList.get(0));
                }
            } catch (AVException e) {
                e.printStackTrace();
            }
        }
        return screenRes;
    }

    /**
     * Finds a real_device row where (build_device is empty OR contains Build.DEVICE) AND
     * build_brand contains Build.BRAND AND build_model contains Build.MODEL, all case-insensitive.
     * For example, model "ab-12" matches stored "AB-12 Pro". The stored value must contain the
     * phone's value, not the reverse. enable_flag is not checked on this table.
     */
    @Override
    public VirtualDevice guessDevice() {
        VirtualDevice virtualDevice=null;

        String build_device=Build.DEVICE;
        // Lower-cased and quoted as literal text in the case-insensitive match patterns below.
        build_device=build_device.toLowerCase();

        String build_brand=Build.BRAND;
        build_brand=build_brand.toLowerCase();

        String build_model=Build.MODEL;
        build_model=build_model.toLowerCase();

        AVQuery<AVObject> condition1=new AVQuery<AVObject>(TableLeancloudRealDevice.TABLE_NAME);
        condition1.whereEqualTo(TableLeancloudRealDevice.COLUMN_BUILD_DEVICE, "");//build.device为空的实际设备也参与匹配

        AVQuery<AVObject> condition2=new AVQuery<AVObject>(TableLeancloudRealDevice.TABLE_NAME);
        // Pattern.quote makes characters such as '+' or '.' in Build values match literally inside
        // the regex.
        condition2.whereMatches(TableLeancloudRealDevice.COLUMN_BUILD_DEVICE, ".*"+Pattern.quote(build_device)+".*", "i");

        List<AVQuery<AVObject>> condition1or2=new ArrayList<AVQuery<AVObject>>();
        condition1or2.add(condition1);
        condition1or2.add(condition2);

        // AVQuery.or joins the two device conditions; the brand and model conditions added next
        // are ANDed with that OR.
        AVQuery<AVObject> query=AVQuery.or(condition1or2);

        query.whereMatches(TableLeancloudRealDevice.COLUMN_BUILD_BRAND, ".*"+Pattern.quote(build_brand)+".*", "i");
        query.whereMatches(TableLeancloudRealDevice.COLUMN_BUILD_MODEL, ".*"+Pattern.quote(build_model)+".*", "i");
        try {
            List<AVObject> result=query.find();

            // Only the first row is used and no order is set, so with several matching rows the
            // server's order decides.
            if(result!=null&&result.size()>0){
                String virtualDeviceId=parseRealDevice(result.get(0));
                if(virtualDeviceId!=null){
                    // The second query keeps its own enable_flag filter and exactly-one rule, so a
                    // disabled or duplicated virtual device yields null here.
                    virtualDevice=getVirtualDeviceByPrimaryId(virtualDeviceId);
                }
            }

        } catch (AVException e) {
            e.printStackTrace();
        }


        return virtualDevice;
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
}
