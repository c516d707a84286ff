/*
 * Exercises the app details screen against the browsing stub. Each test reaches the screen through
 * BrowseTestSupport.details, which searches from the home screen and taps the first row, then
 * polls text views, because replies arrive on request threads. The tests cover the served info,
 * the screenshot viewer, rating, writing reviews, a competing download and opening by package
 * name; the stub's request log and its STARS map show what was actually posted. setUp clears those
 * stub records and sets the robot choice, and tearDown restores the app statics, so the tests do
 * not depend on their order in the shared sandbox.
 */
package com.dalmelia.activity;

import static com.dalmelia.activity.BrowseTestSupport.details;
import static com.dalmelia.activity.BrowseTestSupport.pass;
import static com.dalmelia.activity.BrowseTestSupport.requests;
import static com.dalmelia.activity.BrowseTestSupport.started;
import static com.dalmelia.activity.BrowseTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmelia.application.MyApplication;
import com.dalmelia.appsphone.R;
import com.dalmelia.download.StoreScreens;
import com.dalmelia.entity.GameDetailItem;
import com.dalmelia.images.PhotoviewPager;
import com.dalmelia.images.ShowImageListActivity;
import com.dalmelia.images.ViewImgFragment02;
import com.dalmelia.stub.BrowseStub;
import com.dalmelia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.wlf.filedownloader.FileDownloader;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivityTest {

    /**
     * Compared with the imgURI argument of the viewer's only page.
     */
    private static final String B1 = "http://file.store.example:81/file/banner/b1.png";

    @Before
    public void setUp() throws Exception {
        BrowseTestSupport.setUp();
    }

    @After
    public void tearDown() {
        BrowseTestSupport.tearDown();
    }

    /** Waits until the info tab has shown the served detail. */
    private static TextView loaded(final AppDetailsActivity details) throws Exception {
        final TextView news = (TextView) details.findViewById(R.id.tv_news);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return news.getText().length() > 0
                        && ((TextView) details.findViewById(R.id.tv_shiyong)).getText().length() > 0;
            }
        });
        return news;
    }

    private static String text(AppDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }

    /** A search row opens the details: the served models (through ChatType), languages, update notes and screenshots show. */
    @Test
    public void searchRowOpensTheServedDetail() throws Exception {
        // The first search row for "maze" must be the Maze Runner entry, since details() always
        // taps row 0.
        AppDetailsActivity details = details("maze");
        assertEquals("First version.", loaded(details).getText().toString());
        assertEquals("Maze Runner", text(details, R.id.detail_appname));
        // The usage line is the shiyong label, one space, then one kes entry per served model,
        // joined by commas. With models 0 and 1 that gives kes+zero,kes+one.
        assertEquals(details.getString(R.string.shiyong) + " " + details.getString(R.string.kes)
                + details.getString(R.string.zero) + "," + details.getString(R.string.kes)
                + details.getString(R.string.one), text(details, R.id.tv_shiyong));
        // Languages are joined with a comma and no space.
        assertEquals(details.getString(R.string.ch) + "," + details.getString(R.string.en), text(details, R.id.tv_language));
        assertEquals("500", text(details, R.id.tv_download));
        assertEquals(View.VISIBLE, details.findViewById(R.id.hs_images).getVisibility());
        // One gallery child means one screenshot was served.
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.ll_gallery)).getChildCount());
    }

    /** A screenshot opens the viewer on the served screenshots, one page each, at the one tapped. */
    @Test
    public void screenshotOpensTheViewer() throws Exception {
        AppDetailsActivity details = details("maze");
        loaded(details);
        ((ViewGroup) details.findViewById(R.id.ll_gallery)).getChildAt(0).findViewById(R.id.iv_image).performClick();
        // started() consumes the details screen's next intent and fails unless that intent names
        // ShowImageListActivity.
        ShowImageListActivity viewer = (ShowImageListActivity) started(details, ShowImageListActivity.class);
        // Gives the viewer's posted work looper time, so the pager has its adapter and its page
        // fragment.
        pass(100);
        PhotoviewPager pager = (PhotoviewPager) viewer.findViewById(R.id.pp_view_img);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        ViewImgFragment02 page = null;
        // The loop keeps the last fragment in the manager, which is the only page when there is
        // one page. The cast fails if any other kind of fragment is present.
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) {
            page = (ViewImgFragment02) f;
        }
        assertEquals(B1, page.getArguments().getString("imgURI"));
        assertTrue(page.getView().findViewById(R.id.iv_image) != null);
    }

    /** An installed app is rated: the stars are posted and stored, and the served is_star keeps the rating closed afterwards. */
    @Test
    public void ratingPostsTheStarsOnce() throws Exception {
        // The package is made to look installed at versionCode 10 through the shadow package
        // manager. MyApplication.pinfo is then assigned directly, so the screen's static list of
        // installed packages includes it.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.store.mazerunner";
        installed.versionCode = 10;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(pm).installPackage(installed);
        MyApplication.pinfo = pm.getInstalledPackages(0);

        final AppDetailsActivity details = details("maze");
        loaded(details);
        // An installed app shows open on its download button, and grade_btn reads nomessages while
        // the app is still unrated.
        assertEquals(details.getString(R.string.open), text(details, R.id.detail_download));
        assertEquals(details.getString(R.string.nomessages), text(details, R.id.grade_btn));
        details.findViewById(R.id.grade_btn).performClick();
        Dialog stars = ShadowDialog.getLatestDialog();
        // The fourth star followed by submit should post star=4.
        stars.findViewById(R.id.iv_star04).performClick();
        stars.findViewById(R.id.tv_submit).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(details, R.id.grade_btn).equals(details.getString(R.string.messagesok));
            }
        });
        // Exactly one matching request is allowed, so a second post of the same rating fails this
        // check.
        assertEquals(1, requests("/api/v2/apps/user/star", "star=4").size());
        // Reading the first value is only meaningful because setUp empties STARS before each test.
        assertEquals(Integer.valueOf(4), BrowseStub.STARS.values().iterator().next());

        // A new screen on the same intent loads the detail again; grade_btn must now start at
        // messagesok without any new tap.
        AppDetailsActivity again = Robolectric.buildActivity(AppDetailsActivity.class, details.getIntent()).setup().get();
        loaded(again);
        assertEquals(again.getString(R.string.messagesok), text(again, R.id.grade_btn));
    }

    /** The tab bar shows the reviews; a review is written and posted to RESUME_URL, and result 2001 lists it. */
    @Test
    public void reviewIsWrittenAndListed() throws Exception {
        final AppDetailsActivity details = details("maze");
        loaded(details);
        // ll_top_title switches to the reviews tab. pass(100) runs whatever the switch posted on
        // the looper.
        details.findViewById(R.id.ll_top_title).performClick();
        pass(100);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The empty-reviews notice showing is the signal that the reviews reply has been
                // handled.
                return details.findViewById(R.id.tv_nomessage).getVisibility() == View.VISIBLE;
            }
        });
        details.findViewById(R.id.tv_write).performClick();
        Intent write = shadowOf(details).getNextStartedActivity();
        // The write screen receives the app's uuid, SKU1000, in its intent.
        assertEquals("SKU1000", write.getStringExtra("uuid"));
        final WriteMessageActivity writer = Robolectric.buildActivity(WriteMessageActivity.class, write).setup().get();
        writer.findViewById(R.id.iv_star5).performClick();
        ((EditText) writer.findViewById(R.id.et_personname)).setText("Ann");
        // This first submit has a name and five stars but no content, so it is refused with the
        // pleasecontants toast. pass(500) gives that toast time to appear.
        writer.findViewById(R.id.ll_submit).performClick();
        pass(500);
        assertEquals(writer.getString(R.string.pleasecontants), ShadowToast.getTextOfLatestToast());

        ((EditText) writer.findViewById(R.id.et_content)).setText("A fine maze.");
        writer.findViewById(R.id.ll_submit).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return writer.isFinishing();
            }
        });
        // 2001 is the result code the writer sets once the post succeeds, and the details screen
        // reacts to it below.
        assertEquals(2001, shadowOf(writer).getResultCode());
        assertEquals(1, requests("/APPStore/getappremark/", "remark=A fine maze.").size());

        // The shadow delivers the result back with the same intent, as the system would when the
        // writer closes.
        shadowOf(details).receiveResult(write, 2001, null);
        final ViewGroup list = (ViewGroup) details.findViewById(R.id.ll_message);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() == 1;
            }
        });
        assertEquals("Ann", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals("A fine maze.", ((TextView) list.getChildAt(0).findViewById(R.id.tv_remark)).getText().toString());
        // Once one review is listed, the empty notice is gone.
        assertEquals(View.GONE, details.findViewById(R.id.tv_nomessage).getVisibility());
    }

    /** A review that the server does not answer (39320) leaves the screen open for another try. */
    @Test
    public void failedReviewCanBeSentAgain() throws Exception {
        AppDetailsActivity details = details("maze");
        details.findViewById(R.id.ll_top_title).performClick();
        pass(100);
        details.findViewById(R.id.tv_write).performClick();
        Intent write = shadowOf(details).getNextStartedActivity();
        final WriteMessageActivity writer = Robolectric.buildActivity(WriteMessageActivity.class, write).setup().get();
        writer.findViewById(R.id.iv_star2).performClick();
        ((EditText) writer.findViewById(R.id.et_personname)).setText("Bo");
        ((EditText) writer.findViewById(R.id.et_content)).setText("Too hard.");
        // The review path now answers 500 with an empty body, so this submit fails.
        StubServer.route("/APPStore/getappremark/", ex -> StubServer.send(ex, 500, "text/plain", new byte[0]));
        writer.findViewById(R.id.ll_submit).performClick();
        // Submit is disabled at once while the request is out, and is enabled again only after the
        // failure has been handled.
        assertTrue(!writer.findViewById(R.id.ll_submit).isEnabled());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return writer.findViewById(R.id.ll_submit).isEnabled();
            }
        });
        assertEquals(writer.getString(R.string.dataout), ShadowToast.getTextOfLatestToast());
        // The button text returns to submit and the writer stays open, so the user can send again.
        assertEquals(writer.getString(R.string.submit), ((TextView) writer.findViewById(R.id.tv_submit)).getText().toString());
        assertTrue(!writer.isFinishing());
    }

    /** While this app downloads, another app's download failing (a url the file server does not serve) leaves its progress showing. */
    @Test
    public void otherDownloadFailingLeavesTheProgress() throws Exception {
        final AppDetailsActivity details = details("maze");
        loaded(details);
        final String path = "/file/apk/org.example.store.mazerunner.apk";
        final CountDownLatch release = new CountDownLatch(1);
        // stallFile holds the maze apk's transfer on the latch, so this download keeps running
        // while the other one fails.
        StoreScreens.stallFile(path, release);
        try {
            details.findViewById(R.id.detail_download).performClick();
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return details.findViewById(R.id.rl_install).getVisibility() == View.VISIBLE;
                }
            });
            final String other = "http://file.store.example:81/file/apk/org.example.store.absent.apk";
            // Nothing is served at this package's path. The wait ends when its status becomes 7,
            // and the assertions then check that this did not touch this screen's progress.
            FileDownloader.start(other);
            waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return FileDownloader.getDownloadFile(other).getStatus() == 7;
                }
            });
            assertEquals(View.VISIBLE, details.findViewById(R.id.rl_install).getVisibility());
            assertEquals(View.GONE, details.findViewById(R.id.detail_download).getVisibility());
        } finally {
            // These steps run even when a wait fails: release the held transfer, remove its route
            // from the stub server and pause every download, so no transfer carries into the next
            // test.
            release.countDown();
            StubServer.start().removeContext(path);
            FileDownloader.pauseAll();
        }
    }

    /** The home screen's brain_data extra opens the details of that package. */
    @Test
    public void packageNameOpensItsDetails() throws Exception {
        // The isAlive extra starts the home screen as the robot choice does. newIntent then
        // delivers brain_data to the screen that is already running.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("isAlive", "isAlive")).setup();
        final MainActivity main = home.get();
        home.newIntent(new Intent().putExtra("brain_data", "org.example.store.colorblocks"));
        final Intent[] opened = new Intent[1];
        // Intents for other screens that the home screen starts are taken and dropped until one
        // for AppDetailsActivity appears. The one-element array lets the anonymous class hand that
        // intent out.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(main).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && next.getComponent().getClassName().equals(AppDetailsActivity.class.getName())) {
                    opened[0] = next;
                }
                return opened[0] != null;
            }
        });
        // The details intent carries a GameDetailItem under "object", holding the package name
        // that came in as brain_data.
        assertEquals("org.example.store.colorblocks", ((GameDetailItem) opened[0].getSerializableExtra("object")).getPackage_name());
        AppDetailsActivity details = Robolectric.buildActivity(AppDetailsActivity.class, opened[0]).setup().get();
        loaded(details);
        assertEquals("Color Blocks", text(details, R.id.detail_appname));
    }
}
