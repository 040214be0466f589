/*
 * Checks the AppHelper singleton under Robolectric: screen metrics and dp/px conversion, HTML
 * parsing, lenient number and JSON parsing, site config loading from a zip entry, build constants,
 * Activity lookup through wrappers, and view detaching. Each test gets a new helper from
 * freshHelper, which clears the private static field by reflection. The site config tests build a
 * temporary zip, point the application's sourceDir at it, and then recreate the helper. That makes
 * the config come from that zip and bypasses any config cached by an earlier helper.
 */
package app.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.android.flutter.FlutterApp;

import app.meta.lib.common.model.SiteConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppHelperTest {

    private Application app;
    private AppHelper helper;

    @Before
    public void freshHelper() throws Exception {
        // The singleton outlives a test in Robolectric's sandbox; each test starts from a new one.
        Field instance = AppHelper.class.getDeclaredField("instance");
        // The field is private, so reflection is needed both to read and to null it; without the
        // reset, cached state such as the site config would leak between tests.
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        helper = AppHelper.getInstance();
    }

    @Test
    public void start() {
        assertTrue(app instanceof FlutterApp);
        assertSame(app, FlutterApp.getInstance());
        assertSame(app, FlutterApp.getInstance().getContext());
    }

    @Test
    public void screenMetrics() {
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels, helper.getScreenWidth());
        assertEquals(dm.heightPixels, helper.getScreenHeight());
        // Delta 0 means the dp width must equal the rounded pixel width divided by density
        // exactly.
        assertEquals(Math.round(dm.widthPixels / dm.density), helper.getScreenWidthDp(), 0);
        assertTrue(helper.getStatusBarHeight(app) > 0);
        // a lookup that throws falls back to 25dp
        dm.density = 2;
        // The ContextWrapper has no base context, so the resource lookup throws. At density 2, the
        // 25dp fallback gives 25 × 2 = 50 px.
        assertEquals(50, helper.getStatusBarHeight(new ContextWrapper(null)));
    }

    @Test
    public void dpAndPx() {
        // With density 2.75, 25dp is 68.75 px, which rounds to 69, and 1080 px is about 392.7dp,
        // which rounds to 393.
        app.getResources().getDisplayMetrics().density = 2.75f;
        assertEquals(69, helper.dpToPx(25));
        assertEquals(393, helper.pxToDp(1080));
        // A density of zero would divide by zero, so pxToDp returns the pixel value unchanged.
        app.getResources().getDisplayMetrics().density = 0;
        assertEquals(1080, helper.pxToDp(1080));
    }

    @Test
    public void htmlText() {
        Spanned bold = helper.htmlToSpanned("<b>bold</b> text");
        assertEquals("bold text", bold.toString());
        assertEquals(1, bold.getSpans(0, bold.length(), StyleSpan.class).length);
        assertEquals("", helper.htmlToSpanned("").toString());
        // A null input yields an empty Spanned rather than throwing.
        assertEquals("", helper.htmlToSpanned(null).toString());
    }

    /**
     * Writes three entries: a complete config, one with only site_id, and one that is not valid
     * JSON.
     */
    private SiteConfig load(String entry) throws Exception {
        File apk = File.createTempFile("site", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("full.json"));
            zip.write("{\"site_id\":\"7\",\"soft_id\":\"8\",\"user_id\":\"u9\",\"node_url\":\"http://node\"}".getBytes());
            zip.putNextEntry(new ZipEntry("partial.json"));
            zip.write("{\"site_id\":\"7\"}".getBytes());
            zip.putNextEntry(new ZipEntry("broken.json"));
            zip.write("{site_id".getBytes());
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        // The helper is recreated after sourceDir changes so that the new zip is the one read.
        freshHelper();
        return helper.loadSiteConfig(entry);
    }

    @Test
    public void siteConfig() throws Exception {
        SiteConfig config = load("full.json");
        assertArrayEquals(new String[] {"7", "8", "u9", "http://node"}, fields(config));
        // A second load with a different entry returns the same cached object, not the partial
        // config.
        assertSame(config, helper.loadSiteConfig("partial.json"));
        assertSame(config, helper.getSiteConfig());
    }

    @Test
    public void siteConfigFallbacks() throws Exception {
        // A missing entry and unparsable JSON give the same result: empty site and soft ids, but
        // null user id and node URL.
        assertArrayEquals(new String[] {"", "", null, null}, fields(load("missing.json")));
        // When the entry parses, each absent key becomes an empty string, including user_id and
        // node_url.
        assertArrayEquals(new String[] {"7", "", "", ""}, fields(load("partial.json")));
        assertArrayEquals(new String[] {"", "", null, null}, fields(load("broken.json")));
    }

    private static String[] fields(SiteConfig c) {
        return new String[] {c.getSiteId(), c.getSoftId(), c.getUserId(), c.getNodeUrl()};
    }

    @Test
    public void values() throws Exception {
        assertEquals("v", helper.getJsonString(new JSONObject("{\"k\":\"v\"}"), "k"));
        assertEquals("", helper.getJsonString(new JSONObject(), "k"));
        assertEquals("", helper.getJsonString(null, "k"));
        assertEquals(42, helper.parseInt("42"));
        assertEquals(0, helper.parseInt(""));
        // No trimming is done: a leading space fails parsing and gives 0.
        assertEquals(0, helper.parseInt(" 42"));
        // This is 2^31, one past Integer.MAX_VALUE, so it overflows and falls back to 0.
        assertEquals(0, helper.parseInt("2147483648"));
        assertEquals(1.5, helper.parseDouble("1.5"), 0);
        assertEquals(0, helper.parseDouble(null), 0);
        assertEquals(0, helper.parseDouble("junk"), 0);
        assertEquals("-3", helper.intToString(-3));
    }

    @Test
    public void buildInfo() {
        // These are the build's fixed constants, so the test breaks if the application id or
        // version code changes.
        assertEquals("com.identity.judge.recall", helper.getAppId());
        assertEquals(39512, helper.getVersionCode());
        assertFalse(helper.isDebug());
    }

    @Test
    public void activityLookup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two nested wrappers check that the lookup unwraps base contexts repeatedly until it
        // reaches the Activity.
        ContextThemeWrapper themed = new ContextThemeWrapper(new ContextThemeWrapper(activity, 0), 0);
        assertSame(activity, helper.getActivity(themed));
        // The Application is not an Activity and wraps none, so the lookup ends with null.
        assertNull(helper.getActivity(app));
        assertNull(helper.getActivity(null));
    }

    @Test
    public void detachView() {
        FrameLayout parent = new FrameLayout(app);
        FrameLayout child = new FrameLayout(app);
        FrameLayout sibling = new FrameLayout(app);
        parent.addView(child);
        parent.addView(sibling);
        helper.removeFromParent(child);
        assertNull(child.getParent());
        assertEquals(1, parent.getChildCount());
        assertSame(sibling, parent.getChildAt(0));
        // Detaching a view that has no parent, or passing null, must be a no-op rather than throw.
        helper.removeFromParent(child);
        helper.removeFromParent(null);
        assertNull(child.getParent());
    }
}
