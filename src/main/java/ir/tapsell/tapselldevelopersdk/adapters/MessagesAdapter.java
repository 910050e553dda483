/*
 * Feeds a list of NewMessageItem to a list view, one row per message. MessagesList serves both as
 * the context whose layout inflater draws each row and as the owner handed to every
 * MessageListItem.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.tapsell.tapselldevelopersdk.MessagesList;
import ir.tapsell.tapselldevelopersdk.developer.models.NewMessageItem;

import java.util.List;

/**
 * List adapter that builds a fresh MessageListItem for every message; no convertView recycling is
 * done.
 */
public class MessagesAdapter extends BaseAdapter {
	private List<NewMessageItem> messages;
	private MessagesList list;

	/**
	 * The list is kept by reference, so changes to it show once the view asks again for the count
	 * and rows.
	 */
	public MessagesAdapter(List<NewMessageItem> messages, MessagesList list) {
		this.messages = messages;
		this.list = list;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id shifts when items before it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageListItem item = new MessageListItem(list, messages.get(position), list);
		return item.getView((LayoutInflater) list.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}
}
