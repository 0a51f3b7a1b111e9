/*
 * Runs the launcher path end to end under Robolectric: the launch intent must name SplashActivity,
 * and the splash must lead to MainActivity after its catalogue sync. The test then checks the
 * synced brands' ids and order, and the texts of the drawer menu.
 */
package com.brilelia.dkjt;

import android.content.Intent;
import android.widget.ListView;

import com.brilelia.dkjt.api.ApiService;
import com.brilelia.dkjt.model.DeviceBrand;
import com.brilelia.dkjt.ui.activity.MainActivity;
import com.brilelia.dkjt.ui.activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void launcherSyncsCatalogueAndOpensMainWithDrawer() {
        // The launch intent is the one a home screen would use, so this proves SplashActivity is
        // the declared launcher.
        Intent launch = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup runs create, start and resume, which hands the sync to the pool; settle lets it
        // finish and post the start of MainActivity.
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Host.settle();
        MainActivity main = Host.startNext(MainActivity.class);
        Host.settle();

        // Keeps getAllBrand's order, so the assertion checks order as well as membership.
        List<String> brands = new ArrayList<String>();
        for (DeviceBrand brand : ApiService.get().getAllBrand()) {
            brands.add(brand.primary_id);
        }
        assertEquals("enabled brands, by sortOrder", "[brand_id_google, brand_id_samsung, brand_id_apple, brand_id_landscape]", brands.toString());

        // The drawer menu's row texts, in order.
        ListView menu = main.findViewById(R.id.menu_listview);
        assertEquals("[默认机型, 在线资源, 资源管理, 设置, 意见反馈, 关于]", StartExample.texts(menu).toString());
    }
}
