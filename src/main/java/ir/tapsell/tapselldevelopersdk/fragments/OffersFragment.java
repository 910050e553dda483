package ir.tapsell.tapselldevelopersdk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.adapters.OfferListAdapter;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * First tab of FirstPage: the suggestions of the page's current response, or the noItem text when
 * there are none.
 */
public class OffersFragment extends Fragment {
	private OfferListAdapter itemAdapter;

	/**
	 * This is null until onCreateView has run.
	 */
	public OfferListAdapter getItemAdapter() {
		return itemAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires FirstPage as the host. Any other activity throws ClassCastException
		// here.
		FirstPage page = (FirstPage) getActivity();
		View view = inflater.inflate(ResourceHelper.getResourceId(page, "layout", "firstpagefragment"), container, false);
		ListView listView = (ListView) view.findViewById(ResourceHelper.getResourceId(page, "id", "list"));
		TextView noItem = (TextView) view.findViewById(ResourceHelper.getResourceId(page, "id", "noitem"));
		// The pager builds its first fragments before the first load has finished, so a missing
		// response shows as an empty list.
		List<SuggestedCallToActionsItem> suggestions = page.getSuggestions() == null ? new ArrayList<SuggestedCallToActionsItem>()
				: page.getSuggestions().getSuggestions();
		// The adapter holds the response's list itself, not a copy. It is kept so that
		// getItemAdapter can return it.
		itemAdapter = new OfferListAdapter(suggestions, page);
		listView.setAdapter(itemAdapter);
		// Exactly one of noItem and the list is visible: noItem for no suggestions, the list
		// otherwise.
		noItem.setVisibility(suggestions.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setVisibility(suggestions.isEmpty() ? View.GONE : View.VISIBLE);
		return view;
	}
}
