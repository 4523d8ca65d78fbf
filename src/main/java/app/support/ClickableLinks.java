/*
 * Replaces the URL spans in a TextView's current text with LinkSpans that open links through
 * BrowserLauncher in the given mode. Both constructors run linkify at once, so the text must
 * already be set when the object is built. Relative links are resolved against the base URL only
 * when they are clicked.
 */
package app.support;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import app.ui.helper.BrowserLauncher;

import com.norvolix.knowledgeAll.MyApp;

import org.jsoup.internal.StringUtil;

public class ClickableLinks {
	// launch mode handed to BrowserLauncher, 3 unless given
	public int mode = 3;
	public String baseUrl;
	public Context context;
	public TextView tv;
	
	public ClickableLinks(Context context, TextView tv, String baseUrl) {
		this.baseUrl = baseUrl;
		this.context = context;
		this.tv = tv;

		linkify();
	}

	public ClickableLinks(Context context, TextView tv, String baseUrl, int mode) {
		this.baseUrl = baseUrl;
		this.context = context;
		this.tv = tv;
		this.mode = mode;
		linkify();
	}

	public final void linkify() {
		// Let the TextView do the heavy lifting:
		tv.setMovementMethod(LinkMovementMethod.getInstance());

		CharSequence text = tv.getText();
		// Replace each URLSpan with a LinkSpan
		if (!(text instanceof Spannable)) {
			return;
		}
		Spannable span = (Spannable) text;
		URLSpan[] urls = span.getSpans(0, text.length(), URLSpan.class);
		// Spans are found on the original text but replaced on a copy, and the start and end
		// offsets are read from the original, which match the copy.
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);


		for (URLSpan url : urls) {
			ssb.removeSpan(url);
			ssb.setSpan(new LinkSpan(context, url.getURL(), baseUrl, mode),
					span.getSpanStart(url), span.getSpanEnd(url),
					Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		tv.setText(ssb);
	}


	// We need a special ClickableSpan for overriding the onClick action.
	public static class LinkSpan extends ClickableSpan {

		public String url;
		public Context context;
		public String baseUrl;
		public int mode;
		public LinkSpan(Context context, String url, String baseUrl, int mode) {
			this.url = url;
			this.context = context;
			this.baseUrl = baseUrl;
			this.mode = mode;
		}

		@Override
		public void onClick(View widget) {
			if (this.url != null) {
				// links not starting with http are combined with the base URL
				if (!this.url.startsWith("http")) {
					// The resolved address is stored back, so later clicks skip resolution;
					// anything starting with http, https included, is used as it is.
					this.url = StringUtil.resolve(this.baseUrl, this.url);
				}
				new BrowserLauncher(this.url,
						this.context,
						mode);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			// Color follows MyApp.vibrantColor at draw time, with no underline.
			ds.setColor(MyApp.vibrantColor);
			ds.setUnderlineText(false);
		}
	}

}
