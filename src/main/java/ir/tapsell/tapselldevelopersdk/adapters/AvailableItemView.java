/*
 * Builds one row of the call-to-action list for FirstPage from a suggestion and its display
 * fields. createView inflates the row layout, fills in the logo, title and coin text, and attaches
 * a click handler. The handler either selects the suggestion at once behind a progress dialog or
 * opens CtaDescription with the suggestion's details. All resource ids are resolved by name
 * against the page.
 */
package ir.tapsell.tapselldevelopersdk.adapters;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.CtaDescription;
import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.ui.UiProvider;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

public class AvailableItemView {
    String logoUrl;
    SuggestedCallToActionsItem suggestion;
    String title;
    String coinPrice;
    FirstPage page;

    public AvailableItemView(SuggestedCallToActionsItem suggestion, String logoURL, String title,
                             String coinPrice, FirstPage page) {
        this.logoUrl = logoURL;
        this.suggestion = suggestion;
        this.title = title;
        this.coinPrice = coinPrice;
        this.page = page;
    }

    /**
     * The row is inflated with no parent, so layout parameters on the layout's root element are
     * not applied at inflation time.
     */
    public View createView(LayoutInflater inflater) {
        View view = inflater.inflate(ResourceHelper.getResourceId(page, "layout", "listitemlayout"), null);
        final ImageView logo = (ImageView) view.findViewById(ResourceHelper.getResourceId(page, "id", "logo"));
        TextView titleView = (TextView) view.findViewById(ResourceHelper.getResourceId(page, "id", "title"));
        TextView coinView = (TextView) view.findViewById(ResourceHelper.getResourceId(page, "id", "coin"));
        UiProvider.getInstance(inflater.getContext()).showLogo(logoUrl, logo);
        // The suggestion's command text is joined directly to the title, and no separator is added
        // here.
        titleView.setText(suggestion.getTodoCommand(page) + title);
        // The coin text gets a leading plus sign, so a coinPrice of "20" shows as "+20".
        coinView.setText("+" + coinPrice);
        coinView.setTextColor(view.getContext().getResources().getColor(ResourceHelper.getResourceId(page, "color", "tapsell_pen_color2")));
        coinView.setTextSize(10);
        UiProvider.getInstance(inflater.getContext()).setTitleTextStyle(titleView);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without an HTML description the item is selected directly
                if (suggestion.getHtmlDescription().equals("")) {
                    ProgressDialog loadingDialog = new ProgressDialog(page);
                    loadingDialog.setTitle(ResourceHelper.getResourceId(page, "string", "loading_title"));
                    loadingDialog.setMessage(page.getResources().getString(ResourceHelper.getResourceId(page, "string", "loading_mes")));
                    loadingDialog.show();
                    // The dialog is shown before selectItem is called and is passed to it, and
                    // nothing in this handler dismisses it.
                    suggestion.selectItem(page, loadingDialog);
                } else {
                    // The description screen receives the action type and URI, the title, the
                    // award as text, the HTML, and the serialized suggestion itself.
                    Intent intent = new Intent(page, CtaDescription.class);
                    intent.putExtra("actiontype", suggestion.getActionOnClickType());
                    intent.putExtra("actionuri", suggestion.getActionOnClick());
                    intent.putExtra("title", title);
                    intent.putExtra("award", suggestion.getAwardCoin()+"");
                    intent.putExtra("html", suggestion.getHtmlDescription());
                    intent.putExtra("suggest", suggestion);
                    page.startActivity(intent);
                }
            }
        });
        return view;
    }
}
