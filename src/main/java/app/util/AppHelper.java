/*
 * Gathers app-wide helpers behind one lazily created instance: unit conversion and screen metrics
 * read from the FlutterApp context, lenient parsing that returns 0 or an empty string instead of
 * throwing, and a site config read once from a JSON entry inside the installed APK. loadSiteConfig
 * reads the entry through readStream, fills each field through getJsonString, and caches the
 * result in siteConfig, which getSiteConfig then returns. getSiteConfig returns null until
 * loadSiteConfig has run once.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import com.android.flutter.FlutterApp;

import app.meta.BuildConfig;
import app.meta.lib.common.model.SiteConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppHelper {

    private static volatile AppHelper instance = null;

    public static AppHelper getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from building two instances, and the volatile field makes the
        // finished object visible to other threads.
        if (instance == null) {  
            synchronized (AppHelper.class) {
                if (instance == null) {
                    instance = new AppHelper();
                }
            }
        }
        return instance;
    }

    private String readStream(InputStream is) {
        String content = "";
        try {
            // load content
            InputStreamReader in = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(in);
            StringBuffer strBuffer = new StringBuffer();
            String line = "";
            // Each line gets a "\n" added, so the result always ends in a newline and CRLF line
            // ends become LF.
            while ((line = bufferedReader.readLine()) != null) {
                strBuffer.append(line + "\n");
            }

            // read success
            content = strBuffer.toString();
            is.close();
            bufferedReader.close();

        } catch (Throwable e) {
            e.printStackTrace();
            // Any read failure yields an empty string, which loadSiteConfig treats as a missing
            // config.
            content = "";
        }
        return content;
    }

    public int dpToPx(float dpValue) {
        Context context = FlutterApp.getInstance().getContext();
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10dp at density 2.75
        // gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public Spanned htmlToSpanned(String htmlString) {
        if (TextUtils.isEmpty(htmlString)) {
            // Null and empty input both give an empty span rather than null.
            return new SpannableString("");
        }
        try {
            return Html.fromHtml(htmlString);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // If parsing fails, the raw markup is shown as plain text.
            return new SpannableString(htmlString);
        }
    }

    private SiteConfig siteConfig;
    public SiteConfig getSiteConfig() {
        return siteConfig;
    }

    public SiteConfig loadSiteConfig(String siteConfigPath) {
        // Once set, the cached config is returned and the siteConfigPath argument is ignored.
        if (siteConfig != null) return siteConfig;

        // read the config entry from the installed APK
        ZipFile appFile = null;
        String content = "";
        String apkFile = FlutterApp.getInstance().getContext().getApplicationInfo().sourceDir;
        try {
            appFile = new ZipFile(apkFile);
            ZipEntry zipEntry = appFile.getEntry(siteConfigPath);
            // If the path has no entry, getEntry returns null and getInputStream throws; the catch
            // below leaves content empty.
            content = readStream(appFile.getInputStream(zipEntry));
        } catch (Exception e) {
            // a missing or unreadable entry falls back to an empty config below
        } finally {
            if (appFile != null) {
                try {
                    appFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // parse the json string into the site config
            if (!TextUtils.isEmpty(content)) {
                try {
                    // The config is created before parsing; malformed JSON drops it, so the
                    // fallback below runs.
                    siteConfig = new SiteConfig();
                    JSONObject jSiteConfig = new JSONObject(content);
                    // Missing keys become empty strings because getJsonString swallows the lookup
                    // failure.
                    siteConfig.setSiteId(getJsonString(jSiteConfig, "site_id"));
                    siteConfig.setSoftId(getJsonString(jSiteConfig, "soft_id"));
                    siteConfig.setUserId(getJsonString(jSiteConfig, "user_id"));
                    siteConfig.setNodeUrl(getJsonString(jSiteConfig, "node_url"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    siteConfig = null;
                }
            }
            // Reached for an empty file, a missing entry or malformed JSON, so callers get a
            // config with an empty site id and soft id instead of null.
            if (siteConfig == null) {
                siteConfig = new SiteConfig();
                siteConfig.setSiteId("");
                siteConfig.setSoftId("");
            }
        }
        return siteConfig;
    }

    public int getScreenHeight() {
        return FlutterApp.getInstance().getResources().getDisplayMetrics().heightPixels;
    }

    public Activity getActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity)context;
        } else {
            // Unwraps nested theme wrappers recursively until it reaches an Activity; an
            // application context or another wrapper type gives null.
            return context instanceof ContextThemeWrapper ? getActivity(((ContextThemeWrapper)context).getBaseContext()) : null;
        }
    }

    public int getScreenWidth() {
        return FlutterApp.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public float getScreenWidthDp() {
        return pxToDp(getScreenWidth());
    }

    public int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            int resourceId = context.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
            // getIdentifier returns 0 when the resource is absent, which leaves the height at 0.
            if (resourceId > 0) {
                statusBarHeight = context.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only a thrown exception uses the 25dp estimate, not a missing resource.
            statusBarHeight = dpToPx(25.0f);
        }
        return statusBarHeight;
    }

    public String getJsonString(JSONObject jObject, String iKey) {
        try {
            // Throws on a missing or null key, which is caught below and returns "".
            return jObject != null ? jObject.getString(iKey) : "";
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }

    public double parseDouble(String doubleStr) {
        double result = 0;
        try {
            // A null or non-numeric string throws here and leaves the result at 0.
            result = Double.parseDouble(doubleStr);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    public int parseInt(String intStr) {
        int result = 0;
        // Empty or null input returns 0 before parsing; "12a" or an out-of-range value also ends
        // at 0 through the catch.
        if (TextUtils.isEmpty(intStr)) {
            return result;
        }
        try {
            result = Integer.valueOf(intStr);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    public String intToString(int intVal) {
        String result = "0";
        try {
            result = String.valueOf(intVal);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return result;
    }

    public int pxToDp(float pxValue) {
        Context context = FlutterApp.getInstance().getContext();
        final float scale = context.getResources().getDisplayMetrics().density;
        // A density of 0 or less is treated as 1 to avoid dividing by zero; e.g. 1080px at density
        // 2.75 gives 392.7 + 0.5, truncated to 393.
        return (int) (pxValue / (scale <=0 ? 1 : scale) + 0.5f);
    }

    public String getAppId() {
        return BuildConfig.APPLICATION_ID;
    }

    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    public void removeFromParent(ViewGroup view) {
        try {
            if ((view != null) && (view.getParent() != null)) {
                // Only a ViewGroup parent can remove the child; any other parent leaves the view
                // attached.
                if (view.getParent() instanceof ViewGroup) {
                    ViewGroup vGroup = (ViewGroup)view.getParent();
                    vGroup.removeView(view);
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
