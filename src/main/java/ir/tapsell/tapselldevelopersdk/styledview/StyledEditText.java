/*
 * Edit text that, on every setText, forces a black text color and applies the Yekan font asset at
 * 15 sp. Its static fontAndReshape accepts any TextView but replaces the text with a plain string
 * only when the view is a StyledButton. For this class the text passed to setText is therefore
 * kept with its spans, and only the color, font and size change.
 */
package ir.tapsell.tapselldevelopersdk.styledview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class StyledEditText extends EditText implements NoProguard {

    public StyledEditText(Context context) {
        super(context);
    }

    public StyledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The color is reapplied on each text change, overriding any color set in XML or earlier
        // in code.
        setTextColor(Color.BLACK);
        fontAndReshape(this);
    }

    /**
     * Goes straight to EditText's setText, skipping the color and font steps.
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
        // Only StyledButton instances get their text replaced; its setPlainText bypasses the
        // overridden setText, so this step cannot recurse.
        if (textView instanceof StyledButton) {
            ((StyledButton) textView).setPlainText(text, BufferType.NORMAL);
        }
        textView.setTypeface(Typeface.createFromAsset(textView.getContext().getAssets(), "fonts/Yekan.ttf"));
        // The size is in scaled pixels, so it follows the user's font-scale setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

}
