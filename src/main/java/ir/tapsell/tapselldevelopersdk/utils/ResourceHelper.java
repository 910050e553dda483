package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * The SDK ships without its own R class, so every resource is found by name in the host app's
 * package.
 */
public class ResourceHelper {

    /**
     * Returns 0 when the app has no resource of that type and name.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static float dpToPx(Resources resources, float dp) {
        // For example, 4 dp at a density of 2.0 gives 8 px; callers cast to int and drop any
        // fraction.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
