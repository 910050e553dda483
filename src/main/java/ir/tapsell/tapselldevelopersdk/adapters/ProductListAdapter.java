/*
 * Adapts a list of available products to rows for FirstPage. Each getView call builds a new
 * MarketListItem and view and does not reuse convertView. The row at position 0 is remembered so
 * the page can reach it through getFirstItemView, and that row is where a stored pending product
 * triggers the purchase dialog.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.developer.models.AvailableProductItem;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.List;

public class ProductListAdapter extends BaseAdapter{
	private List<AvailableProductItem> products;
	private FirstPage page;
	private MarketListItem firstItem;
	private View firstItemView;
	public View getFirstItemView() {
		return firstItemView;
	}


	public ProductListAdapter(List<AvailableProductItem> products, FirstPage page) {
		this.products = products;
		this.page = page;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvailableProductItem item = products.get(position);
		MarketListItem itemView = new MarketListItem(item, item.getTitle(), item.getIconUrl(), item.getCoinPrice() + "", page);
		View view = itemView.getView((LayoutInflater) page.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		if (position == 0) {
			// Show the pending purchase only the first time the first row is built
			if (firstItem == null && TapsellPreferences.getInstance(page).hasCurrentProduct()) {
				itemView.showPurchaseDialog();
			}
			firstItem = itemView;
			firstItemView = view;
		}
		return view;
	}
}
