/*
 * Checks in the background for new support messages and, if the server returns any, shows a dialog
 * on the page's UI thread that offers to open them. A static field holds the last started check,
 * and a new check starts only if that one has finished. The request is keyed by the stored time of
 * the last message fetch. Any failure of the request or of building the dialog is printed and
 * otherwise ignored, and then no dialog appears.
 */
package ir.tapsell.tapselldevelopersdk.utils;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.FirstPage;
import ir.tapsell.tapselldevelopersdk.MessagesList;
import ir.tapsell.tapselldevelopersdk.developer.models.ReportMessageListResponse;
import ir.tapsell.tapselldevelopersdk.services.ApiUrls;
import ir.tapsell.tapselldevelopersdk.services.RequestHeaders;
import ir.tapsell.tapselldevelopersdk.services.infrastructure.HttpConnectionUtility;
import ir.tapsell.tapselldevelopersdk.services.infrastructure.HttpMethods;
import ir.tapsell.tapselldevelopersdk.styledview.StyledDialog;

import java.util.HashMap;
import java.util.Map;

public class MessageCheckThread extends Thread{
    /**
     * Activity used for preferences, request headers, resources and the dialog; it is held for the
     * thread's lifetime.
     */
    FirstPage page ;

    private static MessageCheckThread instance;

    public MessageCheckThread(FirstPage page){this.page = page;}

    public static void startCheck(FirstPage page){
        // While a check is still running, the call returns without starting another, and the page
        // passed in goes unused.
        if(instance == null || !instance.isAlive()){
            instance = new MessageCheckThread(page);
            instance.start();
        }
    }

    @Override
    public void run() {
        super.run();
        try{
        Map<String,Object> params = new HashMap<>();
        Map<String,Object> postHeaders = new HashMap<>();
        // The last-message time goes into the URL as decimal text, which is 0 when none was ever
        // stored; the parameter and header maps are passed empty.
        final ReportMessageListResponse response = HttpConnectionUtility.getParsedDataFromUrl(
                ApiUrls.getSupportMessagesUrl(TapsellPreferences.getInstance(page).getLastMessageGet() + ""),
                HttpMethods.GET,
                new RequestHeaders(page),
                params,
                postHeaders,
                null,
                ReportMessageListResponse.class
        );
        // An empty list shows nothing; a null response or list throws and is caught by the outer
        // handler.
        if(response.getMessages().size() > 0)
            page.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                    final StyledDialog dialog = new StyledDialog(page);
                    // The layout, views and strings are looked up at run time by type and name.
                    dialog.setContentView(ResourceHelper.getResourceId
                            (page,"layout","styled_dialog"));
                    ((TextView)dialog.findViewById
                            (ResourceHelper.getResourceId(page,"id","txt_title")))
                            .setText(page.getResources().getString
                                    (ResourceHelper.getResourceId(page,"string","newmessagestitle")));
                    ((TextView)dialog.findViewById
                            (ResourceHelper.getResourceId(page,"id","txt_reader_description")))
                            .setText(page.getResources().getString
                                    (ResourceHelper.getResourceId(page, "string","new_messages_body")));
                    dialog.findViewById(ResourceHelper.getResourceId(page,"id","btn_cancel")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    ((Button)dialog.findViewById(ResourceHelper.getResourceId
                            (page,"id","btn_cancel")))
                            .setText(page.getResources().getString
                                    (ResourceHelper.getResourceId(page,"string","cancel")));
                    dialog.findViewById(ResourceHelper.getResourceId(page,"id","btn_ok")).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Sets the page's refresh flag to false before the message list opens.
                            // The parsed response travels in the intent extra "messages", so its
                            // type must be serializable or parcelable for putExtra to accept it.
                            page.shouldRefresh = false;
                            Intent intent = new Intent(page, MessagesList.class);
                            intent.putExtra("messages",response);
                            page.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    ((Button)dialog.findViewById(ResourceHelper.getResourceId
                            (page,"id","btn_ok")))
                            .setText(page.getResources().getString
                                    (ResourceHelper.getResourceId(page,"string",
                                            "newmessagesview")));
                    dialog.show();
                    }catch (Exception e){e.printStackTrace();}
                }
            });
        }catch (Exception e){e.printStackTrace();}
    }
}
