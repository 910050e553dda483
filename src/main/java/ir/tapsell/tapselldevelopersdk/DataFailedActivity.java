/*
 * Defines a base activity whose subclasses can show a styled dialog saying that data could not be
 * fetched. The dialog's layout, texts and both buttons are looked up by name through
 * ResourceHelper, so the host app must supply those resources. Cancel closes the dialog and, when
 * requested, the activity too, while the other button opens the wireless settings screen.
 */
package ir.tapsell.tapselldevelopersdk;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.styledview.StyledDialog;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

public class DataFailedActivity extends FragmentActivity {
	/**
	 * Pass true when the activity has nothing useful to show without the data, so that cancelling
	 * also finishes it; false leaves the activity open after the dialog closes.
	 */
	public void showDataFailedDialog(final boolean finishActivity) {
		final StyledDialog dialog = new StyledDialog(this);
		dialog.setContentView(ResourceHelper.getResourceId(this, "layout", "styled_dialog"));

		((TextView) dialog.findViewById(ResourceHelper.getResourceId(this, "id", "txt_title"))).setText(getResources()
				.getString(ResourceHelper.getResourceId(this, "string", "get_data_failed_title")));

		((TextView) dialog.findViewById(ResourceHelper.getResourceId(this, "id", "txt_reader_description"))).setText(getResources()
				.getString(ResourceHelper.getResourceId(this, "string", "get_data_failed_body")));

		dialog.findViewById(ResourceHelper.getResourceId(this, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (finishActivity) {
					dialog.dismiss();
					finish();
				} else {
					dialog.dismiss();
				}
			}
		});

		((Button) dialog.findViewById(ResourceHelper.getResourceId(this, "id", "btn_cancel"))).setText(getResources().getString(ResourceHelper.getResourceId(this, "string", "cancel")));

		dialog.findViewById(ResourceHelper.getResourceId(this, "id", "btn_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The activity is not finished on this path, whatever finishActivity was, so it is
				// still there when the user returns from settings.
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
				dialog.dismiss();
			}
		});

		((Button) dialog.findViewById(ResourceHelper.getResourceId(this, "id", "btn_ok"))).setText(getResources().getString(ResourceHelper.getResourceId(this, "string", "check_internet")));

		dialog.show();
	}
}
