package ir.tapsell.tapselldevelopersdk.developer.showcaseview;

import android.graphics.Path;
import android.view.View;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * A view for the showcase to highlight, either by its own bounds or by a circle around its centre.
 */
public class ViewTarget implements NoProguard {

	private final View view;
	private final boolean fitView;

	/**
	 * With fitView true the highlight is the view's rectangle; otherwise it is a circle of the
	 * showcase's radius around the view's centre.
	 */
	public ViewTarget(View view, boolean fitView) {
		this.view = view;
		this.fitView = fitView;
	}

	/**
	 * The highlight outline in window coordinates, read again on every draw so it follows the view.
	 */
	Path getHighlight(float radius) {
		// Coordinates are read again on every call. A view that is not yet laid out has size 0,
		// which gives an empty rectangle or a circle at its top-left corner.
		int[] location = new int[2];
		view.getLocationInWindow(location);
		Path path = new Path();
		if (fitView) {
			path.addRect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight(),
					Path.Direction.CW);
		} else {
			// A 100x40 view at (20, 300) gives a circle centred at (70, 320).
			path.addCircle(location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f, radius, Path.Direction.CW);
		}
		return path;
	}
}
