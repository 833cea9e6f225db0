/*
 * Sends every link that BookViewActivity's WebView tries to open through
 * BookViewActivity.handleUrl, for both the String callback and the WebResourceRequest one. When
 * handleUrl returns true the load is consumed; otherwise the base WebViewClient decides.
 */
package app.lesson;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.zalmezo.mindsetforieltsfoundationdemo.BookViewActivity;

public final class BookWebViewClient extends WebViewClient {

    public final BookViewActivity activity;

    public BookWebViewClient(BookViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        try {
            // The URL is trimmed before handling. Any exception, such as one from a null url,
            // returns true, which stops the WebView from loading it.
            return BookViewActivity.handleUrl(this.activity, url.trim())
                    || super.shouldOverrideUrlLoading(webview, url);
        } catch (Exception ignored) {
            return true;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(
            WebView webview, WebResourceRequest request) {
        try {
            String url = request.getUrl().toString();
            return BookViewActivity.handleUrl(this.activity, url.trim())
                    || super.shouldOverrideUrlLoading(webview, request);
        } catch (Exception ignored) {
            return true;
        }
    }
}
