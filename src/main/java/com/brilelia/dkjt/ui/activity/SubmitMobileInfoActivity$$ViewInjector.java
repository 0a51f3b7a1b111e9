/*
 * Binds the two text boxes and the submit button of the device-info screen by id, and makes a
 * button click call target.submitDeviceData. target is final so the listener can use it. reset
 * nulls the three fields but leaves the listener on the button.
 */
package com.brilelia.dkjt.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.brilelia.dkjt.R;

public class SubmitMobileInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.brilelia.dkjt.ui.activity.SubmitMobileInfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_editxt1, "field 'editText1'");
    target.editText1 = (EditText) view;
    view = finder.findRequiredView(source, R.id.content_editxt2, "field 'editText2'");
    target.editText2 = (EditText) view;
    // The description names both the field and the method, because the same view serves both
    // bindings.
    view = finder.findRequiredView(source, R.id.submit_btn, "field 'submit_btn' and method 'submitDeviceData'");
    target.submit_btn = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.submitDeviceData();
        }
      });
  }

  public static void reset(com.brilelia.dkjt.ui.activity.SubmitMobileInfoActivity target) {
    target.editText1 = null;
    target.editText2 = null;
    target.submit_btn = null;
  }
}
