package ir.tapsell.tapselldevelopersdk.styledview;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class Utils implements NoProguard {
    /**
     * Convert dp to pixels according to the resources of <code>r</code>
     *
     * @param r  resources
     * @param dp the dp to be converted to to px
     * @return the value in pixels
     */
    public static float dp2px(Resources r, float dp) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Adding 0.5 lets a later int cast round to nearest, e.g. 10dp at density 1.5 gives 15.5,
        // which becomes 15 when cast. The float result carries that +0.5.
        float px = dp * metrics.density + 0.5f;
        return px;
    }

    /**
     * Convert sp to pixels according to the resource of <code>r</code>
     *
     * @param r  resources
     * @param sp the sp to be converted to px
     * @return the value in pixels
     */
    public static float sp2px(Resources r, float sp) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        // No rounding offset is added here, unlike dp2px.
        float px = sp * metrics.scaledDensity;
        return px;
    }
}
