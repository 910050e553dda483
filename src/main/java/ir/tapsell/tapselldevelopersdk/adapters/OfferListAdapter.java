/*
 * Turns FirstPage's suggestions into rows of icon, title and award coins, each inflated with the
 * page's layout inflater. It keeps the view made for position 0 so callers can reach that row
 * through getFirstItemView.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;

import java.util.List;

/**
 * List adapter that builds a fresh AvailableItemView for every suggestion row; no convertView
 * recycling is done.
 */
public class OfferListAdapter extends BaseAdapter {
	private List<SuggestedCallToActionsItem> suggestions;
	private FirstPage page;
	/**
	 * Null until row 0 is first built. Since every call makes a new view, each rebuild of row 0
	 * replaces it with the newest one.
	 */
	private View firstItemView;

	/**
	 * Returns null if the list has not yet asked for row 0, for example when there are no
	 * suggestions.
	 */
	public View getFirstItemView() {
		return firstItemView;
	}

	public OfferListAdapter(List<SuggestedCallToActionsItem> suggestions, FirstPage page) {
		this.suggestions = suggestions;
		this.page = page;
	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public Object getItem(int position) {
		return suggestions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, not suggestion ids; they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SuggestedCallToActionsItem item = suggestions.get(position);
		// The award is passed as text.
		AvailableItemView itemView = new AvailableItemView(item, item.getIconUrl(), item.getTitle(), item.getAwardCoin() + "", page);
		View view = itemView.createView((LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// Only position 0 is stored; other rows are returned without being kept.
		if (position == 0) {
			firstItemView = view;
		}
		return view;
	}
}
