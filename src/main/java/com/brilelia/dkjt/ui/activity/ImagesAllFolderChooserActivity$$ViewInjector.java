/*
 * Binds the activity's view fields to their views by id and wires the folder-name header's click
 * to showAllFolderWindow. inject fills every field from the given source, and reset nulls the same
 * eight fields. findRequiredView is asked for each id, with a description naming the field it
 * fills, so inject has to run after the content view is set. reset undoes the bindings when the
 * views should no longer be held.
 */
package com.brilelia.dkjt.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class ImagesAllFolderChooserActivity$$ViewInjector {
  public static void inject(final ButterKnife.Finder finder, final com.brilelia.dkjt.ui.activity.ImagesAllFolderChooserActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = (android.widget.GridView) view;
    view = finder.findRequiredView(source, R.id.all_folder_container, "field 'all_folder_container'");
    target.all_folder_container = view;
    view = finder.findRequiredView(source, R.id.shadow_view, "field 'shadow_view'");
    target.shadow_view = view;
    view = finder.findRequiredView(source, R.id.wait_view, "field 'wait_view'");
    target.wait_view = view;
    view = finder.findRequiredView(source, R.id.foler_name_container, "field 'foler_name_container' and method 'showAllFolderWindow'");
    target.foler_name_container = view;
    // Taps on the header both open and close the folder window, because showAllFolderWindow
    // toggles on isFolderWindowShowing.
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        public void onClick(
          android.view.View p0
        ) {
          target.showAllFolderWindow();
        }
      });
    view = finder.findRequiredView(source, R.id.current_folder_txtv, "field 'current_folder_txtv'");
    target.current_folder_txtv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.window_closed_imgv, "field 'window_closed_imgv'");
    target.window_closed_imgv = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.window_expanded_imgv, "field 'window_expanded_imgv'");
    target.window_expanded_imgv = (android.widget.ImageView) view;
  }

  /**
   * Clears exactly the fields inject assigned and leaves the click listener on the view.
   */
  public static void reset(com.brilelia.dkjt.ui.activity.ImagesAllFolderChooserActivity target) {
    target.gridView = null;
    target.all_folder_container = null;
    target.shadow_view = null;
    target.wait_view = null;
    target.foler_name_container = null;
    target.current_folder_txtv = null;
    target.window_closed_imgv = null;
    target.window_expanded_imgv = null;
  }
}
