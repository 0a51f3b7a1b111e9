/*
 * Binds the gallery adapter's single image field to the gallery_item_imgv view found in a grid
 * row, and reset clears it again.
 */
package com.brilelia.dkjt.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class ImagesAllFolderChooserActivity$ImagesGalleryAdapter$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.brilelia.dkjt.ui.activity.ImagesAllFolderChooserActivity.ImagesGalleryAdapter target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gallery_item_imgv, "field 'gallery_item_imgv'");
    target.gallery_item_imgv = (android.widget.ImageView) view;
  }

  /**
   * Only the field is nulled, and the row view itself is left untouched.
   */
  public static void reset(com.brilelia.dkjt.ui.activity.ImagesAllFolderChooserActivity.ImagesGalleryAdapter target) {
    target.gallery_item_imgv = null;
  }
}
