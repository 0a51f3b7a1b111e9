/*
 * Lets the user pick one image from one folder and returns its path to the caller. The folder path
 * arrives as an intent extra, and the media store is queried for images lying directly in that
 * folder, newest first. The resulting cursor feeds a grid through an inner CursorAdapter. Each
 * bound cell stores its file path in the view tag, and the click listener reads that tag back,
 * checks the file on disk and returns it as the chosen-image extra with RESULT_OK. When the
 * activity is destroyed, the adapter's cursor is swapped for null, which closes it.
 */
package com.brilelia.dkjt.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.picasso.Picasso;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.ui.activity.base.BaseBackableActivity;
import com.brilelia.dkjt.utils.LogUtil;
import com.brilelia.dkjt.utils.Utils;

import java.io.File;

public class ImagesOneFolderChooserActivity extends BaseBackableActivity {

    public static final String BUNDLE_KEY_PATH = "path";
    public static final String BUNDLE_KEY_CHOSEN_IMG_PATH = "chosen_img_path";

    @InjectView(R.id.gridView)
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images_one_folder_chooser);
        ButterKnife.inject(this);
        handleIntent();
    }

    @Override
    public void handleIntent() {
        super.handleIntent();
        String path = getIntent().getStringExtra(BUNDLE_KEY_PATH);
        // Without a folder path there is nothing to list, so the screen closes before any query
        // runs.
        if (path == null) {
            finish();
            return;
        }
        initByFolderPath(path);
    }

    private void initByFolderPath(String path) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.DATE_TAKEN};
        // Only files right in the folder match: "/sdcard/Pics" leaves out "/sdcard/Pics/sub/a.png"
        // and "/sdcard/PicsOld/b.png". A '%' or '_' inside the path acts as a wildcard.
        String folder = path.endsWith("/") ? path : path + "/";
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,            // What columns to return
                MediaStore.Images.ImageColumns.DATA + " like ? and " + MediaStore.Images.ImageColumns.DATA + " not like ?",             // Rows whose file lies in the folder itself
                new String[]{folder + "%", folder + "%/%"},           // Selection arguments (folder, and its subfolders)
                MediaStore.Images.ImageColumns.DATE_TAKEN + " desc"            // Order-by clause (newest first)
        );
        // The adapter takes over the cursor; it stays open as long as the grid shows it.
        ImagesGalleryAdapter adapter = new ImagesGalleryAdapter(getContext(), cursor);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The tag is written in bindView. A row whose DATA column is null leaves a null
                // tag and shows the invalid-file toast.
                String path = (String) view.getTag();
                if (path != null) {
                    LogUtil.LOGI("path=" + path);
                    File file = new File(path);
                    // The media store can still list a file that was deleted or is not a regular
                    // file. Such a tap only shows a toast, and the screen stays open.
                    if (!file.exists() || !file.isFile()) {
                        Utils.showToast(getContext(), R.string.invalid_img_file);
                    } else {
                        // The caller gets the absolute file path under BUNDLE_KEY_CHOSEN_IMG_PATH.
                        Intent data = new Intent();
                        data.putExtra(BUNDLE_KEY_CHOSEN_IMG_PATH, path);
                        setResult(RESULT_OK, data);
                        getAcitivity().finish();
                    }

                } else {
                    Utils.showToast(getContext(), R.string.invalid_img_file);
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The grid's media cursor is closed with the screen.
        if (gridView.getAdapter() != null) {
            ((CursorAdapter) gridView.getAdapter()).changeCursor(null);
        }
    }

    class ImagesGalleryAdapter extends CursorAdapter {

        /**
         * Thumbnail side in pixels. For example, a 1000x500 photo is scaled to 500x250 and
         * center-cropped to 250x250.
         */
        private static final int IMAGE_SIZE = 250;

        @InjectView(R.id.gallery_item_imgv)
        ImageView gallery_item_imgv;

        public ImagesGalleryAdapter(Context context, Cursor c) {
            // With autoRequery false, changes in the media store do not requery the cursor, so the
            // grid keeps the rows it loaded at start.
            super(context, c, false);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            // Inflated without a parent, so the grid does not apply its layout parameters to the
            // item's root view.
            return getLayoutInflater().inflate(R.layout.layout_item_sdcard_img, null);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Injection targets the adapter's single field, so gallery_item_imgv points at the
            // view being bound right now. It is only valid until the next bindView call.
            ButterKnife.inject(this, view);
            String filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            view.setTag(filepath); // the click listener reads the file path back from the tag
            // When a recycled cell is bound again, Picasso cancels the earlier request for that
            // ImageView, so a slow old load cannot overwrite the new image.
            Picasso.with(getContext()).load(new File(filepath)).centerCrop().resize(IMAGE_SIZE, IMAGE_SIZE).into(gallery_item_imgv);
        }
    }
}
