/*
 * Wraps a WebView in a bottom sheet. The page starts loading as soon as the sheet is built, before
 * anyone shows it, in a view 540dp tall. Both the sheet and the WebView are made from the
 * fragment's parent activity, so the fragment must be attached to one when this is called.
 */
package plus.ui;

import android.annotation.SuppressLint;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.BottomSheet;

/** A web page (a payment checkout) shown in a sheet over the screen that opened it. */
public class WebviewFragment {

    /** The sheet with the page at url loading; the caller shows it. */
    @SuppressLint("SetJavaScriptEnabled")
    public static BottomSheet createWebViewBottomSheet(BaseFragment fragment, String url) {
        BottomSheet sheet = new BottomSheet(fragment.getParentActivity());
        WebView webView = new WebView(fragment.getParentActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Scripts and DOM storage are switched on together so that pages that keep state in the
        // browser can run inside the sheet.
        webView.getSettings().setDomStorageEnabled(true);
        // Links the page follows stay in the sheet.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        sheet.setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(540)));
        return sheet;
    }
}
