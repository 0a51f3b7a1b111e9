/*
 * Shows the feedback detail layout in the back-navigable base activity, with no other setup.
 */
package com.brilelia.dkjt.ui.activity;

import android.os.Bundle;

import com.brilelia.dkjt.R;
import com.brilelia.dkjt.ui.activity.base.BaseBackableActivity;

public class FeedbackDetailActivity extends BaseBackableActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_detail);
    }
}
