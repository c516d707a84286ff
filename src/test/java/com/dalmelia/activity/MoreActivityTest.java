package com.dalmelia.activity;

import static com.dalmelia.activity.BrowseTestSupport.requests;
import static com.dalmelia.activity.BrowseTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.appsphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        BrowseTestSupport.home();
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class,
                new Intent().putExtra("title", "Orbit").putExtra("urltype", "3")).setup().get();
        final ListView list = (ListView) more.findViewById(R.id.content_view);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Orbit Walker", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.detail_appname))
                .getText().toString());
        assertEquals("Orbit", ((TextView) more.findViewById(R.id.tv_chooise_robot_type)).getText().toString());
        assertEquals(1, requests("/api/appstore/apps/search", "category_id=3").size());
    }
}
