package ir.tapsell.tapselldevelopersdk.developer.showcaseview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * Configures a ShowcaseView for an activity; build adds it over the activity's whole window.
 */
public class ShowcaseViewBuilder implements NoProguard {

	private final Activity activity;
	private final ShowcaseView showcaseView;

	/**
	 * Each builder owns one ShowcaseView, created here. The setters act on it directly and may be
	 * called in any order before build.
	 */
	public ShowcaseViewBuilder(Activity activity) {
		this.activity = activity;
		this.showcaseView = new ShowcaseView(activity);
	}

	public ShowcaseViewBuilder setTarget(ViewTarget target) {
		showcaseView.setTarget(target);
		return this;
	}

	/**
	 * resId is a string resource and is resolved at once.
	 */
	public ShowcaseViewBuilder setContentText(int resId) {
		showcaseView.setContentText(activity.getString(resId));
		return this;
	}

	/**
	 * The listener receives clicks on the showcase's button.
	 */
	public ShowcaseViewBuilder setOnClickListener(View.OnClickListener listener) {
		showcaseView.setButtonClickListener(listener);
		return this;
	}

	/**
	 * The showcase goes on the decor view, so whoever shows it removes it from there.
	 */
	public ShowcaseView build() {
		((ViewGroup) activity.getWindow().getDecorView()).addView(showcaseView,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The view is returned so the caller can hide it or remove it later.
		return showcaseView;
	}
}
