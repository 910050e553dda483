/*
 * Lists the messages from a ReportMessageListResponse passed as the "messages" intent extra, using
 * MessagesAdapter. While loading them, it stores the response's new check date in preferences as
 * the time of the last message fetch.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import ir.tapsell.tapselldevelopersdk.adapters.MessagesAdapter;
import ir.tapsell.tapselldevelopersdk.developer.models.NewMessageItem;
import ir.tapsell.tapselldevelopersdk.developer.models.ReportMessageListResponse;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;
import ir.tapsell.tapselldevelopersdk.utils.TapsellPreferences;

import java.util.List;

public class MessagesList extends Activity {

    private List<NewMessageItem> loadMessages() {
        ReportMessageListResponse response = (ReportMessageListResponse)
                getIntent().getSerializableExtra("messages");

        // The date is stored while the screen is built, before the list is shown. If the extra is
        // absent, response is null and this line throws.
        TapsellPreferences.getInstance(this).setLastMessageGet(response.getNewCheckDate());

        return response.getMessages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceHelper.getResourceId(this, "layout", "message_list"));

        ListView listView = (ListView) findViewById(ResourceHelper.getResourceId(this, "id", "list"));
        MessagesAdapter adapter = new MessagesAdapter(loadMessages(), this);
        listView.setAdapter(adapter);
    }

}
