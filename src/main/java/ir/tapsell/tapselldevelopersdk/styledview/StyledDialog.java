package ir.tapsell.tapselldevelopersdk.styledview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

/**
 * Dialog using the "StyledDialogStyle" style. When created with
 * <code>backToParent</code> set, pressing back dismisses the dialog and
 * forwards the back press to the parent activity.
 */
public class StyledDialog extends Dialog implements NoProguard {

    Context context;
    boolean parentActivityBackTocall = false;

    public StyledDialog(Context context) {
        super(context, ResourceHelper.getResourceId(context, "style", "StyledDialogStyle"));
    }

    /**
     * The context is stored only here, so a dialog made with the one-argument constructor never
     * forwards back presses.
     */
    public StyledDialog(Context context, boolean backToParent) {
        this(context);
        parentActivityBackTocall = backToParent;
        this.context = context;
    }

    @Override
    public void onBackPressed() {
        if (parentActivityBackTocall) {
            this.dismiss();
            ((Activity) context).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}
