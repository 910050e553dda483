/*
 * Central helper for the SDK's visual styling. It sets up the Universal Image Loader, applies the
 * Yekan font to title and award text, and loads images into views with placeholder drawables.
 * getInstance builds a shared instance through the Context constructor, which is the only path
 * here that initializes the global ImageLoader; the show methods call ImageLoader.getInstance()
 * and need that initialization to have happened first. Drawable ids are looked up by name against
 * UnityPlayer.currentActivity rather than a passed context, so an activity must be current when
 * those methods run.
 */
package ir.tapsell.tapselldevelopersdk.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

public class UiProvider implements NoProguard {

    private static final String TITLE_FONT = "fonts/Yekan.ttf";
    private static final float TITLE_TEXT_SIZE = 15;

    private static final String AWARD_FONT = "fonts/Yekan.ttf";
    private static final float AWARD_TEXT_SIZE = 10;

    /**
     * Shared instance, created lazily by getInstance; the no-argument constructor does not assign
     * it.
     */
    private static UiProvider _instance;
    private UiConfig uiConfig;

    /**
     * Constructor. You can have UiProvider via this.
     *
     * @param context
     *            your context.
     */
    public UiProvider(Context context) {
        // The options from getDefaultDisplayOptions become the loader's global defaults. Because
        // ImageLoader is a process-wide singleton, this configures it for every caller.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(getDefaultDisplayOptions().build()).build();
        ImageLoader.getInstance().init(config);
        setUiConfig(new UiConfig());
    }

    /**
     * Gives a default config but leaves ImageLoader uninitialized, so the show methods depend on
     * the Context constructor having run earlier.
     */
    public UiProvider(){
        uiConfig = new UiConfig();
    }

    /**
     * Returns a new builder on each call, so callers can add placeholders without changing shared
     * state. Images are cached in memory and on disk, and they fade in over 300 ms only when
     * loaded from the network, not from the disk or memory cache.
     */
    public static DisplayImageOptions.Builder getDefaultDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(300, true, false, false));
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore their argument.
     */
    public static UiProvider getInstance(Context context) {
        if (_instance == null) {
            _instance = new UiProvider(context);
        }
        return _instance;
    }

    private void setUiConfig(UiConfig uiConfig) {
        this.uiConfig = uiConfig;
    }

    /**
     * Returns the main icon resource id for the current theme.
     *
     * @return the drawable resource id of the main icon
     */
    public int getMainIconResId() {
        // The light theme, the dark theme and any unknown value all resolve to the same
        // logo_offerwall drawable, so the chosen theme does not change the icon.
        switch (uiConfig.getTheme()) {
            case UiConfig.LIGHT_THEME:
                return ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "logo_offerwall");
            case UiConfig.DARK_THEME:
                return ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "logo_offerwall");
        }
        return ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "logo_offerwall");
    }

    public void setAwardTextStyle(TextView view) {
        Typeface myTypeFace = Typeface.createFromAsset(view.getContext().getAssets(), AWARD_FONT);
        view.setTypeface(myTypeFace);
        // setTextSize(float) uses scaled pixels, so award text is 10 sp and title text 15 sp.
        view.setTextSize(AWARD_TEXT_SIZE);
    }

    public void setTitleTextStyle(TextView view) {
        Typeface myTypeFace = Typeface.createFromAsset(view.getContext().getAssets(), TITLE_FONT);
        view.setTypeface(myTypeFace);
        view.setTextSize(TITLE_TEXT_SIZE);
    }

    public void showLogo(String uri, ImageView view) {
        // A null view is ignored. The main icon is shown while loading, for an empty URI and after
        // a failed load.
        if (view != null) {
            DisplayImageOptions options = getDefaultDisplayOptions()
                    .showImageForEmptyUri(getMainIconResId())
                    .showImageOnFail(getMainIconResId())
                    .showImageOnLoading(getMainIconResId())
                    .build();
            ImageLoader.getInstance()
                    .displayImage(uri, view, options);
        }
    }

    public void showDrawable(int drawableId, ImageView view) {
        if (view != null) {
            DisplayImageOptions options = getDefaultDisplayOptions()
                    .showImageForEmptyUri(ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "galaxy"))
                    .showImageOnFail(ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "galaxy"))
                    .showImageOnLoading(ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "galaxy"))
                    .build();
            ImageLoader.getInstance()
                    .displayImage("drawable://" + drawableId, view, options);
        }
    }

    public void showBeautifulLogo(String uri, ImageView view) {
        // A null view is ignored. This works like showLogo but uses the galaxy drawable for the
        // loading, empty and failure placeholders.
        if (view != null) {
            DisplayImageOptions options = getDefaultDisplayOptions()
                    .showImageForEmptyUri(ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "galaxy"))
                    .showImageOnFail(ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "galaxy"))
                    .showImageOnLoading(ResourceHelper.getResourceId(UnityPlayer.currentActivity, "drawable", "galaxy"))
                    .build();
            ImageLoader.getInstance()
                    .displayImage(uri, view, options);
        }
    }
}
