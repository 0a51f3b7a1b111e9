/*
 * Launches the app from its manifest launcher intent and follows it to MainActivity, then prints
 * the toolbar title, the drawer texts and each showing dialog's texts. Finally it renders the main
 * window and every open dialog into one PNG.
 */
package com.brilelia.dkjt;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilelia.dkjt.ui.activity.MainActivity;
import com.brilelia.dkjt.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, run by the README's start command (mvn -Pstart test): does the host's part, launches
 * the manifest's launcher activity, follows it to MainActivity, lets the sync and the first-run
 * guess finish, then prints the main screen and writes target/start-screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    /**
     * try-with-resources makes close run even if a step fails: it settles pending work, stops the
     * server and clears the bus handlers.
     */
    @Test
    public void start() throws Exception {
        try (Host host = new Host().start()) {
            // The manifest's launch intent carries the launcher action and category, so
            // SplashActivity receives the same intent a real launch would give it.
            Intent launch = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
            Robolectric.buildActivity(SplashActivity.class, launch).setup();
            Host.settle();
            MainActivity main = Host.startNext(MainActivity.class);
            Host.settle();

            System.out.println("== toolbar title: " + main.getToolbar().getTitle());
            System.out.println("== drawer items: " + texts(main.findViewById(R.id.drawerFragmentContainer)));
            List<Dialog> dialogs = new ArrayList<Dialog>();
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    dialogs.add(dialog);
                    System.out.println("== open dialog: " + texts(dialog.getWindow().getDecorView()));
                }
            }

            View screen = main.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, so the image matches the screen
            // Robolectric laid out.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            for (Dialog dialog : dialogs) {
                View dialogView = dialog.getWindow().getDecorView();
                // Each dialog first dims everything drawn so far with 40% black (alpha 0x66); with
                // several dialogs the dimming layers build up.
                canvas.drawColor(0x66000000);
                canvas.save();
                // Centres the dialog: for a 1080 px wide screen and a 900 px wide dialog, the x
                // offset is (1080 - 900) / 2 = 90.
                canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
                dialogView.draw(canvas);
                // Restoring after each dialog keeps one dialog's translation from shifting the
                // next.
                canvas.restore();
            }
            // Relative to the working directory, so the target folder must already exist or
            // FileOutputStream throws.
            File out = new File("target/start-screenshot.png");
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("== screenshot: " + out.getAbsolutePath());
        }
    }

    /**
     * The texts that view and its visible descendants show.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        // Text views with empty text add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                // An invisible or gone child is dropped along with all its descendants; the view
                // passed in is never checked itself.
                if (child.getVisibility() == View.VISIBLE) {
                    texts.addAll(texts(child));
                }
            }
        }
        return texts;
    }
}
