/*
 * Shows the detail screen for a suggested call-to-action. It wraps the intent's HTML in a
 * right-to-left page styled with a bundled asset font and writes that page with saveHtml to a
 * fixed file in the app's private files folder. It then loads the page into a WebView from the URL
 * getHtmlFileUrl builds, and fills the title and award text from intent extras. The button reads
 * the suggestion item from the intent and hands it, with a non-cancelable progress dialog, to
 * selectItem. Both static helpers build the same path, so any screen that calls saveHtml
 * overwrites the page last written here.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;
import ir.tapsell.tapselldevelopersdk.utils.ResourceHelper;

import java.io.File;
import java.io.FileOutputStream;

public class CtaDescription extends DataFailedActivity {

    /**
     * Stays unset until the button is pressed; it is then read from the "suggest" intent extra.
     */
    SuggestedCallToActionsItem suggestedItem;

    /**
     * The file saveHtml writes, in the app's files folder; DirectAdMiddleActivity shares it.
     */
    public static String getHtmlFileUrl(Context context) {
        // Stays null only if getFilesDir or building the path throws; callers then get null back.
        String url = null;
        try {
            File root = context.getFilesDir();
            File file = new File(root.getPath() + File.separator
                    + "tmp_html");
            url = "file:///" + file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    public static void saveHtml(Context context, String html) {
        try {
            File root = context.getFilesDir();
            // This file name must match the one in getHtmlFileUrl, or the WebView loads a
            // different file from the one just written.
            File file = new File(root.getPath() + File.separator + "tmp_html");
            // createNewFile returns false when the file already exists. The stream opened next
            // truncates the file either way, so an earlier page is replaced, not appended to.
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            try {
                // getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the encoding the WebView is set to.
                out.write(html.getBytes());
            } finally {
                // Closing in finally releases the stream even when the write fails. Any error is
                // only printed, so callers get no sign that the page wasn't saved.
                out.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name at run time through ResourceHelper.
        setContentView(ResourceHelper.getResourceId(this, "layout", "ctadescription"));

        WebView wv = (WebView) findViewById(ResourceHelper.getResourceId(this, "id", "webview"));

        // The "html" extra is inserted unescaped into the body. If the extra is absent, string
        // concatenation puts the text null there.
        String html =
                "<html>\n" +
                        "<head>\n" +
                        "<style type=\"text/css\">\n" +
                        "@font-face {\n" +
                        "    font-family: Yekan;\n" +
                        "    src: url(\"file:///android_asset/fonts/Yekan.ttf\")\n" +
                        "}\n" +
                        "body {\n" +
                        "    font-family: Yekan;\n" +
                        "    font-size: medium;\n" +
                        "    text-align: justify; direction: rtl;\n" +
                        "}\n" +
                        "</style>\n" +
                        "</head>\n" +
                        "<body>\n" + getIntent().getStringExtra("html") + "</body>\n" +
                        "</html>";
        // This must run before loadUrl, because the WebView reads the page from the file, not from
        // this string.
        saveHtml(this, html);

        wv.getSettings().setDefaultTextEncodingName("utf-8");
        wv.loadUrl(getHtmlFileUrl(this));

        TextView title = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "title"));
        TextView award = (TextView) findViewById(ResourceHelper.getResourceId(this, "id", "award"));

        title.setText(getIntent().getStringExtra("title"));
        award.setText(getIntent().getStringExtra("award"));

        Button b = (Button) findViewById(ResourceHelper.getResourceId(this, "id", "doit"));
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                final DataFailedActivity activity = CtaDescription.this;
                // The item is read from the intent on each click, not once in onCreate.
                suggestedItem = (SuggestedCallToActionsItem)
                        getIntent().getSerializableExtra("suggest");

                final ProgressDialog dialog = new ProgressDialog(activity);
                dialog.setTitle(activity.getResources().getString(
                        ResourceHelper.getResourceId(CtaDescription.this, "string", "loading_title")));
                dialog.setMessage(activity.getResources().getString(
                        ResourceHelper.getResourceId(CtaDescription.this, "string", "loading_mes")));
                // Non-cancelable, so the user can't close it by tapping away. The dialog is passed
                // to selectItem, and nothing in this class dismisses it.
                dialog.setCancelable(false);
                dialog.show();

                suggestedItem.selectItem(activity, dialog);

            }

        });

    }

}
