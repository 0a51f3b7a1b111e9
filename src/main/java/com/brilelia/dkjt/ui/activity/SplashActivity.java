package com.brilelia.dkjt.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.ui.activity.base.BaseActivity;
import com.brilelia.dkjt.utils.AppUtils;
import com.brilelia.dkjt.utils.UIHandler;
import com.brilelia.dkjt.utils.Utils;

import java.util.ArrayList;

/**
 * The launcher: drops the last version's downloads, syncs the catalogue cache off the main thread,
 * then opens MainActivity with the descriptions of the data updates it fetched.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.tryDeleteLastVersionData(this);
        Utils.threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> updatedDataLogs = ApiService.get().tryUpdateCacheData();
                UIHandler.get().post(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putStringArrayListExtra(MainActivity.BUNDLE_KEY_UPDATED_DATA_LOGS, updatedDataLogs);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        });
    }
}
