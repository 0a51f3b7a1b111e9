/*
 * Binds the three ScreenResFragment views by ID from the source, casting the shell view to
 * ImageView; findRequiredView fails on a missing ID and uses the quoted description in its
 * message.
 */
package com.brilelia.dkjt.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class ScreenResFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.dkjt.ui.fragment.ScreenResFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.colored_bg_view, "field 'colored_bg_view'");
    target.colored_bg_view = view;
    view = finder.findRequiredView(source, R.id.shell_imgv, "field 'shell_imgv'");
    target.shell_imgv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.wait_view, "field 'wait_view'");
    target.wait_view = view;
  }

  /**
   * Nulls every bound field so that a later inject can bind them again.
   */
  public static void reset(com.brilelia.dkjt.ui.fragment.ScreenResFragment target) {
    target.colored_bg_view = null;
    target.shell_imgv = null;
    target.wait_view = null;
  }
}
