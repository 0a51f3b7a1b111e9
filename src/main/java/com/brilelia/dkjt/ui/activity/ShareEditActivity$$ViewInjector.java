/*
 * Binds the six views of the share screen to the activity's fields by resource id, and clears them
 * again. inject looks up each id through the finder, casts the view to the field's widget type and
 * assigns it. reset nulls the same fields so the activity no longer holds the views.
 */
package com.brilelia.dkjt.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class ShareEditActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.dkjt.ui.activity.ShareEditActivity target, Object source) {
    View view;
    // The description string is used only in the error that ButterKnife raises when the layout
    // lacks this id.
    view = finder.findRequiredView(source, R.id.content_edit, "field 'content_edit'");
    target.content_edit = (EditText) view;
    view = finder.findRequiredView(source, R.id.imgv, "field 'imgv'");
    target.imgv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.filename_txtv, "field 'filename_txtv'");
    target.filename_txtv = (TextView) view;
    view = finder.findRequiredView(source, R.id.account_name_txtv, "field 'account_name_txtv'");
    target.account_name_txtv = (TextView) view;
    view = finder.findRequiredView(source, R.id.send_btn, "field 'send_btn'");
    target.send_btn = (Button) view;
    view = finder.findRequiredView(source, R.id.switch_weibo_account_click_view, "field 'switch_weibo_account_click_view'");
    // The switch-account area is stored as a plain View, so it needs no cast.
    target.switch_weibo_account_click_view = view;
  }

  public static void reset(com.brilelia.dkjt.ui.activity.ShareEditActivity target) {
    target.content_edit = null;
    target.imgv = null;
    target.filename_txtv = null;
    target.account_name_txtv = null;
    target.send_btn = null;
    target.switch_weibo_account_click_view = null;
  }
}
