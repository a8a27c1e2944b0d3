/*
 * Stand-in for the im.delight AdvancedWebView library, which no package registry serves. The app
 * only builds it from a Context and uses the plain WebView members, so it is a WebView.
 */
package im.delight.android.webview;

import android.content.Context;
import android.webkit.WebView;

public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context) {
        super(context);
    }
}
