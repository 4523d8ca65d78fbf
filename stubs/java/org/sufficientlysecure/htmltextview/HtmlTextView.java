// Stand-in for the html-textview library's HtmlTextView (not served by any registry): a TextView that shows HTML rendered by
// the platform's android.text.Html.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    /** Shows the HTML; the image getter supplies the drawable for each img tag's src. */
    public void setHtml(String html, Html.ImageGetter imageGetter) {
        // Unlike the library, no tag handler and no clickable links.
        setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
    }
}
