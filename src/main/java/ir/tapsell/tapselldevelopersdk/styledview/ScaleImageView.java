/*
 * Image view that fills whichever dimension its parent offers and derives the other from the
 * drawable's intrinsic aspect ratio. With no drawable it measures to zero. Only the sizes of the
 * measure specs are read, not their modes, so a size of zero is what marks a dimension as free to
 * be derived.
 */
package ir.tapsell.tapselldevelopersdk.styledview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class ScaleImageView extends ImageView implements NoProguard {


    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            final Drawable drawable = getDrawable();
            if (drawable == null) {
                setMeasuredDimension(0, 0);
            } else {

                final int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
                final int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
                // With both sizes zero there is nothing to scale from, so the view stays 0x0.
                if (measureHeight == 0 && measureWidth == 0) {
                    setMeasuredDimension(measureWidth, measureHeight);
                } else if (measureHeight == 0) {
                    final int width = measureWidth;
                    // Width is fixed and height follows the ratio: width 300 with a 200x100
                    // drawable gives 300*100/200 = 150.
                    final int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
                    setMeasuredDimension(width, height);
                } else if (measureWidth == 0) {
                    final int height = measureHeight;
                    // Height is fixed and width follows the ratio: height 150 with a 200x100
                    // drawable gives 150*200/100 = 300.
                    final int width = height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
                    setMeasuredDimension(width, height);
                } else {
                    // When both sizes are non-zero, the offered box is used as is and the
                    // drawable's aspect ratio is not kept.
                    setMeasuredDimension(measureWidth, measureHeight);
                }
            }
        } catch (Exception e) {
            // Any exception while measuring falls back to ImageView's default measuring.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

    }
}
