/*
 * Draws a circular progress gauge: a grey full ring, then a blue arc that starts at the top and
 * sweeps progress/100 of a turn clockwise, with the value and a percent sign centred inside. The
 * setters store a stroke width or the value and call invalidate, so the next onDraw repaints from
 * the fields. onMeasure asks for 100dp on each axis unless the parent's measure spec decides
 * otherwise.
 */
package ir.tapsell.tapselldevelopersdk.styledview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import ir.tapsell.tapselldevelopersdk.NoProguard;

/**
 * A ring whose finished arc, drawn clockwise from the top, shows progress out of 100, with the
 * percentage written in the middle.
 */
public class DonutProgress extends View implements NoProguard {

    private static final int MAX = 100;
    private static final int FINISHED_COLOR = Color.rgb(66, 145, 241);
    private static final int UNFINISHED_COLOR = Color.rgb(204, 204, 204);

    private Paint finishedPaint;
    private Paint unfinishedPaint;
    private Paint textPaint;
    private RectF ringRect = new RectF();

    private float finishedStrokeWidth;
    private float unfinishedStrokeWidth;
    private int progress = 0;
    private final int minSize;

    public DonutProgress(Context context) {
        this(context, null);
    }

    public DonutProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DonutProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Size asked for on each axis when the parent leaves the choice open, converted from 100dp
        // to pixels once at construction.
        minSize = (int) Utils.dp2px(getResources(), 100);
        finishedStrokeWidth = Utils.dp2px(getResources(), 10);
        unfinishedStrokeWidth = Utils.dp2px(getResources(), 10);

        finishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        finishedPaint.setColor(FINISHED_COLOR);
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setStrokeWidth(finishedStrokeWidth);

        unfinishedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unfinishedPaint.setColor(UNFINISHED_COLOR);
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(FINISHED_COLOR);
        textPaint.setTextSize(Utils.sp2px(getResources(), 18));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setFinishedStrokeWidth(float finishedStrokeWidth) {
        this.finishedStrokeWidth = finishedStrokeWidth;
        finishedPaint.setStrokeWidth(finishedStrokeWidth);
        invalidate();
    }

    public void setUnfinishedStrokeWidth(float unfinishedStrokeWidth) {
        this.unfinishedStrokeWidth = unfinishedStrokeWidth;
        unfinishedPaint.setStrokeWidth(unfinishedStrokeWidth);
        invalidate();
    }

    /**
     * The value is stored as given; onDraw maps 100 to a full turn.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize gives minSize under UNSPECIFIED, the spec size under EXACTLY and the smaller
        // of the two under AT_MOST, so wrap_content yields 100dp unless the parent has less room.
        setMeasuredDimension(resolveSize(minSize, widthMeasureSpec), resolveSize(minSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Strokes are centred on the ring, so it is inset by half the wider stroke to stay inside
        // the view.
        float inset = Math.max(finishedStrokeWidth, unfinishedStrokeWidth) / 2;
        ringRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The grey full circle is drawn first so the finished arc paints over it.
        canvas.drawArc(ringRect, 0, 360, false, unfinishedPaint);
        // Angle 0 is at three o'clock and angles grow clockwise, so -90 starts at the top;
        // progress 25 gives 25 * 360 / 100 = 90 degrees, ending at three o'clock. The float 360f
        // keeps the division from truncating: progress 1 gives 3.6 degrees, not 3.
        canvas.drawArc(ringRect, -90, progress * 360f / MAX, false, finishedPaint);
        // ascent is negative and descent positive, so subtracting their sum and halving puts the
        // text's vertical middle at the view's centre; e.g. height 300, ascent -17, descent 4
        // gives (300 + 13) / 2 = 156.5.
        float textY = (getHeight() - (textPaint.descent() + textPaint.ascent())) / 2;
        canvas.drawText(progress + "%", getWidth() / 2f, textY, textPaint);
    }
}
