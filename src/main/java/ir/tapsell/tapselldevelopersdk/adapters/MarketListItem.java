/*
 * Builds one product row in a market list and drives its purchase flow. getView inflates the row
 * with logo, title, coin price and a donut filled by how much of the price the stored coin balance
 * covers; tapping the row calls showPurchaseDialog. That dialog either reports the coin shortfall
 * or asks for confirmation, and confirming calls startPurchase. startPurchase posts to the
 * product's purchase URL through PurchaseRequest, which turns the response into a UUID and, in
 * postPorcess, reports the result to the page, Unity and the purchase notifier. The FirstPage held
 * in page supplies resources, dialog context and navigation for every step.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.UnityMessages;
import ir.tapsell.tapselldevelopersdk.developer.TapsellDeveloperInfo;
import ir.tapsell.tapselldevelopersdk.developer.models.AvailableProductItem;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.styledview.DonutProgress;
import ir.tapsell.tapselldevelopersdk.styledview.StyledDialog;
import ir.tapsell.tapselldevelopersdk.ui.UiProvider;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MarketListItem {
	String title;
	AvailableProductItem product;
	String logoUrl;
	/**
	 * Price as text. showPurchaseDialog parses it with Integer.valueOf and appends it to dialog
	 * text, while the donut in getView reads product.getCoinPrice() instead, so both sources are
	 * read separately.
	 */
	String coins;
	/**
	 * Activity used as Context for resource lookups and dialogs, whose pager and tutorial are
	 * reached on a shortfall and which is finished after a successful purchase.
	 */
	FirstPage page;

	public MarketListItem(AvailableProductItem product, String title, String logoUrl, String coins, FirstPage page) {
		this.title = title;
		this.product = product;
		this.logoUrl = logoUrl;
		this.coins = coins;
		this.page = page;

	}

	/**
	 * Sends the purchase request, which reports the outcome itself; the progress dialog is handed
	 * to the request so it is tied to the request's lifetime.
	 */
	final void startPurchase() {
		final ProgressDialog progressDialog = new ProgressDialog(page);
		progressDialog.setTitle(page.getResources().getString(ResourceHelper.getResourceId(page, "string", "loading_title")));
		progressDialog.setMessage(page.getResources().getString(ResourceHelper.getResourceId(page, "string", "loading_mes")));
		progressDialog.show();
		// Sent empty: the product is identified only by its GUID inside the URL.
		HashMap<String, String> postDataParams = new HashMap<>();
		PurchaseRequest request = new PurchaseRequest(this, ApiUrls.getProductPurchaseUrl(product.getGuid().toString()), postDataParams, "POST", page, progressDialog);
		// Runs the request built above; the outcome arrives through its postPorcess.
		HttpConnectionHelper.getInstance().makeHttpConnection(request, page);
	}

	public View getView(LayoutInflater mInflater) {
		// Inflated without a parent, so the returned view is not attached here and the caller
		// places it.
		final View view = mInflater.inflate(ResourceHelper.getResourceId(page, "layout", "marketlistitemlayout"), null);
		ImageView imageView = ((ImageView) view.findViewById(ResourceHelper.getResourceId(page, "id", "logo")));
		TextView txt_title = ((TextView) view.findViewById(ResourceHelper.getResourceId(page, "id", "title")));
		TextView txt_coins = ((TextView) view.findViewById(ResourceHelper.getResourceId(page, "id", "coins")));
		UiProvider.getInstance(mInflater.getContext()).showLogo(logoUrl, imageView);
		txt_title.setText(this.title);
		txt_coins.setText(this.coins);
		txt_coins.setTextColor(view.getContext().getResources().getColor(ResourceHelper.getResourceId(page, "color", "tapsell_pen_color2")));
		DonutProgress donutProgress = (DonutProgress) view.findViewById(ResourceHelper.getResourceId(page, "id", "donut_progress"));
		donutProgress.setFinishedStrokeWidth(ResourceHelper.dpToPx(page.getResources(), 8.0F));
		donutProgress.setUnfinishedStrokeWidth(ResourceHelper.dpToPx(page.getResources(), 8.0F));
		// percentage of the product price the user already owns, capped at 100
		int progress = (int) ((float) TapsellPreferences.getInstance(view.getContext()).getUserTapCoin() / product.getCoinPrice() * 100.0F);
		// Casting the balance to float before dividing keeps the fraction. For example, a balance
		// of 30 against a price of 120 gives 25, and a balance of 300 gives 250, which is clamped
		// to 100.
		donutProgress.setProgress(Math.min(progress, 100));
		UiProvider.getInstance(mInflater.getContext()).setTitleTextStyle(txt_title);
		UiProvider.getInstance(mInflater.getContext()).setAwardTextStyle(txt_coins);
		// The whole row is the tap target, not a separate button.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showPurchaseDialog();
			}
		});
		return view;
	}

	public void showPurchaseDialog() {
		// The balance is read again at tap time rather than when the row was built, so a changed
		// balance is honoured.
		if (TapsellPreferences.getInstance(page).getUserTapCoin() < Integer.valueOf(coins)) {
			// For example, coins "50" with a balance of 20 shows 30 between the two message
			// strings.
			int shortage_coin = Integer.valueOf(coins) - TapsellPreferences.getInstance(page).getUserTapCoin();
			final StyledDialog dialog = new StyledDialog(page);
			dialog.setContentView(ResourceHelper.getResourceId(page, "layout", "styleddialogwithonebutton"));
			((TextView) dialog.findViewById(ResourceHelper.getResourceId(page, "id", "txt_title"))).setText(page.getResources().getString(ResourceHelper.getResourceId(page, "string", "purchase_title")));
			((TextView) dialog.findViewById(ResourceHelper.getResourceId(page, "id", "txt_reader_description"))).setText(page.getResources().getString(ResourceHelper.getResourceId(page, "string", "purchase_no_enough_money1")) + shortage_coin + page.getResources().getString(ResourceHelper.getResourceId(page, "string", "purchase_no_enough_money2")));
			dialog.findViewById(ResourceHelper.getResourceId(page, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			// Runs on every dismiss, whether from the OK button or a back press, so the user is
			// always sent to the first pager page after seeing the shortfall.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					page.getViewPager().setCurrentItem(0);
					// The tutorial is shown only until the preferences mark it finished.
					if (!TapsellPreferences.getInstance(page).isTutorialFinished()) {
						page.showTutorial();
					}

				}
			});

			((Button) dialog.findViewById(ResourceHelper.getResourceId(page, "id", "btn_cancel"))).setText(page.getResources().getString(ResourceHelper.getResourceId(page, "string", "ok")));
			dialog.show();
		} else {
			// Reached when the balance is at least the price, equality included.
			final StyledDialog dialog = new StyledDialog(page);
			dialog.setContentView(ResourceHelper.getResourceId(page, "layout", "styled_dialog"));
			((TextView) dialog.findViewById(ResourceHelper.getResourceId(page, "id", "txt_title"))).setText(page.getResources().getString(ResourceHelper.getResourceId(page, "string", "purchase_title")));
			((TextView) dialog.findViewById(ResourceHelper.getResourceId(page, "id", "txt_reader_description"))).setText(page.getResources().getString(ResourceHelper.getResourceId(page, "string", "purchase_body")) + " " + coins);

			dialog.findViewById(ResourceHelper.getResourceId(page, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.findViewById(ResourceHelper.getResourceId(page, "id", "btn_ok")).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The confirmation dialog is closed before startPurchase opens its progress
					// dialog, so the two are never shown together.
					dialog.dismiss();
					startPurchase();
				}
			});

			((Button) dialog.findViewById(ResourceHelper.getResourceId(page, "id", "btn_cancel"))).setText(page.getResources().getString(ResourceHelper.getResourceId(page, "string", "cancel")));
			((Button) dialog.findViewById(ResourceHelper.getResourceId(page, "id", "btn_ok"))).setText(page.getResources().getString(ResourceHelper.getResourceId(page, "string", "yes")));
			dialog.show();
		}

	}

	/**
	 * Static nested class, so it reaches the row only through listItem. The UUID type argument is
	 * the parsed result passed on to postPorcess.
	 */
	static class PurchaseRequest extends HttpRequestSample<Void, UUID> {

		final MarketListItem listItem;
		final ProgressDialog progressDialog;

		PurchaseRequest(MarketListItem listItem, String url, Map params, String method, Context context, ProgressDialog progressDialog) {
			super(url, params, method, context);
			this.listItem = listItem;
			this.progressDialog = progressDialog;
		}

		@Override
		public UUID failed(int statusCode, Void unused) {
			return null;
		}

		@Override
		public void postPorcess(boolean success, UUID uuid) {
			// The base class processing runs before the progress dialog is dismissed and the
			// outcome is handled.
			super.postPorcess(success, uuid);
			progressDialog.dismiss();
			if (!success) {
				// On failure the page stays open and only its refresh flags are updated.
				listItem.page.updateRefreshFlag(false, false);
			} else {
				Toast.makeText(listItem.page, listItem.page.getResources().getString(ResourceHelper.getResourceId(listItem.page, "string", "purchased")), Toast.LENGTH_LONG).show();
				// The Unity payload is the SKU and the UUID joined by one space, so the receiver
				// must split on that space.
				UnityPlayer.UnitySendMessage(UnityMessages.gameObjectName, "notifyPurchased", listItem.product.getSku() + " " + uuid);
				TapsellDeveloperInfo.getInstance().getPurchaseNotifier().notifyPurchased(listItem.product.getSku(), uuid);
				// Closes the market page once every listener has been told of the purchase.
				listItem.page.finish();
			}
		}

		@Override
		public UUID successfull(String response, Void unused) {
			// The body is a JSON-quoted string, so every double quote is removed before parsing.
			// For example, "\"123e4567-e89b-12d3-a456-426614174000\"" becomes a plain UUID. Any
			// other text makes UUID.fromString throw IllegalArgumentException.
			return UUID.fromString(response.replace("\"", ""));
		}
	}
}
