/*
 * Image view that is always square: ImageView measures normally, then the measured width is reused
 * as the height.
 */
package ir.tapsell.tapselldevelopersdk.styledview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class SquareImageView extends ImageView implements NoProguard {

    public SquareImageView(Context context) {
        super(context);
    }
    
    public SquareImageView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }
    
    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The parent's measure must run first so that getMeasuredWidth() is current for this pass;
    	// the parent's height is then replaced.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width); //Snap to width
    }
}
