/*
 * Tests SearchActivity, reached through BrowseTestSupport.search with a keyword. rows returns the
 * result list, pass lets time go by, and requests(path, query) lists matching requests so tests
 * can count how many searches went out. The failure case routes the search path to a 500 answer
 * through StubServer.route, BrowseStub.start() is then called, and the empty-keyword case is
 * checked against BrowseStub.REQUESTS.
 */
package com.dalmelia.activity;

import static com.dalmelia.activity.BrowseTestSupport.pass;
import static com.dalmelia.activity.BrowseTestSupport.requests;
import static com.dalmelia.activity.BrowseTestSupport.robotAppList;
import static com.dalmelia.activity.BrowseTestSupport.rows;
import static com.dalmelia.activity.BrowseTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.appsphone.R;
import com.dalmelia.stub.BrowseStub;
import com.dalmelia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        BrowseTestSupport.setUp();
    }

    @After
    public void tearDown() {
        BrowseTestSupport.tearDown();
    }

    /** The home search box opens the search; its keyword reaches the stand-in in one request and the matching app is listed. */
    @Test
    public void searchFromTheHomeBoxListsTheMatchingApps() throws Exception {
        SearchActivity search = BrowseTestSupport.search("maze");

        ListView list = rows(search);
        // Waiting 2000 ms before counting gives a duplicate request or duplicate rows time to
        // show.
        pass(2000);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Maze Runner", ((TextView) row.findViewById(R.id.detail_appname)).getText().toString());
        assertEquals(1, requests("/api/v3/apps/apps/search", "app_name=maze").size());
    }

    /** No match shows the no-data view, a server failure the no-network view; an empty box sends nothing. */
    @Test
    public void noMatchFailureAndEmptyKeyword() throws Exception {
        final SearchActivity search = BrowseTestSupport.search("maze");
        rows(search);
        final EditText box = (EditText) search.findViewById(R.id.et_search);

        // A keyword with no match must show ll_no_data and leave ll_no_wifi hidden.
        box.setText("nothing like this");
        search.findViewById(R.id.tv_button_search).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, search.findViewById(R.id.ll_no_wifi).getVisibility());

        // A 500 answer with an empty body must show ll_no_wifi and hide ll_no_data, so the two
        // views never show together.
        StubServer.route("/api/v3/apps/apps/search", ex -> StubServer.send(ex, 500, "text/plain", new byte[0]));
        box.setText("maze");
        search.findViewById(R.id.tv_button_search).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.ll_no_wifi).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, search.findViewById(R.id.ll_no_data).getVisibility());
        BrowseStub.start();

        // Snapshot of the request count; an empty box must only toast the keywords string and
        // leave the count unchanged after 1500 ms.
        int sent = BrowseStub.REQUESTS.size();
        box.setText("");
        search.findViewById(R.id.tv_button_search).performClick();
        pass(1500);
        assertEquals(search.getString(R.string.keywords), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, BrowseStub.REQUESTS.size());
        // The no-match keyword, space included, reached the server exactly once.
        assertTrue(requests("/api/v3/apps/apps/search", "app_name=nothing like this").size() == 1);
    }

    /** A robot's app list frame (A3 02) while results show reloads them once: the rows are replaced, not shown twice. */
    @Test
    public void robotAppListReloadsWithoutDoubleRows() throws Exception {
        SearchActivity search = BrowseTestSupport.search("maze");
        ListView list = rows(search);
        pass(2000);
        assertEquals(1, list.getAdapter().getCount());
        // as the message link hands on a frame it read; with no robot linked the reload asks the store
        robotAppList(list, (byte) 2,
                "{\"applist\":[{\"apptitle\":\"Maze Runner\",\"versionCode\":\"10\",\"versionName\":\"1.0.0\",\"packagename\":\"org.example.store.mazerunner\"}]}");
        assertEquals(2, requests("/api/v3/apps/apps/search", "app_name=maze").size());
        assertEquals(1, list.getAdapter().getCount());
    }
}
