/*
 * Lets the user report a problem with one of their earlier suggestions. The spinner lists titles
 * from the SuggestionsDoingAndDoneResponse in the "doingresponse" extra, and choosing a row stores
 * the matching suggestion id. The send button won't post until an id is chosen; it then sends that
 * id and the typed description to the report URL. On success it shows a one-button dialog whose
 * button closes both the dialog and the screen; on failure it shows the inherited data-failed
 * dialog.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestionsDoingAndDoneResponse;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionHelper;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.HttpRequestSample;
import ir.tapsell.tapselldevelopersdk.styledview.StyledDialog;
import ir.tapsell.tapselldevelopersdk.styledview.StyledSpinner;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ReportPage extends DataFailedActivity
        implements AdapterView.OnItemSelectedListener {

    /**
     * This response supplies both the spinner titles and, by position, the suggestion ids.
     */
    SuggestionsDoingAndDoneResponse suggestionsResponse;
    /**
     * Null until a spinner row that falls within the history list is selected.
     */
    UUID suggestionId = null;
    EditText descriptionInput;
    Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getResourceId(this, "layout", "reportpagelayout"));

        suggestionsResponse = (SuggestionsDoingAndDoneResponse)
                getIntent().getSerializableExtra("doingresponse");

        StyledSpinner dropdown = (StyledSpinner) findViewById(ResourceHelper.getResourceId(this, "id", "dropdown"));
        // Spinner rows come from getSuggestedTitles, and onItemSelected maps a row's position into
        // getSuggestionHistory by the same index, so the two lists must line up.
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
                ResourceHelper.getResourceId(this, "layout", "spinner_item"),
                suggestionsResponse.getSuggestedTitles(this));
        spinnerArrayAdapter.setDropDownViewResource(
                ResourceHelper.getResourceId(this, "layout", "spinner_item_dropdown"));
        dropdown.setAdapter(spinnerArrayAdapter);
        // This activity is the listener. A spinner usually reports its initial selection too, so
        // row 0 can set suggestionId before the user taps anything.
        dropdown.setOnItemSelectedListener(this);

        descriptionInput = (EditText) findViewById(ResourceHelper.getResourceId(this, "id", "description"));

        sendButton = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "send"));

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without a chosen suggestion, a toast is shown and nothing is sent.
                if (suggestionId == null) {
                    Toast.makeText(ReportPage.this, ReportPage.this.getResources().getString(
                            ResourceHelper.getResourceId(ReportPage.this, "string", "selectdonecta")), Toast.LENGTH_LONG).show();
                }
                else {
                    final ProgressDialog dialog = new ProgressDialog(ReportPage.this);
                    dialog.setTitle(ReportPage.this.getResources().getString(
                            ResourceHelper.getResourceId(ReportPage.this, "string", "loading_title")));
                    dialog.setMessage(ReportPage.this.getResources().getString(
                            ResourceHelper.getResourceId(ReportPage.this, "string", "loading_mes")));
                    dialog.show();

                    final Map<String, Object> urlParams = new HashMap<String, Object>();
                    if (suggestionId != null)
                        urlParams.put("suggestionId", suggestionId.toString());
                    // The text is sent as typed; an empty description is allowed.
                    urlParams.put("description", descriptionInput.getText().toString());

                    // Both type parameters are Void, so the response body is ignored and only the
                    // success flag matters.
                    HttpRequestSample<Void, Void> request =
                            new HttpRequestSample<Void, Void>
                            (ApiUrls.getReportMissingUrl(), urlParams,
                             "POST_BODY", ReportPage.this) {

                                @Override
                                public Void successfull(String jsonResult, Void returnObject) {

                                    return null;
                                }

                                @Override
                                public Void failed(int ec, Void returnObject) {

                                    return null;
                                }

                                @Override
                                public void postPorcess(boolean success, Void returnObject) {

                                    super.postPorcess(success, returnObject);

                                    // The progress dialog is dismissed first, on both outcomes.
                                    dialog.dismiss();

                                    if (!success){
                                        // On failure the data-failed dialog inherited from
                                        // DataFailedActivity is shown, and the screen stays open.
                                        showDataFailedDialog(true);
                                    }
                                    else {
                                        // Built from a layout by name; its title, text and button
                                        // label are all filled from string resources.
                                        final StyledDialog styledDialog = new StyledDialog(ReportPage.this);
                                        styledDialog.setContentView(ResourceHelper.getResourceId(ReportPage.this, "layout","styleddialogwithonebutton"));

                                        ((TextView)styledDialog.findViewById(ResourceHelper.getResourceId(ReportPage.this, "id", "txt_title")))
                                                .setText(ReportPage.this.getResources().getString(ResourceHelper.getResourceId(ReportPage.this, "string", "reported_titel")));
                                        ((TextView)styledDialog.findViewById(ResourceHelper.getResourceId(ReportPage.this, "id", "txt_reader_description")))
                                                .setText(ReportPage.this.getResources().getString(ResourceHelper.getResourceId(ReportPage.this, "string", "reported_text")));

                                        // This button is the only way out of the success dialog;
                                        // it closes the dialog and then the report screen.
                                        styledDialog.findViewById(ResourceHelper.getResourceId(ReportPage.this, "id", "btn_cancel")).setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View view) {
                                                styledDialog.dismiss();
                                                ReportPage.this.finish();

                                            }

                                        });
                                        ((Button)styledDialog.findViewById(ResourceHelper.getResourceId(ReportPage.this, "id", "btn_cancel")))
                                                .setText(ReportPage.this.getResources().getString(ResourceHelper.getResourceId(ReportPage.this, "string", "ok")));

                                        styledDialog.show();
                                    }
                                }
                            };

                    HttpConnectionHelper.getInstance().makeHttpConnection(
                            request, ReportPage.this);
                }
            }
        });
        }

    @Override
    public void onItemSelected(
            AdapterView<?> parent, View view, int pos, long id) {

        // A position past the end of the history list leaves the previous suggestionId in place.
        if (pos < suggestionsResponse.getSuggestionHistory().size()) {
            suggestionId = suggestionsResponse.getSuggestionHistory().get(pos).getSuggestionId();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

        // Clearing the selection keeps the last chosen id.
        return;
    }

}
