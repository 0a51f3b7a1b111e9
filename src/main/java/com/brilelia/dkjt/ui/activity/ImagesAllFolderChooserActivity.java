/*
 * Lets the user pick one image file from the device's MediaStore, browsing by folder. At start-up
 * it reads an optional folder path from the intent and builds a per-bucket folder list from one
 * pass over all images, newest first. It then loads the chosen folder's images into a grid through
 * a cursor that is queried on a background pool and handed to the adapter on the UI thread.
 * Tapping the header toggles an animated drop-down folder list, which is built on first open;
 * choosing a folder reloads the grid. Tapping a grid cell whose file exists finishes with
 * RESULT_OK and the path under BUNDLE_KEY_CHOSEN_IMG_PATH.
 */
package com.brilelia.dkjt.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.ui.activity.base.BaseBackableActivity;
import com.brilelia.dkjt.ui.adapter.BaseListVHAdapter;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.UIHandler;
import com.brilelia.dkjt.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ImagesAllFolderChooserActivity extends BaseBackableActivity {

    /**
     * Intent extra naming the folder to open first; handleIntent strips one trailing slash before
     * it is compared with ImgFolderInfo.folderPath.
     */
    public static final String BUNDLE_KEY_PATH = "path";

    public static final String BUNDLE_KEY_CHOSEN_IMG_PATH = "chosen_img_path";

    /**
     * Edge length in pixels that Picasso resizes both folder thumbnails and grid thumbnails to
     * before center-cropping them.
     */
    private static final int IMAGE_SIZE = 250;

    @InjectView(R.id.gridView)
    GridView gridView;

    ImagesGalleryAdapter gridViewAdapter;

    @InjectView(R.id.all_folder_container)
    View all_folder_container;

    @InjectView(R.id.shadow_view)
    View shadow_view;

    @InjectView(R.id.wait_view)
    View wait_view;

    @InjectView(R.id.foler_name_container)
    View foler_name_container;
    @InjectView(R.id.current_folder_txtv)
    TextView current_folder_txtv;
    @InjectView(R.id.window_closed_imgv)
    ImageView window_closed_imgv;
    @InjectView(R.id.window_expanded_imgv)
    ImageView window_expanded_imgv;

    /**
     * Changed only in the animation-end callbacks of showFolderWindow, so from a tap until the
     * animation finishes it still holds the previous state.
     */
    boolean isFolderWindowShowing = false;

    FolderListAdapter folderListAdapter;

    ListView folderListView;

    String bundle_default_folder_path = null;

    List<ImgFolderInfo> imgFolderInfosList;

    /**
     * Set in onDestroy and read on the UI thread by the callback switchFolder posts, so that a
     * cursor arriving late is closed rather than bound.
     */
    boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_all_folder_chooser);
        // The views are bound before handleIntent and initViews, and initViews needs both the
        // bound grid and the path handleIntent parsed.
        ButterKnife.inject(this);
        handleIntent();
        initViews();
    }

    @Override
    public void handleIntent() {
        super.handleIntent();
        bundle_default_folder_path = getIntent().getStringExtra(BUNDLE_KEY_PATH);
        // For example "/sdcard/DCIM/Camera/" becomes "/sdcard/DCIM/Camera", which matches a parent
        // path from getAbsolutePath; only one slash is removed.
        if (bundle_default_folder_path != null && bundle_default_folder_path.endsWith("/")) {
            bundle_default_folder_path = bundle_default_folder_path.substring(0, bundle_default_folder_path.length() - 1);
        }
        LogUtil.LOGI("bundle_default_folder_path=" + bundle_default_folder_path);
    }

    private void initViews() {
        gridViewAdapter = new ImagesGalleryAdapter(getContext(), null);
        gridView.setAdapter(gridViewAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // bindView stores each cell's file path as its tag.
                String path = (String)view.getTag();
                if (path != null) {
                    LogUtil.LOGI("path=" + path);
                    File file = new File(path);
                    // The MediaStore can still list a file that is gone or is not a plain file, so
                    // the path is checked before it is returned.
                    if (file.exists() && file.isFile()) {
                        Intent intent = new Intent();
                        intent.putExtra(BUNDLE_KEY_CHOSEN_IMG_PATH, path);
                        setResult(Activity.RESULT_OK, intent);
                        getAcitivity().finish();
                    } else {
                        Utils.showToast(getContext(), R.string.invalid_img_file);
                    }
                } else {
                    Utils.showToast(getContext(), R.string.invalid_img_file);
                }
            }
        });

        imgFolderInfosList = getAllImageFolders();

        ImgFolderInfo firstFolder = null;
        // When a path was passed but no folder matches it, firstFolder stays null and the grid is
        // left empty; there is no fallback to the first folder.
        if (bundle_default_folder_path != null) {
            for (ImgFolderInfo folderInfo : imgFolderInfosList) {
                if (folderInfo.folderPath.equals(bundle_default_folder_path)) {
                    firstFolder = folderInfo;
                    break;
                }
            }
        } else {
            // Without a path, the first entry is used, which is the folder holding the newest
            // image because getAllImageFolders sorts that way.
            if (imgFolderInfosList.size() > 0) {
                firstFolder = imgFolderInfosList.get(0);
            }
        }
        if (firstFolder != null) {
            switchFolder(firstFolder);
        }

    }

    @OnClick(R.id.foler_name_container)
    public void showAllFolderWindow() {
        LogUtil.LOGI("");
        showFolderWindow(!isFolderWindowShowing);

        // The folder list is built lazily on first open
        if (folderListAdapter == null) {
            shadow_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFolderWindow(false);
                }
            });
            folderListView = (ListView)all_folder_container.findViewById(R.id.listview);

            // The list is given 60% of the screen height, for example 1920 px × 0.6 = 1152 px.
            int targetheight = (int)(Utils.getScreenHeight(getContext()) * 0.6f);
            ViewGroup.LayoutParams layoutParams = folderListView.getLayoutParams();
            layoutParams.height = targetheight;
            folderListView.setLayoutParams(layoutParams);

            folderListAdapter = new FolderListAdapter(this, imgFolderInfosList);
            folderListView.setAdapter(folderListAdapter);
            folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LogUtil.LOGI("onItemClick=" + position);
                    FolderListAdapter.ViewHolder vh = (FolderListAdapter.ViewHolder)view.getTag();
                    // Marking the tapped row checked makes it the highlighted folder the next time
                    // the window opens.
                    folderListView.setSelection(position);
                    folderListView.setItemChecked(position, true);
                    showFolderWindow(false);
                    switchFolder(vh.data);
                }
            });
        }
        // Posted so it runs after the list has been attached and laid out; it finds the current
        // folder by folderPath and leaves -1 when there is no match.
        folderListView.post(new Runnable() {

            @Override
            public void run() {
                int selectionIndex = -1;
                for (int i = 0; i < imgFolderInfosList.size(); i++) {
                    ImgFolderInfo folderInfo = imgFolderInfosList.get(i);
                    if (folderInfo != null && currentChosenFolder != null
                            && folderInfo.folderPath.equals(currentChosenFolder.folderPath)) {
                        selectionIndex = i;
                        break;
                    }
                }

                LogUtil.LOGI("selectionIndex=" + selectionIndex);
                folderListView.setSelection(selectionIndex);
                folderListView.setItemChecked(selectionIndex, true);
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back closes an open folder window first and leaves the screen only when the window is
        // closed.
        if (!isFolderWindowShowing) {
            super.onBackPressed();
        } else {
            showFolderWindow(false);
        }
    }

    /**
     * The visibility of the container and arrow icons changes at once, while the shadow view and
     * isFolderWindowShowing follow only when the animation ends.
     */
    private void showFolderWindow(final boolean target) {
        if (target) {
            Animation enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.popup_top_in);
            enterAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shadow_view.setVisibility(View.VISIBLE);
                    isFolderWindowShowing = target;
                }
            });
            all_folder_container.setAnimation(enterAnimation);
            all_folder_container.setVisibility(View.VISIBLE);
            window_expanded_imgv.setVisibility(View.VISIBLE);
            window_closed_imgv.setVisibility(View.GONE);
        } else {

            Animation exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.popup_top_out);
            exitAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    shadow_view.setVisibility(View.GONE);
                    isFolderWindowShowing = target;
                }
            });
            all_folder_container.setAnimation(exitAnimation);
            all_folder_container.setVisibility(View.GONE);
            window_closed_imgv.setVisibility(View.VISIBLE);
            window_expanded_imgv.setVisibility(View.GONE);
        }
    }

    private List<ImgFolderInfo> getAllImageFolders() {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN};
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // Sorting by DATE_TAKEN descending means the first row met for each bucket is that
        // bucket's newest image.
        Cursor cursor = getContentResolver().query(imagesUri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
        HashMap<String, ImgFolderInfo> folderNameMap = new HashMap<String, ImgFolderInfo>();
        if (cursor != null) {
            cursor.moveToFirst();
            // Rows are newest first, so the first image seen per bucket is its newest
            while (cursor.isAfterLast() == false) {
                String foldername = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long newestImgCreateTime = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN));
                // Folders are keyed by bucket display name, so two directories with the same name
                // share one entry, whose folderPath comes from the first image accepted.
                ImgFolderInfo value = folderNameMap.get(foldername);
                if (value == null) {
                    File file = new File(path);
                    // If the newest row's file is missing, no entry is made yet, and a later,
                    // older row of the same bucket can create it instead.
                    if (file.exists()) {
                        ImgFolderInfo imgFolderInfo = new ImgFolderInfo(FolderType.COMMON_IMAGES);
                        imgFolderInfo.folderName = foldername;
                        imgFolderInfo.newestImgPath = path;
                        imgFolderInfo.folderPath = file.getParentFile().getAbsolutePath();
                        imgFolderInfo.newestImgCreateTime = newestImgCreateTime;
                        folderNameMap.put(foldername, imgFolderInfo);
                    }
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        for (String folderName : folderNameMap.keySet()) {
            // One count query per folder, filtered by the same display name, so the count includes
            // every image row with that name, even ones whose file no longer exists.
            Cursor countCursor = getContentResolver().query(imagesUri, new String[]{"count(*)"}, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
                new String[]{folderName}, null);
            if (countCursor != null) {
                countCursor.moveToFirst();
                int count = countCursor.getInt(0);
                folderNameMap.get(folderName).count = count;
                countCursor.close();
            }
        }
        List<ImgFolderInfo> result = new ArrayList<ImgFolderInfo>(folderNameMap.values());
        Collections.sort(result, new Comparator<ImgFolderInfo>() {

            @Override
            public int compare(ImgFolderInfo lhs, ImgFolderInfo rhs) {
                // Only the sign of the difference is returned, which avoids narrowing a long to an
                // int; for rhs = 200 and lhs = 100 the result is 1, so lhs sorts after rhs and the
                // order is newest first.
                long result = rhs.newestImgCreateTime - lhs.newestImgCreateTime;
                int value = 0;
                if (result > 0) {
                    value = 1;
                } else if (result < 0) {
                    value = -1;
                }
                return value;
            }
        });
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The grid's last cursor is closed with the screen.
        destroyed = true;
        // CursorAdapter.changeCursor closes the old cursor, so the grid's current cursor is
        // released here.
        gridViewAdapter.changeCursor(null);
    }

    public void showWaitView() {
        wait_view.setVisibility(View.VISIBLE);
    }

    public void hideWaitView() {
        wait_view.setVisibility(View.GONE);
    }

    /**
     * Set by switchFolder and read when the folder window opens, to highlight the matching row.
     */
    ImgFolderInfo currentChosenFolder;

    /**
     * The label and the wait view update at once, while the query runs on Utils.threadPoolExecutor
     * and its result is applied on the UI thread. When folders are switched quickly, each finished
     * query calls changeCursor, so the grid shows whichever query finishes last.
     */
    private void switchFolder(final ImgFolderInfo targetFolder) {
        currentChosenFolder = targetFolder;
        current_folder_txtv.setText(targetFolder.getReadableFolderName());
        showWaitView();
        Utils.threadPoolExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread, so the ContentResolver query does not block the screen.
                final Cursor cursor = getCursorByFolderName(targetFolder);
                UIHandler.get().post(new Runnable() {

                    @Override
                    public void run() {
                        hideWaitView();
                        // A result that lands after the screen is gone is closed, not shown.
                        if (destroyed && cursor != null) {
                            cursor.close();
                        } else {
                            gridViewAdapter.changeCursor(cursor);
                        }
                    }
                });
            }
        });
    }

    private Cursor getCursorByFolderName(ImgFolderInfo folder) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = null;

        // ALL_IMAGES returns every image, and COMMON_IMAGES filters on the bucket display name;
        // both are newest first, and any other type leaves the cursor null.
        switch (folder.folderType) {
            case ALL_IMAGES:
                cursor = getContentResolver().query(imagesUri, projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " desc");
                break;
            case COMMON_IMAGES:
                cursor = getContentResolver().query(imagesUri, projection, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?",
                    new String[]{folder.getReadableFolderName()}, MediaStore.Images.Media.DATE_TAKEN + " desc");
                break;
        }
        return cursor;
    }

    /**
     * Describes one folder: its newest image used as the thumbnail, its image count, its parent
     * directory path and its type.
     */
    class ImgFolderInfo {
        public long newestImgCreateTime;
        public String newestImgPath;

        private String folderName;

        public int count;

        public String folderPath;

        public FolderType folderType;

        public ImgFolderInfo(FolderType type) {
            this.folderType = type;
        }

        public String getReadableFolderName() {
            // ALL_IMAGES always shows the enum's fixed name, and other folders show their bucket
            // name.
            return folderType == FolderType.ALL_IMAGES ? FolderType.ALL_IMAGES.defaultFolderName : folderName;
        }

        @Override
        public String toString() {
            return "ImgFolderInfo [newestImgPath=" + newestImgPath + ", newestImgCreateTime=" + newestImgCreateTime + ", folderName=" + folderName
                + ", count=" + count + ",folderPath=" + folderPath + "]";
        }

        @Override
        public boolean equals(Object o) {
            ImgFolderInfo target = (ImgFolderInfo)o;
            // Two entries are equal when both the type and the readable name match; folderPath is
            // not compared.
            return target.folderType == this.folderType && this.getReadableFolderName().equals(target.getReadableFolderName());
        }
    }

    enum FolderType {
        /**
         * COMMON_IMAGES has an empty default because its name comes from each bucket instead.
         */
        ALL_IMAGES("所有图片"), COMMON_IMAGES("");

        public String defaultFolderName;

        FolderType(String folderName) {
            defaultFolderName = folderName;
        }
    }

    class FolderListAdapter extends BaseListVHAdapter<ImgFolderInfo, FolderListAdapter.ViewHolder> {
        public FolderListAdapter(Context context, List<ImgFolderInfo> list) {
            super(context, list);
        }

        @Override
        public View getNewView(int position) {
            return getLayoutInflater().inflate(R.layout.layout_popup_item_img_folder, null);
        }

        @Override
        public ViewHolder onCreateViewHolder(int position, View newView) {
            return new ViewHolder(newView);
        }

        @Override
        public void onBindViewHolder(ViewHolder vh, int position) {

            // The holder keeps the folder so the list's click listener can pass it to
            // switchFolder.
            ImgFolderInfo data = (ImgFolderInfo)getItem(position);
            vh.data = data;
            // The thumbnail shows the folder's newest image, and the placeholder appears until it
            // loads.
            Picasso.with(getContext()).load(new File(data.newestImgPath)).resize(IMAGE_SIZE, IMAGE_SIZE).placeholder(R.drawable.default_device)
                .centerCrop().into(vh.imgv);

            vh.countTxtv.setText("" + data.count);

            vh.folderNameTxtv.setText(data.getReadableFolderName());
        }

        public class ViewHolder {

            ImgFolderInfo data;

            ImageView imgv;
            TextView folderNameTxtv;
            TextView countTxtv;

            public ViewHolder(View newView) {
                imgv = (ImageView)newView.findViewById(R.id.imgv);

                folderNameTxtv = (TextView)newView.findViewById(R.id.folder_txtv);
                countTxtv = (TextView)newView.findViewById(R.id.count_txtv);
            }
        }

    }

    class ImagesGalleryAdapter extends CursorAdapter {
        @InjectView(R.id.gallery_item_imgv)
        ImageView gallery_item_imgv;

        public ImagesGalleryAdapter(Context context, Cursor c) {
            // The final false turns off automatic requery; new data arrives only through
            // changeCursor.
            super(context, c, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View newView = getLayoutInflater().inflate(R.layout.layout_item_sdcard_img, null);

            return newView;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Re-binds the adapter's gallery_item_imgv field to this row on every bind, so the
            // field always points at the row being filled.
            ButterKnife.inject(this, view);

            String filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

            // The grid's item click listener reads this tag to get the chosen file.
            view.setTag(filepath);

            Picasso.with(getContext()).load(new File(filepath)).centerCrop().placeholder(R.drawable.default_device).resize(IMAGE_SIZE, IMAGE_SIZE)
                .into(gallery_item_imgv);
        }

    }

}
