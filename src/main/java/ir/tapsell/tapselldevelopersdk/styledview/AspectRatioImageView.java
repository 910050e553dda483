/*
 * Image view that measures itself to the full width its parent offers and to a height that keeps
 * the drawable's intrinsic aspect ratio. When no drawable is set, it falls back to ImageView's
 * standard measuring.
 */
package ir.tapsell.tapselldevelopersdk.styledview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class AspectRatioImageView extends ImageView implements NoProguard {

    public AspectRatioImageView(Context context) {
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height scales with the drawable's ratio: width 600 with a 400x200 drawable gives
            // 600*200/400 = 300.
            int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } catch (NullPointerException e) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            e.printStackTrace();
        }
    }
}
