/*
 * Stand-in for the LeanCloud feedback SDK's thread screen: lists the earlier rows of the "Feedback"
 * table and saves a new one. Its views are built in code, as the stand-in has no resources.
 */
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class ThreadActivity extends Activity {
    ArrayAdapter<String> adapter;
    EditText input;
    Button send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>(FeedbackAgent.syncedThread));
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        input = new EditText(this);
        input.setHint("请输入你的意见");
        root.addView(input);
        send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
        root.addView(send);
        setContentView(root);
        reload();
    }

    private void reload() {
        new AVQuery<AVObject>(FeedbackAgent.TABLE).orderByAscending("createdAt").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> objects, AVException e) {
                if (e == null) {
                    FeedbackAgent.syncedThread = FeedbackAgent.contents(objects);
                    adapter.clear();
                    adapter.addAll(FeedbackAgent.syncedThread);
                }
            }
        });
    }

    private void sendFeedback() {
        String content = input.getText().toString().trim();
        if (content.isEmpty()) {
            return;
        }
        send.setEnabled(false);
        AVObject feedback = new AVObject(FeedbackAgent.TABLE);
        feedback.put(FeedbackAgent.COLUMN_CONTENT, content);
        feedback.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                send.setEnabled(true);
                if (e == null) {
                    input.setText("");
                    reload();
                }
            }
        });
    }
}
