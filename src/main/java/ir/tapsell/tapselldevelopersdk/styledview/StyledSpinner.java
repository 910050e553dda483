package ir.tapsell.tapselldevelopersdk.styledview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class StyledSpinner extends Spinner implements NoProguard {

    private boolean isDropDownMenuShown;

    public StyledSpinner(Context context) {
        super(context);
    }

    public StyledSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyledSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        // The flag only records that a click opened the menu. The spinner never clears it, so the
        // caller must reset it with setDropdownShown(false).
        isDropDownMenuShown = true;
        return super.performClick();
    }

    /**
     * Check if drop down menu of the spinner is shown or hidden
     *
     * @return true if it is shown, or false if it is hidden
     */
    public boolean isDropdownShown() {
        return isDropDownMenuShown;
    }

    /**
     * Sets whether the drop down menu of the spinner is shown
     *
     * @param isDropdownShown the isDropdownShown to set
     */
    public void setDropdownShown(boolean isDropdownShown) {
        this.isDropDownMenuShown = isDropdownShown;
    }
}
