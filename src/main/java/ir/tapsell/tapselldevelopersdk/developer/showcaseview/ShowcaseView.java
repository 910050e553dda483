package ir.tapsell.tapselldevelopersdk.developer.showcaseview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

/**
 * Tutorial overlay: dims the whole window except the target's highlight, shows a content text and
 * one button. Built and added to the window by ShowcaseViewBuilder.
 */
public class ShowcaseView extends RelativeLayout implements NoProguard {

	/**
	 * Alpha 0xB4 is 180 of 255, so the window behind shows through the dim.
	 */
	private static final int BACKGROUND_COLOR = 0xB4000000;
	private static final int SHOWCASE_COLOR = Color.WHITE;

	private ViewTarget target;
	private TextView contentText;
	private Button button;
	private Paint backgroundPaint;
	private Paint showcasePaint;
	private Path dimPath = new Path();
	private int[] location = new int[2];
	private float radius;

	/**
	 * The content text is centred vertically with 16dp side margins. The button sits bottom-right
	 * with 16dp on every side.
	 */
	ShowcaseView(Context context) {
		super(context);
		int margin = (int) ResourceHelper.dpToPx(getResources(), 16);
		// This is the radius of the circle highlight, used when the target does not fit its view.
		radius = ResourceHelper.dpToPx(getResources(), 48);

		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(BACKGROUND_COLOR);

		showcasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		showcasePaint.setColor(SHOWCASE_COLOR);
		showcasePaint.setStyle(Paint.Style.STROKE);
		showcasePaint.setStrokeWidth(ResourceHelper.dpToPx(getResources(), 3));

		contentText = new TextView(context);
		contentText.setId(ResourceHelper.getResourceId(context, "id", "showcase_sub_text"));
		contentText.setTextColor(Color.WHITE);
		contentText.setGravity(Gravity.CENTER);
		LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textParams.addRule(CENTER_VERTICAL);
		textParams.setMargins(margin, 0, margin, 0);
		addView(contentText, textParams);

		button = new Button(context);
		button.setId(ResourceHelper.getResourceId(context, "id", "showcase_button"));
		button.setText(android.R.string.ok);
		LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		buttonParams.addRule(ALIGN_PARENT_BOTTOM);
		buttonParams.addRule(ALIGN_PARENT_RIGHT);
		buttonParams.setMargins(margin, margin, margin, margin);
		addView(button, buttonParams);
	}

	/**
	 * A null target dims the whole view with no highlight.
	 */
	public void setTarget(ViewTarget target) {
		this.target = target;
		invalidate();
	}

	public void setContentText(String text) {
		contentText.setText(text);
	}

	public void setButtonText(String text) {
		button.setText(text);
	}

	/**
	 * This replaces the bottom-right placement. params must be this RelativeLayout's LayoutParams.
	 */
	public void setButtonPosition(LayoutParams params) {
		button.setLayoutParams(params);
	}

	void setButtonClickListener(OnClickListener listener) {
		button.setOnClickListener(listener);
	}

	/**
	 * Takes the dim, text and highlight colors from the style's sv_backgroundColor,
	 * sv_detailTextColor and sv_showcaseColor; a color the style leaves out keeps its current
	 * value.
	 */
	public void setStyle(int style) {
		// obtainStyledAttributes needs the attributes in ascending id order, the order aapt gives
		// these three names.
		int[] attrs = { ResourceHelper.getResourceId(getContext(), "attr", "sv_backgroundColor"),
				ResourceHelper.getResourceId(getContext(), "attr", "sv_detailTextColor"),
				ResourceHelper.getResourceId(getContext(), "attr", "sv_showcaseColor") };
		TypedArray styled = getContext().obtainStyledAttributes(style, attrs);
		backgroundPaint.setColor(styled.getColor(0, backgroundPaint.getColor()));
		contentText.setTextColor(styled.getColor(1, contentText.getCurrentTextColor()));
		showcasePaint.setColor(styled.getColor(2, showcasePaint.getColor()));
		// The TypedArray goes back to its pool, so it must not be read after this line.
		styled.recycle();
		invalidate();
	}

	public void hide() {
		// This only hides the overlay. It stays attached to the decor view.
		setVisibility(View.GONE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (target != null) {
			// The target reports window coordinates, so the highlight is moved by this view's own
			// place in the window.
			getLocationInWindow(location);
			Path highlight = target.getHighlight(radius);
			highlight.offset(-location[0], -location[1]);
			dimPath.reset();
			// With EVEN_ODD, the highlight inside the full rectangle is left unfilled, so the
			// target shows through the dim.
			dimPath.setFillType(Path.FillType.EVEN_ODD);
			dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
			dimPath.addPath(highlight);
			canvas.drawPath(dimPath, backgroundPaint);
			// The outline is drawn after the dim so that it stays on top of it.
			canvas.drawPath(highlight, showcasePaint);
		} else {
			canvas.drawColor(backgroundPaint.getColor());
		}
		// Children are drawn last, so the text and button sit above the dim.
		super.dispatchDraw(canvas);
	}

	/**
	 * Touches outside the button are swallowed so the window under the overlay cannot be used.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
