/*
 * Shows this device's build and screen details and uploads them as JSON to the AVOS Cloud class
 * CollectedDeviceInfo. onCreate fills one box with readable lines and the other with the JSON from
 * getCollectData. The submit button first queries for a record holding the same JSON string and
 * saves a new one only when none exists. The button is disabled while the query and save run and
 * is enabled again on every outcome.
 */
package com.brilelia.dkjt.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.brilelia.dkjt.R;
import com.brilelia.dkjt.model.SubmitDevice;
import com.brilelia.dkjt.ui.activity.base.BaseBackableActivity;
import com.brilelia.dkjt.utils.Utils;

import java.util.List;

public class SubmitMobileInfoActivity extends BaseBackableActivity {
    @InjectView(R.id.content_editxt1)
    EditText editText1;
    @InjectView(R.id.content_editxt2)
    EditText editText2;
    @InjectView(R.id.submit_btn)
    Button submit_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit_mobile_info);
        ButterKnife.inject(this);

        initTexts();
    }

    private void initTexts() {
        StringBuffer sb = new StringBuffer();

        // Lines end with the platform separator; the last line has none, so the text has no
        // trailing blank line.
        final String seperator = System.getProperty("line.separator");
        sb.append("Product: " + Build.PRODUCT + seperator);
        sb.append("MODEL: " + Build.MODEL + seperator);
        sb.append("DEVICE: " + Build.DEVICE + seperator);
        sb.append("BRAND: " + Build.BRAND + seperator);
        sb.append("SDK: " + Build.VERSION.SDK_INT + seperator);

        sb.append("HEIGHT: " + Utils.getScreenHeight(this) + seperator);
        sb.append("WIDTH: " + Utils.getScreenWidth(this));

        editText1.setText(sb.toString());

        // Built the same way as the data submitDeviceData uploads, so the box shows the JSON that
        // will be sent.
        String json = Utils.gson.toJson(getCollectData());
        editText2.setText(json);
    }

    /**
     * Reads the build fields and screen size afresh on each call; it is used both for display and
     * on submit.
     */
    public SubmitDevice getCollectData(){
        SubmitDevice d = new SubmitDevice();
        d.model = Build.MODEL;
        d.brand = Build.BRAND;
        d.device = Build.DEVICE;
        d.product = Build.PRODUCT;
        d.SDK = Build.VERSION.SDK_INT;
        d.width = Utils.getScreenWidth(this);
        d.height = Utils.getScreenHeight(this);

        return d;
    }

    @OnClick(R.id.submit_btn)
    public void submitDeviceData(){
        // Disabled first so repeated taps cannot start parallel queries that might each find
        // nothing and save duplicates.
        submit_btn.setEnabled(false);

        SubmitDevice d = getCollectData();
        final String json = Utils.gson.toJson(d);


        AVQuery<AVObject> query = new AVQuery<AVObject>("CollectedDeviceInfo");
        // The duplicate check compares the whole JSON string, so a device that differs in any
        // field counts as new.
        query.whereEqualTo("device_data", json );
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    // A null or empty result means no record matches, so a new one is saved.
                    if (avObjects == null || avObjects.size() == 0) {
                        AVObject testObject = new AVObject("CollectedDeviceInfo");
                        testObject.put("device_data", json);
                        testObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(AVException e) {
                                if (e == null) {
                                    Utils.showToast(getContext(), R.string.upload_success);
                                } else {
                                    Utils.showToast(getContext(), R.string.upload_fail_try_later);

                                }

                                // Enabled again after the save, whether it succeeded or failed.
                                submit_btn.setEnabled(true);
                            }
                        });
                    }else{
                        Utils.showToast(getContext(), R.string.device_info_already_exists);

                        submit_btn.setEnabled(true);
                    }
                } else {
                    //查询出错
                    Utils.showToast(getContext(), R.string.upload_fail_try_later);

                    submit_btn.setEnabled(true);
                }
            }
        });
    }

}
