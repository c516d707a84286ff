package com.dalmelia.activity;

import static com.dalmelia.activity.BrowseTestSupport.requests;
import static com.dalmelia.activity.BrowseTestSupport.robotAppList;
import static com.dalmelia.activity.BrowseTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.apdemo.control.ClientDataProcess;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    @Before
    public void setUp() throws Exception {
        BrowseTestSupport.setUp();
    }

    @After
    public void tearDown() {
        BrowseTestSupport.tearDown();
    }

    /** The category list (opened by its intent: title and urltype) lists the apps of that category. */
    @Test
    public void categoryListsItsApps() throws Exception {
        MoreActivity more = openOrbit().get();
        final ListView list = (ListView) more.findViewById(R.id.content_view);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Orbit Walker", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.detail_appname))
                .getText().toString());
        assertEquals("Orbit", ((TextView) more.findViewById(R.id.tv_chooise_robot_type)).getText().toString());
        assertEquals(1, requests("/api/appstore/apps/search", "category_id=3").size());
    }

    /** A connected C0 robot's app list frame (A3 02) while the apps show reloads them once: the rows are replaced, not shown twice. */
    @Test
    public void robotAppListReloadsWithoutDoubleRows() throws Exception {
        MoreActivity more = openOrbit().get();
        final ListView list = (ListView) more.findViewById(R.id.content_view);
        assertEquals(3, list.getAdapter().getCount());
        // the list asks the store at most once a second
        Thread.sleep(1100);
        // a C0 robot's app list reloads the shown screen from the store
        GlobalConfig.BRAIN_TYPE = RobotEnum.C0.getValue();
        try {
            robotAppList(list, (byte) 8,
                    "{\"applist\":[{\"apptitle\":\"Orbit Walker\",\"versionCode\":\"1\",\"versionName\":\"1.0\",\"packagename\":\"org.example.store.orbitwalker\"}]}");
        } finally {
            GlobalConfig.BRAIN_TYPE = 0;
        }
        assertEquals(2, requests("/api/appstore/apps/search", "category_id=3").size());
        assertEquals(3, list.getAdapter().getCount());
    }

    /** A category list that is closed no longer answers a robot's app list frame: the home screen shown again reloads once less. */
    @Test
    public void closedListNoLongerAnswersTheRobotAppList() throws Exception {
        ActivityController<MoreActivity> more = openOrbit();
        // back on the home screen, as its resume names it
        MyApplication.curActivity = "main";
        int open = homeReloads();
        more.pause().stop().destroy();
        assertEquals(open - 1, homeReloads());
    }

    /** The home screen's store requests that one C0 robot app list frame starts. */
    private static int homeReloads() throws Exception {
        GlobalConfig.BRAIN_TYPE = RobotEnum.C0.getValue();
        final int before = requests("/api/v3/apps/apps/search", "").size();
        try {
            ClientDataProcess.getDataProcess().messageData(DataProcess.buildProtocol((byte) 8, (byte) 0xA3, (byte) 0x02,
                    "{\"applist\":[{\"apptitle\":\"Orbit Walker\"}]}".getBytes(StandardCharsets.UTF_8)));
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return requests("/api/v3/apps/apps/search", "").size() > before;
                }
            });
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
        } finally {
            GlobalConfig.BRAIN_TYPE = 0;
        }
        return requests("/api/v3/apps/apps/search", "").size() - before;
    }

    /** Opens the Orbit category list from home and waits until its apps show. */
    private static ActivityController<MoreActivity> openOrbit() throws Exception {
        BrowseTestSupport.home();
        ActivityController<MoreActivity> controller = Robolectric.buildActivity(MoreActivity.class,
                new Intent().putExtra("title", "Orbit").putExtra("urltype", "3")).setup();
        MoreActivity more = controller.get();
        final ListView list = (ListView) more.findViewById(R.id.content_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return controller;
    }
}
