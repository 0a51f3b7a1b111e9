/*
 * Loads four related device tables from a LeanCloud backend (brands, virtual devices, screen
 * resources and real-device build identifiers), turns each row into a model object and keeps the
 * lists in a Hawk cache stored in SQLite. tryUpdateCacheData compares the version stored in the
 * cache with the newest row of the DataVersion table. When a refresh is due, it fetches every
 * table page by page and overwrites both the cache and the in-memory lists. The public getters use
 * the in-memory list first and fall back to the cache, so they never contact the server
 * themselves. The lookups by brand, virtual device or primary id, and guessDevice, filter those
 * lists with linear scans. One instance is shared through get, and forceUpdateInstance drops it.
 */
package com.brilelia.dkjt.api;

import android.content.Context;
import android.os.Build;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;
import com.brilelia.dkjt.model.Bounds;
import com.brilelia.dkjt.model.DeviceBrand;
import com.brilelia.dkjt.model.RealDevice;
import com.brilelia.dkjt.model.ScreenRes;
import com.brilelia.dkjt.model.ScreenType;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The overridden methods form the data interface from BaseApi. The FromServer methods are used
 * only by forceUpdateCacheData, and the FromCache methods back the lazy getters.
 */
public class LeancloudCacheDataApi extends BaseApi {

    ///////////////leancloud///////////////
    public static final String SiteDomain = "http://images.example";

    /**
     * Created lazily by get and cleared by forceUpdateInstance. It owns the in-memory lists, so
     * dropping it also drops them.
     */
    static LeancloudCacheDataApi leancloudDataApi;

    @Override
    public void forceUpdateInstance() {
        // The next get builds a new instance, which runs Hawk init again and starts with null
        // lists, so the getters reload from the cache.
        leancloudDataApi = null;
    }

    /**
     * Only the Context from the call that actually creates the instance is used; later calls
     * ignore ctx until forceUpdateInstance clears the instance.
     */
    public static LeancloudCacheDataApi get(Context ctx){
        if(leancloudDataApi == null){
            leancloudDataApi = new LeancloudCacheDataApi(ctx);
        }
        return leancloudDataApi;
    }

    //leancloud database
    class  TableLeancloudBrand{
        /**
         * These names must match the column keys on the server, because the queries filter and
         * order by them and the parse methods read values through them.
         */
        public static final String TABLE_NAME = "device_brand";
        public static final String COLUMN_ENABLE_FLAG = "enable_flag";
        public static final String COLUMN_PRIMARY_ID = "primary_id";
        public static final String COLUMN_BRAND_TYPE = "brandType";
        public static final String COLUMN_SORT_ORDER = "sortOrder";
        public static final String COLUMN_BRAND_IMG_URL = "brandImgUrl";
        public static final String COLUMN_BRAND_NAME = "name";
    }

    /**
     * The screen_size column holds a width and height string that parseStringToBounds turns into
     * Bounds. brand_id is compared with a brand's primary_id by getAllVirtualDeviceOfBrand.
     */
    class  TableLeancloudVirtualDevice{
        public static final String TABLE_NAME = "virtual_device";
        public static final String COLUMN_ENABLE_FLAG = "enable_flag";
        public static final String COLUMN_PRIMARY_ID = "primary_id";
        public static final String COLUMN_SCREEN_SIZE = "screen_size";
        public static final String COLUMN_BRAND_ID = "brand_id";
        public static final String COLUMN_DEVICE_IMG_URL = "device_img_url";
        public static final String COLUMN_VIRTUAL_DEVICE_NAME = "virtual_device_name";
    }

    /**
     * virtual_device_id links a row to a virtual device's primary_id. The three size columns are
     * parsed into Bounds, and orientation_and_type must hold a ScreenType constant name.
     */
    class  TableLeancloudScreenRes{
        public static final String TABLE_NAME = "screen_res";
        public static final String COLUMN_ENABLE_FLAG = "enable_flag";
        public static final String COLUMN_PRIMARY_ID = "primary_id";
        public static final String COLUMN_VIRTUAL_DEVICE_ID = "virtual_device_id";
        public static final String COLUMN_DESC = "descryption";
        public static final String COLUMN_EDGE_SIZE = "edge_size";
        public static final String COLUMN_SCREEN_SIZE = "screen_size";
        public static final String COLUMN_EXPECTED_SCREEN_SIZE = "expected_screen_size";
        public static final String COLUMN_ORIENTATION_TYPE = "orientation_and_type";
        public static final String COLUMN_SCREEN_IMG_URL = "screen_img_url";
        public static final String COLUMN_GLARE_IMG_URL = "glare_img_url";
    }

    /**
     * These rows map a phone's Build values to a virtual_device_id. They have no primary_id column
     * and are read only by guessDevice.
     */
    class  TableLeancloudRealDevice{
        public static final String TABLE_NAME = "real_device";
        public static final String COLUMN_ENABLE_FLAG = "enable_flag";
        public static final String COLUMN_VIRTUAL_DEVICE_ID = "virtual_device_id";
        public static final String COLUMN_BUILD_BRAND = "build_brand";
        public static final String COLUMN_BUILD_DEVICE = "build_device";
        public static final String COLUMN_BUILD_MODEL = "build_model";
    }

    /**
     * When true, every table query adds enable_flag == true, so disabled rows are not loaded. init
     * sets it to false in testing mode so that all rows come back.
     */
    boolean checkColumnEnableFlag = true;

    Context context;
    /**
     * Instances come only from get. Keeping the application context instead of ctx means the
     * shared instance holds no reference to ctx itself.
     */
    private LeancloudCacheDataApi(Context ctx) {
        this.context = ctx.getApplicationContext();
        init();
    }
    
    /**
     * Hawk must be set up before any cache read or write, so initCacheLibrary runs first. The flag
     * is read once here, so a later change of testing mode does not affect the table filters until
     * a new instance is built. tryUpdateCacheData, by contrast, checks testing mode on every call.
     */
    private void init(){
        initCacheLibrary();
        checkColumnEnableFlag = !AppUtils.isDkjtTestingModeEnabled();
    }

    // 缓存相关
    private static final String Cache_Key_current_data_version = "Cache_Key_current_data_version";
    /**
     * Each of these keys holds one whole list. The version key holds the int data version that was
     * last loaded successfully.
     */
    private static final String Cache_Key_all_device_brand = "Cache_Key_all_device_brand";
    private static final String Cache_Key_all_virtual_device = "Cache_Key_all_virtual_device";
    private static final String Cache_Key_all_screen_res = "Cache_Key_all_screen_res";
    private static final String Cache_Key_all_real_device = "Cache_Key_all_real_device";

    /**
     * These are in-memory copies. A null list is read from the cache again on the next getter
     * call; that covers both a list that was never loaded and an empty table stored as null.
     */
    private List<DeviceBrand>  deviceBrandList;
    private List<VirtualDevice>  virtualDeviceList;
    private List<ScreenRes>  screenResList;
    private List<RealDevice>  realDeviceList;
    
    /**
     * Uses no encryption, SQLite storage and full logging. It runs from every constructor, so Hawk
     * is set up again each time a new instance is built.
     */
    private void initCacheLibrary(){
        Hawk.init(context)
                .setEncryptionMethod(HawkBuilder.EncryptionMethod.NO_ENCRYPTION)
                .setStorage(HawkBuilder.newSqliteStorage(context))
                .setLogLevel(LogLevel.FULL)
                .build();
    }

    /**
     * Returns null only for a null row. Each image URL is SiteDomain with the stored path appended
     * to it, so a stored "/a.png" becomes SiteDomain + "/a.png".
     */
    private DeviceBrand parseBrand(AVObject obj){
        DeviceBrand deviceBrand = null;
        if(obj != null){
            deviceBrand = new DeviceBrand();
            deviceBrand.primary_id = obj.getString(TableLeancloudBrand.COLUMN_PRIMARY_ID);

            try {
                String brandTypeStr = obj.getString(TableLeancloudBrand.COLUMN_BRAND_TYPE);
                // valueOf needs the exact constant name, case included. A missing column or a name
                // that matches no constant lands in the catch, and the brand becomes android.
                deviceBrand.brandType = DeviceBrand.BrandType.valueOf(brandTypeStr);
            } catch (Exception e) {
                e.printStackTrace();
                deviceBrand.brandType = DeviceBrand.BrandType.android;
            }

            // getInt reads sortOrder as a number.
            deviceBrand.sortOrder = obj.getInt(TableLeancloudBrand.COLUMN_SORT_ORDER);
            deviceBrand.brandImgUrl = SiteDomain + obj.getString(TableLeancloudBrand.COLUMN_BRAND_IMG_URL);
            deviceBrand.name = obj.getString(TableLeancloudBrand.COLUMN_BRAND_NAME);
        }
        return deviceBrand;
    }

    /**
     * screen_size becomes null when the string has no recognized separator or its parts are not
     * integers. The image URL is built from SiteDomain as it is for brands.
     */
    private VirtualDevice parseVirtualDevice(AVObject obj){
        VirtualDevice virtualDevice = null;
        if(obj != null){
            virtualDevice = new VirtualDevice();
            virtualDevice.primary_id = obj.getString(TableLeancloudVirtualDevice.COLUMN_PRIMARY_ID);

            virtualDevice.screen_size = parseStringToBounds(obj.getString(TableLeancloudVirtualDevice.COLUMN_SCREEN_SIZE));

            virtualDevice.brand_id = obj.getString(TableLeancloudVirtualDevice.COLUMN_BRAND_ID);
            virtualDevice.device_img_url = SiteDomain + obj.getString(TableLeancloudVirtualDevice.COLUMN_DEVICE_IMG_URL);
            virtualDevice.virtual_device_name = obj.getString(TableLeancloudVirtualDevice.COLUMN_VIRTUAL_DEVICE_NAME);
        }
        return virtualDevice;
    }

    /**
     * All three sizes go through parseStringToBounds, so each can be null on its own.
     */
    private ScreenRes parseScreenRes(AVObject obj){
        ScreenRes screenRes = null;
        if(obj != null){
            screenRes = new ScreenRes();
            screenRes.primary_id = obj.getString(TableLeancloudScreenRes.COLUMN_PRIMARY_ID);
            screenRes.virtual_device_id = obj.getString(TableLeancloudScreenRes.COLUMN_VIRTUAL_DEVICE_ID);
            screenRes.descryption = obj.getString(TableLeancloudScreenRes.COLUMN_DESC);

            try {
                String orientationStr = obj.getString(TableLeancloudScreenRes.COLUMN_ORIENTATION_TYPE);
                // An unknown or missing orientation falls back to portrait_2d through the catch.
                screenRes.orientation_and_type = ScreenType.valueOf(orientationStr);
            } catch (Exception e) {
                e.printStackTrace();
                screenRes.orientation_and_type = ScreenType.portrait_2d;
            }

            screenRes.edge_size = parseStringToBounds(obj.getString(TableLeancloudScreenRes.COLUMN_EDGE_SIZE));
            screenRes.screen_size = parseStringToBounds(obj.getString(TableLeancloudScreenRes.COLUMN_SCREEN_SIZE));
            screenRes.expected_screen_size = parseStringToBounds(obj.getString(TableLeancloudScreenRes.COLUMN_EXPECTED_SCREEN_SIZE));

            screenRes.screen_img_url = SiteDomain + obj.getString(TableLeancloudScreenRes.COLUMN_SCREEN_IMG_URL);
            screenRes.glare_img_url = SiteDomain + obj.getString(TableLeancloudScreenRes.COLUMN_GLARE_IMG_URL);
        }
        return screenRes;
    }

    /**
     * Copies the four strings as they are, with no conversion or defaults.
     */
    private RealDevice parseRealDevice(AVObject obj){
        RealDevice realDevice = null;
        if(obj != null){
            realDevice = new RealDevice();
            realDevice.virtual_device_id = obj.getString(TableLeancloudRealDevice.COLUMN_VIRTUAL_DEVICE_ID);
            realDevice.build_brand = obj.getString(TableLeancloudRealDevice.COLUMN_BUILD_BRAND);
            realDevice.build_device = obj.getString(TableLeancloudRealDevice.COLUMN_BUILD_DEVICE);
            realDevice.build_model = obj.getString(TableLeancloudRealDevice.COLUMN_BUILD_MODEL);
        }
        return realDevice;
    }

    /**
     * Picks the parser from the class token, so each unchecked cast matches the type that parser
     * returns. Null or empty input gives null, not an empty list. A class other than the four
     * gives an empty list, because no branch produces an element.
     */
    private <T> List<T> parseAVObjectList(List<AVObject> avobjList, Class<T> type){
        List<T>  objList = null;
        if(avobjList != null && avobjList.size() > 0){
            objList = new ArrayList<T>();
            for(AVObject avobj : avobjList){
                T obj = null;
                if(type == DeviceBrand.class){
                    obj = (T)parseBrand(avobj);
                }else if(type == VirtualDevice.class){
                    obj = (T)parseVirtualDevice(avobj);
                }else if(type == ScreenRes.class){
                    obj = (T)parseScreenRes(avobj);
                }else if(type == RealDevice.class){
                    obj = (T)parseRealDevice(avobj);
                }
                // The parsers return null only for a null row, so this skips only null entries in
                // the server list.
                if(obj != null){
                    objList.add(obj);
                }
            }
        }
        return  objList;
    }

    /**
     * Tries the separators in order: uppercase X, then lowercase x, then comma, and the first one
     * present wins. For example, "1080x1920" is split on "x" into Bounds(1080, 1920). Null input
     * or input with no separator gives null.
     */
    private Bounds parseStringToBounds(String str){
        Bounds bounds = null;
        if(str != null){
            if(str.contains("X")){
                bounds = parseStringToBounds(str, "X");
            }else if(str.contains("x")){
                bounds = parseStringToBounds(str, "x");
            }else if(str.contains(",")){
                bounds = parseStringToBounds(str, ",");
            }
        }
        return bounds;
    }

    /**
     * split takes a regular expression, but X, x and comma have no special meaning in one, so each
     * is matched literally.
     */
    private Bounds parseStringToBounds(String str, String seperator){
        Bounds bounds = null;
        if(str != null && str.contains(seperator)){
            str = str.trim();
            String []strArr = str.split(seperator);
            // Exactly two parts are required. "1x2x3" gives three parts and "1080x" gives one,
            // because split drops trailing empty strings, so both return null.
            if( strArr != null && strArr.length == 2){
                int w, h;
                try {
                    w = Integer.parseInt(strArr[0].trim());
                    h = Integer.parseInt(strArr[1].trim());
                    bounds = new Bounds(w,h);
                } catch (Exception e) {
                    e.printStackTrace();
                    bounds = null;
                    LogUtil.LOGI("str=" + str);
                }
            }
        }
        return bounds;
    }

    private List<DeviceBrand> getAllBrandFromServer() throws AVException{
        // Each page asks for 100 rows, and skip grows by 100 after each non-empty page. With 250
        // rows, the pages at skip 0, 100 and 200 return 100, 100 and 50 rows, and the query at
        // skip 300 returns nothing, so four queries gather all 250 rows.
        int limit = 100;
        int skip = 0;

        List<AVObject> totalObjects = null;

        boolean loadCompleted = false;
        // Pages of 100 rows are read until the server returns an empty page, so the total row
        // count is unbounded. A page that throws AVException ends the fetch with that exception,
        // so no partial list is returned.
        while(!loadCompleted){
            AVQuery<AVObject> query = new AVQuery<>(TableLeancloudBrand.TABLE_NAME);
            // Brands come back ordered by sortOrder, and the getters and brand filters pass on
            // that order.
            query.orderByAscending(TableLeancloudBrand.COLUMN_SORT_ORDER);
            if(checkColumnEnableFlag){
                query.whereEqualTo(TableLeancloudBrand.COLUMN_ENABLE_FLAG, true);
            }
            query.setSkip(skip);
            query.setLimit(limit);
            List<AVObject> objects = null;
            try {
                objects = query.find();
                if(objects != null && objects.size() != 0){
                    if(totalObjects == null){
                        // The first page's list becomes the accumulator, and later pages are
                        // appended to it.
                        totalObjects = objects;
                    }else {
                        totalObjects.addAll(objects);
                    }
                }
                else {
                    loadCompleted = true;
                    break;
                }
            } catch (AVException e) {
                e.printStackTrace();
                throw e;
            }
            skip += limit;
        }

        // totalObjects stays null when the first page was empty. parseAVObjectList then returns
        // null as well.
        LogUtil.LOGI("totalObjects.size=" + (totalObjects == null ? 0 : totalObjects.size()));

        return parseAVObjectList(totalObjects, DeviceBrand.class);
    }

    /**
     * Uses the same paging as the brand fetch, but the rows are ordered by virtual_device_name.
     */
    private List<VirtualDevice> getAllVirtualDevicesFromServer() throws AVException{
        int limit = 100;
        int skip = 0;

        List<AVObject> totalObjects = null;

        boolean loadCompleted = false;
        while(!loadCompleted){
            AVQuery<AVObject> query = new AVQuery<>(TableLeancloudVirtualDevice.TABLE_NAME);

            query.orderByAscending(TableLeancloudVirtualDevice.COLUMN_VIRTUAL_DEVICE_NAME);
            if(checkColumnEnableFlag){
                query.whereEqualTo(TableLeancloudVirtualDevice.COLUMN_ENABLE_FLAG, true);
            }
            query.setSkip(skip);
            query.setLimit(limit);
            List<AVObject> objects = null;
            try {
                objects = query.find();
                if(objects != null && objects.size() != 0){
                    if(totalObjects == null){
                        totalObjects = objects;
                    }else {
                        totalObjects.addAll(objects);
                    }
                }
                else {
                    loadCompleted = true;
                    break;
                }
            } catch (AVException e) {
                e.printStackTrace();
                throw e;
            }
            skip += limit;
        }

        LogUtil.LOGI("totalObjects.size=" + (totalObjects == null ? 0 : totalObjects.size()));

        return parseAVObjectList(totalObjects, VirtualDevice.class);
    }

    /**
     * Uses the same paging with no sort order, so row order is whatever the server returns for
     * each page.
     */
    private List<ScreenRes> getAllScreenResFromServer() throws AVException{
        int limit = 100;
        int skip = 0;

        List<AVObject> totalObjects = null;

        boolean loadCompleted = false;
        while(!loadCompleted){
            AVQuery<AVObject> query = new AVQuery<>(TableLeancloudScreenRes.TABLE_NAME);

            if(checkColumnEnableFlag){
                query.whereEqualTo(TableLeancloudScreenRes.COLUMN_ENABLE_FLAG, true);
            }
            query.setSkip(skip);
            query.setLimit(limit);
            List<AVObject> objects = null;
            try {
                objects = query.find();
                if(objects != null && objects.size() != 0){
                    if(totalObjects == null){
                        totalObjects = objects;
                    }else {
                        totalObjects.addAll(objects);
                    }
                }
                else {
                    loadCompleted = true;
                    break;
                }
            } catch (AVException e) {
                e.printStackTrace();
                throw e;
            }
            skip += limit;
        }

        LogUtil.LOGI("totalObjects.size=" + (totalObjects == null ? 0 : totalObjects.size()));

        return parseAVObjectList(totalObjects, ScreenRes.class);
    }

    /**
     * Uses the same paging with no sort order. guessDevice takes the first matching row in this
     * list, so the row order returned here decides which row wins when several match.
     */
    private List<RealDevice> getAllRealDeviceFromServer() throws AVException{
        int limit = 100;
        int skip = 0;

        List<AVObject> totalObjects = null;

        boolean loadCompleted = false;
        while(!loadCompleted){
            AVQuery<AVObject> query = new AVQuery<>(TableLeancloudRealDevice.TABLE_NAME);

            if(checkColumnEnableFlag){
                query.whereEqualTo(TableLeancloudRealDevice.COLUMN_ENABLE_FLAG, true);
            }
            query.setSkip(skip);
            query.setLimit(limit);
            List<AVObject> objects = null;
            try {
                objects = query.find();
                if(objects != null && objects.size() != 0){
                    if(totalObjects == null){
                        totalObjects = objects;
                    }else {
                        totalObjects.addAll(objects);
                    }
                }
                else {
                    loadCompleted = true;
                    break;
                }
            } catch (AVException e) {
                e.printStackTrace();
                throw e;
            }
            skip += limit;
        }

        LogUtil.LOGI("totalObjects.size=" + (totalObjects == null ? 0 : totalObjects.size()));

        return parseAVObjectList(totalObjects, RealDevice.class);
    }

    /**
     * Returns null when the key is absent. It can also return null when an empty brand table was
     * stored as null. Hawk.get deserializes the stored list, and the time it took is logged.
     */
    public List<DeviceBrand> getAllBrandFromCache(){
        List<DeviceBrand> data = null;

        String key = Cache_Key_all_device_brand;
        boolean exist = Hawk.contains(key);
        if(exist){
            long start = System.currentTimeMillis();
            data = Hawk.get(key);
            long end = System.currentTimeMillis();
            LogUtil.LOGI("cost " + Utils.getReadableTimeDuration(start, end));
        }

        return data;
    }

    /**
     * Works the same way as getAllBrandFromCache, for the virtual device key.
     */
    public List<VirtualDevice> getAllVirtualDevicesFromCache(){
        List<VirtualDevice> data = null;

        String key = Cache_Key_all_virtual_device;
        boolean exist = Hawk.contains(key);
        if(exist){
            long start = System.currentTimeMillis();
            data = Hawk.get(key);
            long end = System.currentTimeMillis();
            LogUtil.LOGI("cost " + Utils.getReadableTimeDuration(start, end));
        }

        return data;
    }

    /**
     * Works the same way as getAllBrandFromCache, for the screen resource key.
     */
    public List<ScreenRes> getAllScreenResFromCache(){
        List<ScreenRes> data = null;

        String key = Cache_Key_all_screen_res;
        boolean exist = Hawk.contains(key);
        if(exist){
            long start = System.currentTimeMillis();
            data = Hawk.get(key);
            long end = System.currentTimeMillis();
            LogUtil.LOGI("cost " + Utils.getReadableTimeDuration(start, end));
        }

        return data;
    }

    /**
     * Works the same way as getAllBrandFromCache, for the real device key.
     */
    public List<RealDevice> getAllRealDeviceFromCache(){
        List<RealDevice> data = null;

        String key = Cache_Key_all_real_device;
        boolean exist = Hawk.contains(key);
        if(exist){
            long start = System.currentTimeMillis();
            data = Hawk.get(key);
            long end = System.currentTimeMillis();
            LogUtil.LOGI("cost " + Utils.getReadableTimeDuration(start, end));
        }

        return data;
    }

    @Override
    public ArrayList<String> tryUpdateCacheData(){
        // -1 means nothing has been loaded. clearCachedData also writes -1, so any server version
        // of 0 or more triggers a refresh.
        int version = -1;

        if(Hawk.contains(Cache_Key_current_data_version)){
            version = Hawk.get(Cache_Key_current_data_version);
        }

        // This is -1 when the DataVersion query fails or the table is empty. Outside testing mode,
        // a stored -1 then fails the -1 < -1 check, so nothing is fetched. Example: stored 3 and
        // server 5 gives a refresh, the descriptions of versions 4 and 5, and a stored 5.
        int serverDataVersion = getServerDataVersion();
        ArrayList<String> descList = null;

        // Testing mode refetches every table on each call, whatever the versions, and stores the
        // server version even when that is -1. A table that fails to load ends the refresh: the
        // data version stays as it was, so the next call fetches again, and nothing is reported.
        try {
            if(AppUtils.isDkjtTestingModeEnabled()){
                // The descriptions are read before the tables are fetched, using the old version
                // as the lower bound.
                descList = getServerDataUpdateContent(version);
                forceUpdateCacheData();
                Hawk.put(Cache_Key_current_data_version, serverDataVersion);
            }
            else if(version < serverDataVersion){
                descList = getServerDataUpdateContent(version);
                forceUpdateCacheData();
                Hawk.put(Cache_Key_current_data_version, serverDataVersion);
            }
        } catch (AVException e) {
            e.printStackTrace();
            descList = null;
        }

        // Null means no update is reported. That happens when no refresh was due, the refresh
        // failed, or the version query found no rows.
        return descList;
    }

    @Override
    public void clearCachedData(){
        // Only the version is reset. The cached lists and in-memory lists keep their data until
        // the next tryUpdateCacheData fetches every table again.
        Hawk.put(Cache_Key_current_data_version, -1);
    }

    /**
     * Finds the newest version by sorting descending with a limit of 1. This query does not filter
     * on enable_flag, so a disabled version row still counts. Errors are swallowed and give -1.
     */
    private int getServerDataVersion(){
        int version = -1;
        AVQuery<AVObject> query = new AVQuery<>("DataVersion");
        query.orderByDescending("dataVersion");
        query.setLimit(1);

        List<AVObject> objects = null;
        try {
            objects = query.find();
            if(objects != null && objects.size() > 0){
                AVObject obj = objects.get(0);
                version = obj.getInt("dataVersion");
            }
        } catch (AVException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Returns the descriptions of every version newer than version, newest first. It returns null
     * when no row matches or the query fails. Rows with no description are skipped, so the list
     * can be non-null but empty.
     */
    private ArrayList<String> getServerDataUpdateContent(int version){
        ArrayList<String> desc = null;

        AVQuery<AVObject> query = new AVQuery<>("DataVersion");
        if(!AppUtils.isDkjtTestingModeEnabled()){
            query.whereEqualTo("enable_flag", true); //正式版本可用，testing 版本查询所有
        }
        // The comparison is strict, so the version already loaded is left out. A stored 3 gives
        // the rows for 4, 5 and so on.
        query.whereGreaterThan("dataVersion", version);
        query.orderByDescending("dataVersion");

        List<AVObject> objects = null;
        try {
            objects = query.find();
            if(objects != null && objects.size() > 0){
                desc = new ArrayList<String>();
                for(AVObject obj : objects){
                    String str = obj.getString("description");
                    if(str != null){
                        desc.add(str);
                    }
                }

            }
        } catch (AVException e) {
            e.printStackTrace();
        }

        return desc;
    }

    /**
     * Each table is fetched, then the in-memory field and the cache entry for it are overwritten.
     * A table with no rows stores and keeps null. A table that fails to load throws, and it and
     * the tables after it keep what they held.
     */
    private void forceUpdateCacheData() throws AVException{
        long start = System.currentTimeMillis();
        // Brands, virtual devices, screen resources and real devices load in this order. Each
        // Hawk.put follows its own fetch, so the tables loaded before a failure keep their new
        // data.
        deviceBrandList = getAllBrandFromServer();
        Hawk.put(Cache_Key_all_device_brand, deviceBrandList);

        virtualDeviceList = getAllVirtualDevicesFromServer();
        Hawk.put(Cache_Key_all_virtual_device, virtualDeviceList);

        screenResList = getAllScreenResFromServer();
        Hawk.put(Cache_Key_all_screen_res, screenResList);

        realDeviceList = getAllRealDeviceFromServer();
        Hawk.put(Cache_Key_all_real_device, realDeviceList);
        long end = System.currentTimeMillis();
        LogUtil.LOGI("init cache cost " + Utils.getReadableTimeDuration(start, end));
    }


    @Override
    public List<DeviceBrand> getAllBrand(){
        // Because of the null check, a missing cache entry or an empty table stored as null makes
        // every call read Hawk again.
        if(deviceBrandList == null){
            deviceBrandList = getAllBrandFromCache();
        }
        return deviceBrandList;
    }

    @Override
    public List<VirtualDevice> getAllVirtualDevices(){
        if(virtualDeviceList == null){
            virtualDeviceList = getAllVirtualDevicesFromCache();
        }
        return virtualDeviceList;
    }

    @Override
    public List<ScreenRes> getAllScreenRes(){
        if(screenResList == null){
            screenResList = getAllScreenResFromCache();
        }
        return screenResList;
    }

    @Override
    public List<RealDevice> getAllRealDevice(){
        if(realDeviceList == null){
            realDeviceList = getAllRealDeviceFromCache();
        }
        return realDeviceList;
    }

    /**
     * Android brands plus landscape brands, with iOS left out. Returns null when no brands are
     * loaded, and otherwise a list that may be empty and keeps the sortOrder order.
     */
    @Override
    public List<DeviceBrand> getAllAndroidBrand(){
        List<DeviceBrand> resultList = null;
        List<DeviceBrand> list = getAllBrand();
        if(list != null){
            resultList = new ArrayList<>();
            for(DeviceBrand data : list){
                if(data.brandType == DeviceBrand.BrandType.android || data.brandType == DeviceBrand.BrandType.landscape){
                    resultList.add(data);
                }
            }
        }
        return resultList;
    }

    /**
     * Keeps only iOS brands and follows the same null and empty rules as getAllAndroidBrand.
     */
    @Override
    public List<DeviceBrand> getAllNonAndroidBrand(){
        List<DeviceBrand> resultList = null;
        List<DeviceBrand> list = getAllBrand();
        if(list != null){
            resultList = new ArrayList<>();
            for(DeviceBrand data : list){
                if(data.brandType == DeviceBrand.BrandType.iOS){
                    resultList.add(data);
                }
            }
        }
        return resultList;
    }

    /**
     * Keeps only landscape brands. These brands also appear in getAllAndroidBrand.
     */
    @Override
    public List<DeviceBrand> getAllLandscapeBrand(){
        List<DeviceBrand> resultList = null;
        List<DeviceBrand> list = getAllBrand();
        if(list != null){
            resultList = new ArrayList<>();
            for(DeviceBrand data : list){
                if(data.brandType == DeviceBrand.BrandType.landscape){
                    resultList.add(data);
                }
            }
        }
        return resultList;
    }

    /**
     * Matches brand_id against brandId with exact, case-sensitive equality. A null brandId or no
     * loaded devices gives null rather than an empty list.
     */
    @Override
    public List<VirtualDevice> getAllVirtualDeviceOfBrand(String brandId){
        List<VirtualDevice> resultList = null;
        if(brandId != null){
            List<VirtualDevice> list = getAllVirtualDevices();
            if(list != null){
                resultList = new ArrayList<>();
                for(VirtualDevice data : list){
                    if(data.brand_id.equals(brandId)){
                        resultList.add(data);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * A linear scan that returns the first device whose primary_id equals id, so a later duplicate
     * id can never be returned.
     */
    @Override
    public VirtualDevice getVirtualDeviceByPrimaryId(String id){
        VirtualDevice data = null;
        if(id != null){
            List<VirtualDevice> list = getAllVirtualDevices();
            if(list != null){
                for(VirtualDevice v : list){
                    if(v.primary_id.equals(id)){
                        data = v;
                        break;
                    }
                }
            }
        }
        return data;
    }

    /**
     * Filters screen resources by exact virtual_device_id match. A null id or no loaded resources
     * gives null.
     */
    @Override
    public List<ScreenRes> getAllScreenResOfVirtualDevice(String virtualDeviceId){
        List<ScreenRes> resultList = null;
        if(virtualDeviceId != null){
            List<ScreenRes> list = getAllScreenRes();
            if(list != null){
                resultList = new ArrayList<>();
                for(ScreenRes data : list){
                    if(data.virtual_device_id.equals(virtualDeviceId)){
                        resultList.add(data);
                    }
                }
            }
        }
        return resultList;
    }

    /**
     * Returns the first screen resource whose primary_id equals id, or null.
     */
    @Override
    public ScreenRes getScreenResByPrimaryId(String id){
        ScreenRes data = null;
        if(id != null){
            List<ScreenRes> list = getAllScreenRes();
            if(list != null){
                for(ScreenRes s : list){
                    if(s.primary_id.equals(id)){
                        data = s;
                        break;
                    }
                }
            }
        }
        return data;
    }

    @Override
    public VirtualDevice guessDevice(){
        LogUtil.LOGI("");

        VirtualDevice virtualDevice = null;
        String virtualDeviceId = null;

        // This local hides the field of the same name. getAllRealDevice may still fill the field
        // from the cache.
        List<RealDevice> realDeviceList = getAllRealDevice();
        if(realDeviceList != null){
            for(RealDevice realDevice : realDeviceList){
                if(isMatchedWithRealDevice(realDevice) == true){
                    virtualDeviceId = realDevice.virtual_device_id;
                    break;
                }
            }
        }

        virtualDevice = virtualDeviceId != null ? getVirtualDeviceByPrimaryId(virtualDeviceId) : null;

        return virtualDevice;
    }
    
    /**
     * Brand and model must be equal ignoring case. The device name only has to contain the stored
     * value, and that check is case-sensitive. For example, a Build.DEVICE of "herolte" matches a
     * stored "hero".
     */
    private boolean isMatchedWithRealDevice(RealDevice realDevice){
        boolean matched = false;

        String build_Device = Build.DEVICE;
        String build_Brand = Build.BRAND;
        String build_Model = Build.MODEL;

        if(build_Brand.equalsIgnoreCase(realDevice.build_brand)
                && build_Model.equalsIgnoreCase(realDevice.build_model)
                && build_Device.contains(realDevice.build_device)){
            matched = true;
        }

        return matched;
    }


}
