/*
 * Builds one row of a message list. The row shows a "sent from" label followed by the sender, and
 * tapping it opens a one-button dialog titled with the messages string that shows the message body
 * until OK dismisses it. context is used only for resource id lookups, while list supplies the
 * strings and owns the dialog.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.MessagesList;
import ir.tapsell.tapselldevelopersdk.developer.models.NewMessageItem;
import ir.tapsell.tapselldevelopersdk.styledview.StyledDialog;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

public class MessageListItem {
	Context context;
	NewMessageItem message;
	MessagesList list;

	public MessageListItem(Context context, NewMessageItem message, MessagesList list) {
		this.context = context;
		this.message = message;
		this.list = list;
	}

	public View getView(LayoutInflater mInflater) {
		// Inflated without a parent; the caller attaches the returned view.
		View view = mInflater.inflate(ResourceHelper.getResourceId(context, "layout", "messagelistitemlayout"), null);
		TextView messagetitle = ((TextView) view.findViewById(ResourceHelper.getResourceId(context, "id", "messagetitle")));
		messagetitle.setText(list.getResources().getString(ResourceHelper.getResourceId(context, "string", "sent_from")) + " " + message.getSentFrom());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap, so repeated taps each show the current
				// message body.
				final StyledDialog dialog = new StyledDialog(list);
				dialog.setContentView(ResourceHelper.getResourceId(context, "layout", "styleddialogwithonebutton"));
				((TextView) dialog.findViewById(ResourceHelper.getResourceId(context, "id", "txt_title"))).setText(list.getResources().getString(ResourceHelper.getResourceId(context, "string", "messages")));
				TextView txt_des = ((TextView) dialog.findViewById(ResourceHelper.getResourceId(context, "id", "txt_reader_description")));
				txt_des.setText(message.getMessageBody());
				// The single button only dismisses; reading a message changes no state here.
				dialog.findViewById(ResourceHelper.getResourceId(context, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				((Button) dialog.findViewById(ResourceHelper.getResourceId(context, "id", "btn_cancel"))).setText(list.getResources().getString(ResourceHelper.getResourceId(context, "string", "ok")));
				dialog.show();

			}
		});
		return view;
	}

}
