/*
 * Keeps picture-in-picture bounds for a configured navigation app and launches that app pinned
 * inside them. The bounds live in one static Rect that getBounds fills once from the
 * spd.custom.pip.bounds system property. hasBounds and isPipMode read that Rect, while
 * startNaviApp overwrites it in place and writes it back to the property before starting the app.
 * The app's package name is read from the SETTING_NAVI_APP entry in Settings.System on each call.
 */
package android.util;

import android.app.ActivityOptions;
import android.app.WindowConfiguration;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemProperties;
import android.provider.Settings;

public class PipBoundsUtils {
    private static final String TAG = "PipBoundsUtils";
    public static final String ACTION_PIP_SHOW_HIDE = "spd.intent.action.PIP_SHOW_HIDE";
    public static final String KEY_LAUNCH_SYSTEM = "system";
    public static final String EXTRA_LAUNCH_FROM = "spd_launch_from";
    public static final String EXTRA_ENABLE = "enable";

    /**
     * Shared cache: created on the first getBounds call and never set back to null, so later
     * property changes by another process are not seen here; startNaviApp changes it in place.
     */
    private static Rect sPipBounds;

    public static Rect getBounds() {
        if (sPipBounds == null) {
            sPipBounds = new Rect();
            final String bounds = SystemProperties.get("spd.custom.pip.bounds", null);
            if (bounds != null && bounds.length() > 0) {
                // Expects left_top_right_bottom, e.g. 0_0_800_480 gives an 800x480 rect; any other
                // part count leaves the rect empty.
                final String[] rect = bounds.split("_");
                if (rect.length == 4) {
                    int left = Integer.parseInt(rect[0]);
                    int top = Integer.parseInt(rect[1]);
                    int right = Integer.parseInt(rect[2]);
                    int bottom = Integer.parseInt(rect[3]);
                    sPipBounds.set(left, top, right, bottom);
                }
            }
            Log.d(TAG, "getBounds:" + bounds + ",sPipBounds:" + sPipBounds);
        }
        return sPipBounds;
    }

    public static boolean hasBounds() {
        // An unset or badly shaped property leaves width and height at zero, which Rect.isEmpty
        // reports as empty, so this returns false.
        return !getBounds().isEmpty();
    }

    public static boolean isPipMode(Context context, Rect rect) {
        // Only counts when the caller's own package is the configured navigation app.
        if (rect != null && hasBounds() && isNaviApp(context, context.getPackageName())) {
            Log.d(TAG, "isPipMode:" + sPipBounds + ",rect:" + rect);
            // Only the size is compared: with bounds 0_0_800_480, a rect from (100,50) to
            // (900,530) also matches.
            return sPipBounds.width() == rect.width() && sPipBounds.height() == rect.height();
        }

        return false;
    }

    public static boolean isNaviApp(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "isNaviApp context is null!" + packageName);
            return false;
        }
        String naviApp = Settings.System.getString(context.getContentResolver(), "SETTING_NAVI_APP");
        // The setting is trimmed but packageName is not, so surrounding spaces in the argument
        // make the match fail.
        if (naviApp == null || !naviApp.trim().equals(packageName)) {
            Log.e(TAG, "isNaviApp:" + naviApp + ",packageName:" + packageName);
            return false;
        }

        return true;
    }

    public static boolean startNaviApp(Context context, Rect rect) {
        if (context == null) {
            Log.e(TAG, "startNaviApp context is null!");
            return false;
        }
        String naviApp = Settings.System.getString(context.getContentResolver(), "SETTING_NAVI_APP");
        if (naviApp == null) {
            Log.e(TAG, "startNaviApp naviApp is null!");
            return false;
        }

        if (rect != null) {
            // Updating the cached rect first lets the launch below use the new bounds; the
            // property keeps the underscore format that getBounds parses.
            getBounds().set(rect);

            SystemProperties.set("spd.custom.pip.bounds",
                    rect.left + "_" + rect.top + "_" + rect.right + "_" + rect.bottom);
        }
        // When the package has no launch intent this is null, setFlags throws, and the catch turns
        // that into a false return.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(naviApp.trim());
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            ActivityOptions options = ActivityOptions.makeBasic();
            options.setLaunchBounds(getBounds());
            options.setLaunchWindowingMode(WindowConfiguration.WINDOWING_MODE_PINNED);
            Log.d(TAG, "startNaviApp:" + options + ",intent:" + intent);
            context.startActivity(intent, options.toBundle());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "startNaviApp failed!" + naviApp, e);
        }

        return false;
    }

    /**
     * True only for the exact string system; null gives false.
     */
    public static boolean launchFromSystem(String from) {
        return KEY_LAUNCH_SYSTEM.equals(from);
    }
}
