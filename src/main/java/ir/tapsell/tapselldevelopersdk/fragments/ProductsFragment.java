package ir.tapsell.tapselldevelopersdk.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.adapters.ProductListAdapter;
import ir.tapsell.tapselldevelopersdk.developer.models.AvailableProductItem;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Second tab of FirstPage: the products of the page's current response, or the noItem text when
 * there are none.
 */
public class ProductsFragment extends Fragment {
	private ProductListAdapter itemAdapter;

	/**
	 * This stays null until onCreateView has run.
	 */
	public ProductListAdapter getItemAdapter() {
		return itemAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment only works inside FirstPage. Any other host activity fails this cast.
		FirstPage page = (FirstPage) getActivity();
		View view = inflater.inflate(ResourceHelper.getResourceId(page, "layout", "firstpagefragment"), container, false);
		ListView listView = (ListView) view.findViewById(ResourceHelper.getResourceId(page, "id", "list"));
		TextView noItem = (TextView) view.findViewById(ResourceHelper.getResourceId(page, "id", "noitem"));
		// The pager builds its first fragments before the first load has finished, so a missing
		// response shows as an empty list.
		List<AvailableProductItem> products = page.getSuggestions() == null ? new ArrayList<AvailableProductItem>()
				: page.getSuggestions().getAvailableProductItems();
		// The adapter is handed the response's own product list, not a copy, and is kept for
		// getItemAdapter.
		itemAdapter = new ProductListAdapter(products, page);
		listView.setAdapter(itemAdapter);
		// Only one of noItem and the list is shown, depending on whether any products came back.
		noItem.setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setVisibility(products.isEmpty() ? View.GONE : View.VISIBLE);
		return view;
	}
}
