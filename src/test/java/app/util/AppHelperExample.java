/*
 * Prints a device and site-configuration report from inside a Robolectric sandbox, with the APK
 * path and entry name passed as -D system properties. The app context comes first, then the
 * optional APK path is written into its sourceDir, and only then are the AppHelper singleton and
 * loadSiteConfig called. This is the same order the test's load helper uses.
 */
package app.util;

import android.content.Context;

import com.android.flutter.FlutterApp;

import app.meta.lib.common.model.SiteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The caller's part, run in the host: mvn -B test -Dtest=AppHelperExample -Dapk=PATH -Dentry=NAME */
@RunWith(RobolectricTestRunner.class)
public class AppHelperExample {

    @Test
    public void run() {
        // This works only because Robolectric runs FlutterApp.onCreate before the test, which
        // fills the static instance.
        Context context = FlutterApp.getInstance().getContext();
        // Without -Dapk, sourceDir keeps the sandbox's own value and the helper reads entries from
        // there.
        if (System.getProperty("apk") != null) {
            // the installer's part: the app runs from this APK
            context.getApplicationInfo().sourceDir = System.getProperty("apk");
        }
        AppHelper helper = AppHelper.getInstance();
        System.out.println("build: " + helper.getAppId() + " " + helper.getVersionCode() + " debug=" + helper.isDebug());
        System.out.println("screen: " + helper.getScreenWidth() + "x" + helper.getScreenHeight() + "px, "
                + helper.getScreenWidthDp() + "dp wide, status bar " + helper.getStatusBarHeight(context) + "px");
        // If -Dentry is omitted this passes null. The fallback tests show an unreadable entry
        // still returns a config, with empty strings for site and soft ids and null for the rest.
        SiteConfig config = helper.loadSiteConfig(System.getProperty("entry"));
        System.out.println("site config: site_id=" + config.getSiteId() + " soft_id=" + config.getSoftId()
                + " user_id=" + config.getUserId() + " node_url=" + config.getNodeUrl());
    }
}
