/*
 * Button that, whenever its text is set, strips the text to a plain string and applies the Yekan
 * font asset at 15 sp. setText stores the text through the parent, then fontAndReshape reads it
 * back and rewrites it through setPlainText. Because setPlainText goes straight to the parent's
 * setText, the override is not re-entered and no loop occurs.
 */
package ir.tapsell.tapselldevelopersdk.styledview;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannedString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class StyledButton extends Button implements NoProguard {

    public StyledButton(Context context) {
        super(context);
    }

    public StyledButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        fontAndReshape(this);
    }

    /**
     * Bypasses the styling override; fontAndReshape relies on this to replace the text without
     * calling back into setText.
     */
    public void setPlainText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

    /**
     * Accepts any Button, but only a StyledButton gets its text rewritten; other buttons receive
     * just the font and the size.
     */
    public static void fontAndReshape(Button btn) {
        String textOfButton;
        // Every branch ends in toString(), so any spans and their styling are dropped from the
        // stored text.
        if (btn.getText() instanceof SpannedString)
            textOfButton = ((SpannedString) btn.getText()).toString();
        else if (btn.getText() instanceof SpannableString) {
            textOfButton = ((SpannableString) btn.getText()).toString();
        } else {
            textOfButton = btn.getText().toString();
        }
        if (btn instanceof StyledButton) {
            ((StyledButton) btn).setPlainText(textOfButton, BufferType.NORMAL);
        }
        // The typeface is loaded from the app's assets on every call, and the size is fixed in
        // scaled pixels.
        btn.setTypeface(Typeface.createFromAsset(btn.getContext().getAssets(), "fonts/Yekan.ttf"));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
    }

}
