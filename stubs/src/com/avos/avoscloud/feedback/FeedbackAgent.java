/*
 * Stand-in for the LeanCloud feedback SDK (com.avos.avoscloud.feedback): the user's feedback thread
 * is the "Feedback" table of the table server.
 */
package com.avos.avoscloud.feedback;

import android.content.Context;
import android.content.Intent;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {
    static final String TABLE = "Feedback";
    static final String COLUMN_CONTENT = "content";

    /**
     * The thread as the last sync found it.
     */
    static List<String> syncedThread = new ArrayList<String>();

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /**
     * Fetches the thread from the server in the background.
     */
    public void sync() {
        new AVQuery<AVObject>(TABLE).orderByAscending("createdAt").findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> objects, AVException e) {
                if (e == null) {
                    syncedThread = contents(objects);
                }
            }
        });
    }

    public void startDefaultThreadActivity() {
        Intent intent = new Intent(context, ThreadActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static List<String> contents(List<AVObject> objects) {
        List<String> contents = new ArrayList<String>();
        for (AVObject object : objects) {
            contents.add(object.getString(COLUMN_CONTENT));
        }
        return contents;
    }
}
