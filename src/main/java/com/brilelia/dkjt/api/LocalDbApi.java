/*
 * Serves device catalog data (brands, virtual devices, screen resources and real-device Build
 * fingerprints) from a read-only SQLite file that ships as an app asset and is copied into the app
 * cache directory. The first get() builds the process-wide instance. If no cached file exists it
 * copies the asset; if one exists it replaces it when its stored version is below
 * currentDbVersion. Every query goes through getDb(), which opens the file lazily and keeps the
 * connection in a field. Cursor mappers turn each row into a model object, and the nested Table
 * classes hold the table and column names the queries share. uploadAllData reads the same four
 * tables back through ApiService and saves each row as a cloud object on a background thread.
 */
package com.brilelia.dkjt.api;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.avos.avoscloud.AVObject;
import com.brilelia.dkjt.model.Bounds;
import com.brilelia.dkjt.model.DeviceBrand;
import com.brilelia.dkjt.model.RealDevice;
import com.brilelia.dkjt.model.ScreenRes;
import com.brilelia.dkjt.model.ScreenType;
import com.brilelia.dkjt.model.VirtualDevice;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class LocalDbApi extends BaseApi {
    /**
     * checkDbVersion compares this with the user_version stored in the cached file; a cached file
     * with a lower version is deleted and recopied from the asset, so raising this number forces
     * the cached copy to be replaced the next time the singleton is built.
     */
    private static final int currentDbVersion = 22;
    /**
     * Used both as the asset name and as the cached copy's file name, so getDbFile resolves to
     * devicedata.db inside the cache directory.
     */
    static final String assetDbFileName = "devicedata.db";
    /**
     * Process-wide instance created lazily by get(); it lives as long as the class does, together
     * with whatever connection is held in db.
     */
    static LocalDbApi localDbApi;
    /**
     * Holds the application context rather than the caller's, because the instance sits in a
     * static field and would otherwise keep the caller's context, such as an activity, reachable.
     */
    Context context;
    /**
     * Connection opened lazily by getDb() and cleared by doCloseDb(); null means not opened yet,
     * closed, or no file to open.
     */
    SQLiteDatabase db;

    /**
     * Only the first call's context is used; later contexts are ignored. The constructor copies or
     * version-checks the file synchronously, so the first call does file I/O on the calling
     * thread.
     */
    public static LocalDbApi get(Context ctx) {
        if (localDbApi == null) {
            localDbApi = new LocalDbApi(ctx);
        }
        return localDbApi;
    }

    private LocalDbApi(Context ctx) {
        this.context = ctx.getApplicationContext();
        // init must finish before any query, because getDb only opens a file that already exists
        // and otherwise returns null.
        init();
    }

    public File getDbFile() {
        // The cache directory may be cleared by Android when storage runs low; init then finds the
        // file missing and copies the asset again. A new File object is built on every call.
        return new File(context.getCacheDir().getAbsolutePath() + "/" + assetDbFileName);
    }

    private void init() {

        File file = getDbFile();
        // An existing file is only version-checked; a freshly copied file skips the check because
        // it came straight from the asset.
        if (file.exists() && file.isFile()) {
            LogUtil.LOGI("db file exists. no copy");
            checkDbVersion();
        } else {
            LogUtil.LOGI("copy db file");
            try {
                // A failed copy is only logged; the copy helper deletes the partial file, so getDb
                // later finds no file and every query returns null.
                doCopyAssetDbFileToCache(context, assetDbFileName, file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    // Replaces the cached database with the bundled asset while its version is older than currentDbVersion
    private void checkDbVersion() {
        // getDb opens the file read-only, which is enough to read the version; if the file cannot
        // be opened the method returns without changing anything.
        SQLiteDatabase db = getDb();
        if (db != null) {
            // getVersion reads SQLite's user_version value from the file; for example a cache
            // holding 21 against currentDbVersion 22 triggers the replacement below.
            int dbVersion = db.getVersion();
            // The connection is closed and nulled before the file is deleted, so the next getDb
            // opens the new copy instead of reusing a handle on the removed file.
            doCloseDb();
            LogUtil.LOGI("dbversion=" + dbVersion + ",currentdbversion=" + currentDbVersion);
            if (currentDbVersion > dbVersion) {
                try {
                    FileUtils.forceDelete(getDbFile());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    doCopyAssetDbFileToCache(context, assetDbFileName, getDbFile());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Checks the new copy again, reopening it through getDb; the recursion ends once
                // the stored version is at least currentDbVersion, for example 22 against 22.
                checkDbVersion();
            }
        }

    }

    /**
     * The first successful open is cached in db and the same handle is returned until doCloseDb. A
     * missing file gives null, and every query method checks for that and then returns null
     * itself.
     */
    public SQLiteDatabase getDb() {
        if (db == null) {
            File file = getDbFile();
            if (file.exists() && file.isFile()) {
                // OPEN_READONLY means inserts or updates through this handle fail; the data
                // changes only when the whole file is replaced from the asset.
                db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            }
        }
        return db;
    }

    public void tryCloseDb() {

    }

    /**
     * Nulling the field after close makes getDb reopen the file instead of handing out a closed
     * handle.
     */
    public void doCloseDb() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    //拷贝数据库文件
    private static void doCopyAssetDbFileToCache(Context ctx, String assetFileName, File targetFile) throws IOException {

        // If the asset cannot be opened, the IOException propagates before the target file is
        // touched, so an existing target is left as it was.
        InputStream myinput = ctx.getAssets().open(assetFileName);
        // The target is overwritten if it already exists. A copy that fails partway is deleted,
        // so a truncated file is never taken for the database on a later start.
        try {
            FileUtils.copyInputStreamToFile(myinput, targetFile);
        } catch (IOException e) {
            FileUtils.deleteQuietly(targetFile);
            throw e;
        }
    }

    /**
     * Maps only the row the cursor currently points at; the caller positions and closes the
     * cursor. A null cursor gives null.
     */
    public DeviceBrand getBrandFromCursor(Cursor cursor) {
        DeviceBrand deviceBrand = null;
        if (cursor != null) {
            deviceBrand = new DeviceBrand();
            deviceBrand.primary_id = cursor.getString(cursor.getColumnIndex(TableDeviceBrand.COLUMN_PRIMARY_ID));
            deviceBrand.name = cursor.getString(cursor.getColumnIndex(TableDeviceBrand.COLUMN_BRAND_NAME));
            deviceBrand.sortOrder = cursor.getInt(cursor.getColumnIndex(TableDeviceBrand.COLUMN_SORT_ORDER));
            String brandImgUrl = cursor.getString(cursor.getColumnIndex(TableDeviceBrand.COLUMN_BRAND_IMG_URL));
            // Each stored image URL passes through AppUtils.handleQiniuImageUrl before it is kept;
            // the other mappers do the same for every image column.
            brandImgUrl = AppUtils.handleQiniuImageUrl(brandImgUrl);
            deviceBrand.brandImgUrl = brandImgUrl;

            String osType = cursor.getString(cursor.getColumnIndex(TableDeviceBrand.COLUMN_BRAND_TYPE));
            // valueOf requires the column text to equal a BrandType constant name exactly, case
            // included; any other text throws IllegalArgumentException and null throws
            // NullPointerException, which ends the whole list query.
            deviceBrand.brandType = DeviceBrand.BrandType.valueOf(osType);

        }
        return deviceBrand;
    }

    /**
     * Same contract as getBrandFromCursor: it reads the current row only and returns null for a
     * null cursor.
     */
    public VirtualDevice getVirtualDeviceFromCursor(Cursor cursor) {
        VirtualDevice vd = null;
        if (cursor != null) {
            vd = new VirtualDevice();
            vd.primary_id = cursor.getString(cursor.getColumnIndex(TableVirtualDevice.COLUMN_PRIMARY_ID));
            vd.brand_id = cursor.getString(cursor.getColumnIndex(TableVirtualDevice.COLUMN_BRAND_ID));

            vd.virtual_device_name = cursor.getString(cursor.getColumnIndex(TableVirtualDevice.COLUMN_VIRTUAL_DEVICE_NAME));
            String device_img_url = cursor.getString(cursor.getColumnIndex(TableVirtualDevice.COLUMN_DEVICE_IMG_URL));
            device_img_url = AppUtils.handleQiniuImageUrl(device_img_url);
            vd.device_img_url = device_img_url;

            int width = cursor.getInt(cursor.getColumnIndex(TableVirtualDevice.COLUMN_SCREEN_WIDTH));
            int height = cursor.getInt(cursor.getColumnIndex(TableVirtualDevice.COLUMN_SCREEN_HEIGHT));
            // Two integer columns are paired into one Bounds, which uploadAllData later writes as
            // a single width X height string.
            vd.screen_size = new Bounds(width, height);
        }
        return vd;
    }

    /**
     * Fills a ScreenRes from one screen_res row, including three size pairs (screen, edge and
     * expected screen), each built from its own width and height columns.
     */
    public ScreenRes getScreenResFromCursor(Cursor cursor) {
        ScreenRes sr = null;
        if (cursor != null) {
            sr = new ScreenRes();
            sr.primary_id = cursor.getString(cursor.getColumnIndex(TableScreenRes.COLUMN_PRIMARY_ID));
            sr.virtual_device_id = cursor.getString(cursor.getColumnIndex(TableScreenRes.COLUMN_VIRTUAL_DEVICE_ID));
            sr.descryption = cursor.getString(cursor.getColumnIndex(TableScreenRes.COLUMN_DESC));
            // orientation_and_type must hold a ScreenType constant name, otherwise valueOf throws
            // and the calling query fails.
            sr.orientation_and_type = ScreenType.valueOf(cursor.getString(cursor.getColumnIndex(TableScreenRes.COLUMN_ORIENTATION_TYPE)));
            String screen_img_url = cursor.getString(cursor.getColumnIndex(TableScreenRes.COLUMN_SCREEN_IMG_URL));
            screen_img_url = AppUtils.handleQiniuImageUrl(screen_img_url);
            sr.screen_img_url = screen_img_url;
            String glare_img_url = cursor.getString(cursor.getColumnIndex(TableScreenRes.COLUMN_GLARE_IMG_URL));

            glare_img_url = AppUtils.handleQiniuImageUrl(glare_img_url);
            sr.glare_img_url = glare_img_url;

            int screenWidth = cursor.getInt(cursor.getColumnIndex(TableScreenRes.COLUMN_SCREEN_WIDTH));
            int screenHeight = cursor.getInt(cursor.getColumnIndex(TableScreenRes.COLUMN_SCREEN_HEIGHT));
            int edgeWidth = cursor.getInt(cursor.getColumnIndex(TableScreenRes.COLUMN_EDGE_WIDTH));
            int edgeHeight = cursor.getInt(cursor.getColumnIndex(TableScreenRes.COLUMN_EDGE_HEIGHT));
            int expectedScreenWidth = cursor.getInt(cursor.getColumnIndex(TableScreenRes.COLUMN_EXPECTED_SCREEN_WIDTH));
            int expectedScreenHeight = cursor.getInt(cursor.getColumnIndex(TableScreenRes.COLUMN_EXPECTED_SCREEN_HEIGHT));
            sr.edge_size = new Bounds(edgeWidth, edgeHeight);
            sr.screen_size = new Bounds(screenWidth, screenHeight);
            sr.expected_screen_size = new Bounds(expectedScreenWidth, expectedScreenHeight);
        }
        return sr;
    }

    /**
     * The four real_device columns are kept as raw strings; the case-insensitive matching on them
     * happens in guessDevice's SQL, not here.
     */
    public RealDevice getRealDeviceFromCursor(Cursor cursor) {
        RealDevice rd = null;
        if (cursor != null) {
            rd = new RealDevice();
            rd.virtual_device_id = cursor.getString(cursor.getColumnIndex(TableRealDevice.COLUMN_VIRTUAL_DEVICE_ID));
            rd.build_device = cursor.getString(cursor.getColumnIndex(TableRealDevice.COLUMN_BUILD_DEVICE));
            rd.build_brand = cursor.getString(cursor.getColumnIndex(TableRealDevice.COLUMN_BUILD_BRAND));
            rd.build_model = cursor.getString(cursor.getColumnIndex(TableRealDevice.COLUMN_BUILD_MODEL));
        }
        return rd;
    }

    /**
     * Returns every brand ordered by sortOrder ascending; null when the database is unavailable,
     * an empty list when the table has no rows.
     */
    @Override
    public List<DeviceBrand> getAllBrand() {
        List<DeviceBrand> resultList = null;
        if (getDb() != null) {
            Cursor cursor;

            cursor = getDb().query(TableDeviceBrand.TABLE_NAME, null, null, null, null, null, TableDeviceBrand.COLUMN_SORT_ORDER + "   asc ");

            resultList = null;
            if (cursor != null) {
                resultList = new ArrayList<DeviceBrand>();
                // On an empty result moveToFirst fails and isAfterLast is already true, so the
                // loop adds nothing and the empty list is returned.
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    resultList.add(getBrandFromCursor(cursor));
                    cursor.moveToNext();
                }
                // The cursor is closed only after every row has been mapped into the list.
                cursor.close();
            }
            tryCloseDb();
        }

        return resultList;
    }


    /**
     * The android and landscape brand types are fetched in one IN query, so a landscape brand
     * appears here as well as in getAllLandscapeBrand.
     */
    @Override
    public List<DeviceBrand> getAllAndroidBrand() {
        List<DeviceBrand> deviceBrandList = null;
        if (getDb() != null) {
            Cursor cursor;
            String[] brands = new String[]{DeviceBrand.BrandType.android.name(), DeviceBrand.BrandType.landscape.name()};

            // The placeholders are built from the array length so the type names are bound as
            // arguments; with the two types the clause reads brandType in (?,? ).
            cursor = getDb().query(TableDeviceBrand.TABLE_NAME, null, TableDeviceBrand.COLUMN_BRAND_TYPE + " in (" + makeSqlInClausePlaceholders(brands.length) + " ) ", brands, null, null, TableDeviceBrand.COLUMN_SORT_ORDER + " asc ");

            deviceBrandList = null;
            if (cursor != null) {
                deviceBrandList = new ArrayList<DeviceBrand>();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    deviceBrandList.add(getBrandFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            tryCloseDb();
        }

        return deviceBrandList;
    }

    /**
     * Builds comma-separated placeholders for an IN clause: len 1 gives ?, len 3 gives ?,?,?. The
     * builder is sized to exactly 2*len-1 characters, five for len 3. Zero or negative lengths
     * throw RuntimeException.
     */
    private String makeSqlInClausePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");

            for (int i = 1; i < len; ++i) {
                sb.append(",?");
            }

            return sb.toString();
        }
    }


    /**
     * Only rows whose brandType is iOS are selected, so android and landscape brands are left out
     * of this list.
     */
    @Override
    public List<DeviceBrand> getAllNonAndroidBrand() {
        List<DeviceBrand> deviceBrandList = null;
        if (getDb() != null) {
            Cursor cursor;


            cursor = getDb().query(TableDeviceBrand.TABLE_NAME, null, TableDeviceBrand.COLUMN_BRAND_TYPE + "=?", new String[]{DeviceBrand.BrandType.iOS.name()}, null, null, TableDeviceBrand.COLUMN_SORT_ORDER + " asc ");

            deviceBrandList = null;
            if (cursor != null) {
                deviceBrandList = new ArrayList<DeviceBrand>();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    deviceBrandList.add(getBrandFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            tryCloseDb();
        }

        return deviceBrandList;
    }

    /**
     * Only landscape brands, sorted by sortOrder like the other brand lists.
     */
    @Override
    public List<DeviceBrand> getAllLandscapeBrand() {
        List<DeviceBrand> deviceBrandList = null;
        if (getDb() != null) {
            Cursor cursor;


            cursor = getDb().query(TableDeviceBrand.TABLE_NAME, null, TableDeviceBrand.COLUMN_BRAND_TYPE + "=?", new String[]{DeviceBrand.BrandType.landscape.name()}, null, null, TableDeviceBrand.COLUMN_SORT_ORDER + " asc ");

            deviceBrandList = null;
            if (cursor != null) {
                deviceBrandList = new ArrayList<DeviceBrand>();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    deviceBrandList.add(getBrandFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            tryCloseDb();
        }

        return deviceBrandList;
    }

    /**
     * Lists one brand's virtual devices sorted by name with the LOCALIZED collation, which orders
     * text by the device's current locale rather than by raw byte values.
     */
    @Override
    public List<VirtualDevice> getAllVirtualDeviceOfBrand(String brandId) {
        List<VirtualDevice> resultList = null;
        if (getDb() != null) {
            Cursor cursor;

            cursor = getDb().query(TableVirtualDevice.TABLE_NAME, null, TableVirtualDevice.COLUMN_BRAND_ID + "=?", new String[]{brandId}, null, null, TableVirtualDevice.COLUMN_VIRTUAL_DEVICE_NAME + " COLLATE LOCALIZED  asc");

            resultList = null;
            // The count is logged as 0 when no cursor came back, before the null check below.
            LogUtil.LOGI("cursor.count=" + (cursor == null ? 0 : cursor.getCount()));
            LogUtil.LOGI("brandId=" + brandId);
            if (cursor != null) {
                resultList = new ArrayList<VirtualDevice>();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    resultList.add(getVirtualDeviceFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            tryCloseDb();
        }

        return resultList;
    }

    /**
     * Looks up one virtual device by primary id; null when no row matches or the database is
     * unavailable. If several rows share the id, the first one returned is used.
     */
    @Override
    public VirtualDevice getVirtualDeviceByPrimaryId(String virtualDeviceId) {
        VirtualDevice vd = null;
        if (getDb() != null) {
            Cursor cursor = getDb().query(TableVirtualDevice.TABLE_NAME, null, TableVirtualDevice.COLUMN_PRIMARY_ID + "=?", new String[]{virtualDeviceId}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() >= 1) {
                    cursor.moveToFirst();
                    vd = getVirtualDeviceFromCursor(cursor);
                }
                cursor.close();
            }
            tryCloseDb();
        }
        return vd;
    }

    /**
     * No orderBy is passed, so the screen resources come back in whatever order SQLite returns
     * them.
     */
    @Override
    public List<ScreenRes> getAllScreenResOfVirtualDevice(String virtualDeviceId) {
        List<ScreenRes> screenResList = null;
        if (getDb() != null) {
            Cursor cursor = getDb().query(TableScreenRes.TABLE_NAME, null, TableScreenRes.COLUMN_VIRTUAL_DEVICE_ID + "=?", new String[]{virtualDeviceId}, null, null, null);
            if (cursor != null) {
                screenResList = new ArrayList<ScreenRes>();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    screenResList.add(getScreenResFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            tryCloseDb();

        }
        return screenResList;
    }

    /**
     * Single screen_res lookup by primary id; null when no row matches or the database is
     * unavailable.
     */
    @Override
    public ScreenRes getScreenResByPrimaryId(String screenResId) {
        ScreenRes sr = null;
        if (getDb() != null) {
            Cursor cursor = getDb().query(TableScreenRes.TABLE_NAME, null, TableScreenRes.COLUMN_PRIMARY_ID + "=?", new String[]{screenResId}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() >= 1) {
                    cursor.moveToFirst();
                    sr = getScreenResFromCursor(cursor);
                }
                cursor.close();
            }
            tryCloseDb();
        }
        return sr;
    }

    // Looks up the running device's Build values among the known real devices
    @Override
    public VirtualDevice guessDevice() {
        VirtualDevice vd = null;
        if (getDb() != null) {
            // These three Build fields form the fingerprint matched against real_device rows.
            String build_device = Build.DEVICE;
            String build_brand = Build.BRAND;
            String build_model = Build.MODEL;
            String virtualDeviceId = null;
            // Brand and model must equal the stored values ignoring case. The device column
            // matches when it is empty or contains Build.DEVICE in lower case; with Build.DEVICE
            // Hero the pattern is %hero%, so a row holding hero2lte matches, as does a row with an
            // empty build_device.
            Cursor cursor = getDb().query(TableRealDevice.TABLE_NAME,
                    null,
                    "lower(" + TableRealDevice.COLUMN_BUILD_BRAND + ") =" + "lower(?) and  " +
                            "lower(" + TableRealDevice.COLUMN_BUILD_MODEL + ") =" + "lower(?) and " +
                            " (" + TableRealDevice.COLUMN_BUILD_DEVICE + "=''" +
                            " or lower(" + TableRealDevice.COLUMN_BUILD_DEVICE + ") like ?) ",
                    new String[]{build_brand, build_model, "%" + build_device.toLowerCase() + "%"},
                    null,
                    null,
                    null);
            if (cursor != null) {
                // When several rows match, the first returned is used; no ordering is requested.
                if (cursor.getCount() >= 1) {
                    cursor.moveToFirst();
                    virtualDeviceId = cursor.getString(cursor.getColumnIndex(TableRealDevice.COLUMN_VIRTUAL_DEVICE_ID));
                }
                cursor.close();
            }
            tryCloseDb();
            // The id is resolved only after this cursor is closed, through a second query on the
            // same connection; a real_device row whose id has no virtual_device row still yields
            // null.
            if (virtualDeviceId != null) {
                vd = getVirtualDeviceByPrimaryId(virtualDeviceId);
            }
        }
        return vd;
    }

    /**
     * Every screen_res row of every device, unordered; uploadAllData relies on this full list.
     */
    @Override
    public List<ScreenRes> getAllScreenRes() {
        List<ScreenRes> screenResList = null;
        if (getDb() != null) {
            Cursor cursor = getDb().query(TableScreenRes.TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null) {
                screenResList = new ArrayList<ScreenRes>();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    screenResList.add(getScreenResFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            tryCloseDb();
        }
        return screenResList;
    }

    /**
     * Every real_device row, unordered, mapped with getRealDeviceFromCursor.
     */
    @Override
    public List<RealDevice> getAllRealDevice() {
        List<RealDevice> realDeviceList = null;
        if (getDb() != null) {
            Cursor cursor = getDb().query(TableRealDevice.TABLE_NAME, null, null, null, null, null, null);
            if (cursor != null) {
                realDeviceList = new ArrayList<RealDevice>();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    realDeviceList.add(getRealDeviceFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            tryCloseDb();
        }
        return realDeviceList;
    }

    /**
     * All virtual devices across brands, sorted by name with the same locale collation as
     * getAllVirtualDeviceOfBrand.
     */
    @Override
    public List<VirtualDevice> getAllVirtualDevices() {
        List<VirtualDevice> virtualDeviceList = null;
        if (getDb() != null) {
            Cursor cursor = getDb().query(TableVirtualDevice.TABLE_NAME, null, null, null, null, null, TableVirtualDevice.COLUMN_VIRTUAL_DEVICE_NAME + " COLLATE LOCALIZED  asc");
            if (cursor != null) {
                virtualDeviceList = new ArrayList<VirtualDevice>();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    virtualDeviceList.add(getVirtualDeviceFromCursor(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
            tryCloseDb();
        }
        return virtualDeviceList;
    }

    /**
     * Table and column names for device_brand; they must match the schema inside the bundled
     * asset, and uploadAllData repeats the same strings as literal cloud field names.
     */
    public static class TableDeviceBrand {
        public static final String TABLE_NAME = "device_brand";
        public static final String COLUMN_PRIMARY_ID = "primary_id";
        public static final String COLUMN_BRAND_IMG_URL = "brandImgUrl";
        public static final String COLUMN_BRAND_NAME = "name";
        public static final String COLUMN_BRAND_TYPE = "brandType";
        public static final String COLUMN_SORT_ORDER = "sortOrder";
    }

    /**
     * virtual_device stores its screen size in two columns whose names are shared with
     * TableScreenRes.
     */
    public static class TableVirtualDevice {
        public static final String TABLE_NAME = "virtual_device";
        public static final String COLUMN_PRIMARY_ID = "primary_id";
        public static final String COLUMN_BRAND_ID = "brand_id";
        public static final String COLUMN_DEVICE_IMG_URL = "device_img_url";
        public static final String COLUMN_VIRTUAL_DEVICE_NAME = "virtual_device_name";
        public static final String COLUMN_SCREEN_WIDTH = "screen_size_width";
        public static final String COLUMN_SCREEN_HEIGHT = "screen_size_height";

    }

    /**
     * COLUMN_DESC keeps the spelling descryption because it has to equal the column name in the
     * database file.
     */
    public static class TableScreenRes {
        public static final String TABLE_NAME = "screen_res";
        public static final String COLUMN_PRIMARY_ID = "primary_id";
        public static final String COLUMN_VIRTUAL_DEVICE_ID = "virtual_device_id";
        public static final String COLUMN_DESC = "descryption";
        public static final String COLUMN_ORIENTATION_TYPE = "orientation_and_type";
        public static final String COLUMN_SCREEN_IMG_URL = "screen_img_url";
        public static final String COLUMN_GLARE_IMG_URL = "glare_img_url";
        public static final String COLUMN_EDGE_WIDTH = "edge_size_width";
        public static final String COLUMN_EDGE_HEIGHT = "edge_size_height";
        public static final String COLUMN_SCREEN_WIDTH = "screen_size_width";
        public static final String COLUMN_SCREEN_HEIGHT = "screen_size_height";
        public static final String COLUMN_EXPECTED_SCREEN_WIDTH = "expected_screen_size_width";
        public static final String COLUMN_EXPECTED_SCREEN_HEIGHT = "expected_screen_size_height";
    }

    /**
     * real_device has no primary id column; each row links to a virtual device only through
     * virtual_device_id.
     */
    public static class TableRealDevice {
        public static final String TABLE_NAME = "real_device";
        public static final String COLUMN_VIRTUAL_DEVICE_ID = "virtual_device_id";
        public static final String COLUMN_BUILD_DEVICE = "build_device";
        public static final String COLUMN_BUILD_BRAND = "build_brand";
        public static final String COLUMN_BUILD_MODEL = "build_model";

    }

    /**
     * Copies the four tables into cloud objects, one object per row, with class names equal to the
     * table names. The work runs on Utils.threadPoolExecutor, so the call returns at once.
     */
    public static void uploadAllData() {

        Utils.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {

                // The lists are fetched through ApiService.get() rather than through this instance
                // directly.
                List<DeviceBrand> brands = ApiService.get().getAllBrand();
                for (DeviceBrand deviceBrand : brands) {
                    AVObject avObject = new AVObject("device_brand");
                    avObject.put("primary_id", deviceBrand.primary_id);
                    avObject.put("brandImgUrl", deviceBrand.brandImgUrl);
                    avObject.put("name", deviceBrand.name);
                    // brandType is put as the enum value itself, not its name string;
                    // orientation_and_type below is handled the same way.
                    avObject.put("brandType", deviceBrand.brandType);
                    avObject.put("sortOrder", deviceBrand.sortOrder);
                    // Every uploaded object gets enable_flag set to true; the local tables have no
                    // such column.
                    avObject.put("enable_flag", true);
                    // saveInBackground returns without waiting, so the loop issues one
                    // asynchronous save per row and never learns whether a save failed.
                    avObject.saveInBackground();
                }
                List<VirtualDevice> virtualDevices = ApiService.get().getAllVirtualDevices();
                for (VirtualDevice vd : virtualDevices) {
                    AVObject avObject = new AVObject("virtual_device");
                    avObject.put("primary_id", vd.primary_id);
                    avObject.put("brand_id", vd.brand_id);
                    avObject.put("device_img_url", vd.device_img_url);
                    avObject.put("virtual_device_name", vd.virtual_device_name);
                    // Sizes are flattened into one string with an upper-case X; width 1080 and
                    // height 1920 become 1080X1920.
                    avObject.put("screen_size", vd.screen_size.width + "X" + vd.screen_size.height);
                    avObject.put("enable_flag", true);
                    avObject.saveInBackground();
                }

                List<ScreenRes> allScreenRes = ApiService.get().getAllScreenRes();
                for (ScreenRes sr : allScreenRes) {
                    AVObject avObject = new AVObject("screen_res");
                    avObject.put("primary_id", sr.primary_id);
                    avObject.put("virtual_device_id", sr.virtual_device_id);
                    avObject.put("descryption", sr.descryption);
                    avObject.put("orientation_and_type", sr.orientation_and_type);
                    avObject.put("screen_img_url", sr.screen_img_url);
                    avObject.put("glare_img_url", sr.glare_img_url);
                    avObject.put("edge_size", sr.edge_size.width + "X" + sr.edge_size.height);
                    avObject.put("screen_size", sr.screen_size.width + "X" + sr.screen_size.height);
                    avObject.put("expected_screen_size", sr.expected_screen_size.width + "X" + sr.expected_screen_size.height);

                    avObject.put("enable_flag", true);
                    avObject.saveInBackground();
                }

                // Real devices are queued last, after brands, virtual devices and screen
                // resources.
                List<RealDevice> realDevices = ApiService.get().getAllRealDevice();
                for (RealDevice rd : realDevices) {
                    AVObject avObject = new AVObject("real_device");
                    avObject.put("virtual_device_id", rd.virtual_device_id);
                    avObject.put("build_model", rd.build_model);
                    avObject.put("build_brand", rd.build_brand);
                    avObject.put("build_device", rd.build_device);
                    avObject.put("enable_flag", true);
                    avObject.saveInBackground();

                }

            }
        });


    }
}
