/*
 * Text view that, on every setText, forces a black text color and applies the Yekan font asset.
 * The static fontAndReshape accepts any TextView but rewrites the text as a plain string only for
 * a StyledButton. Text set on this class therefore keeps its spans.
 */
package ir.tapsell.tapselldevelopersdk.styledview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class StyledTextView extends TextView implements NoProguard {

    public StyledTextView(Context context) {
        super(context);
    }

    public StyledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The color is reapplied on each text change, replacing whatever color was set before.
        setTextColor(Color.BLACK);
        fontAndReshape(this);
    }

    /**
     * Goes straight to TextView's setText, skipping the color and font steps.
     */
    public void setPlainText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    public static void fontAndReshape(TextView textView) {
        String text;
        if (textView.getText() instanceof SpannedString)
            text = ((SpannedString) textView.getText()).toString();
        else if (textView.getText() instanceof SpannableString) {
            text = ((SpannableString) textView.getText()).toString();
        } else {
            text = textView.getText().toString();
        }
        if (textView instanceof StyledButton) {
            ((StyledButton) textView).setPlainText(text, BufferType.NORMAL);
        }
        // Unlike the button and edit-text versions, no text size is set here, so the size from the
        // layout or the defaults stays.
        textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/Yekan.ttf"));
    }

}
