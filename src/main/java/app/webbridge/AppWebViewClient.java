/*
 * Serves two WebView setups, and the constructor used sets kind. With kind 0 it watches a captcha
 * page: each http request posts an ActivityTask of kind 1 to the handler so the captcha is torn
 * down with an error, sms: links open the messaging app, and the page lifecycle callbacks only
 * call stripQuery. With kind 1 it runs the app's own web screen. There, requests matching a
 * registered route are answered from the APK assets, main-frame navigation outside the site's
 * /native/ path is handed to another app, and the native entry page gets its configuration and
 * session injected once it finishes loading.
 */
package app.webbridge;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.melvevo.app.NativeConsoleActivity;
import com.melvevo.app.NativeWebActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

import captcha.CaptchaHost;

public final class AppWebViewClient extends WebViewClient {
    /**
     * 0 for the captcha setup and 1 for the asset-serving web screen; only the constructors set
     * it.
     */
    public final int kind;
    public final Object owner;
    /**
     * A Handler for kind 0 and the asset route holder for kind 1; it is cast according to kind
     * wherever it is used.
     */
    public final Object handler;

    /**
     * Captcha setup: kind 0, with the handler that receives the teardown tasks.
     */
    public AppWebViewClient(CaptchaHost captchaHost, Handler handler) {
        this.kind = 0;
        this.owner = captchaHost;
        this.handler = handler;
    }

    public static void stripQuery(String url) {
        // The stripped URL is computed but not used.
        String path = url.split("[?#]")[0];
    }

    @Override // android.webkit.WebViewClient
    public void onLoadResource(WebView webView, String url) {
        switch (this.kind) {
            case 0:
                stripQuery(url);
                return;
            default:
                super.onLoadResource(webView, url);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final void onPageFinished(WebView webView, String url) {
        switch (this.kind) {
            case 0:
                stripQuery(url);
                return;
            default:
                NativeWebActivity nativeWebActivity = (NativeWebActivity) this.owner;
                // Only the native entry page gets the bootstrap script; other pages of the site
                // load without it.
                if (url.startsWith(NativeConsoleActivity.siteUrl() + "/native/native.html")) {
                    try {
                        String json = new JSONObject().put("supabaseUrl", nativeWebActivity.getIntent().getStringExtra("supabaseUrl")).put("supabaseAnonKey", nativeWebActivity.getIntent().getStringExtra("anonKey")).put("hcaptchaSiteKey", nativeWebActivity.getIntent().getStringExtra("hcaptchaSiteKey")).toString();
                        // JSONObject.quote turns sessionId into an escaped JavaScript string
                        // literal, so it can be assigned to the global directly.
                        String script = ("window.__QREVEAL_CONFIG__=" + json + ";window.__QREVEAL_SESSION__=" + new JSONObject().put("accessToken", nativeWebActivity.getIntent().getStringExtra("accessToken")).put("refreshToken", nativeWebActivity.getIntent().getStringExtra("refreshToken")).toString()) + ";window.__QREVEAL_NATIVE_TOKEN__=" + JSONObject.quote(nativeWebActivity.sessionId);
                        // The event is dispatched in the same script after the globals are set, so
                        // listeners for qreveal:bootstrap can read them.
                        webView.evaluateJavascript(script + ";window.dispatchEvent(new Event('qreveal:bootstrap'));", null);
                        return;
                    } catch (Exception e) {
                        // If building the JSON fails, a toast is shown and the page stays loaded
                        // without the injected globals.
                        Toast.makeText(nativeWebActivity, "Could not open the app.", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (this.kind) {
            case 0:
                stripQuery(url);
                return;
            default:
                super.onPageStarted(webView, url, bitmap);
                return;
        }
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.kind) {
            case 0:
                // Posting to the handler keeps the teardown out of this callback. The request
                // itself is not blocked, because the super result is still returned.
                Uri url = webResourceRequest.getUrl();
                if (url != null && url.getScheme() != null && url.getScheme().equals("http")) {
                    ActivityTask activityTask = new ActivityTask(this, 1, url);
                    ((Handler) this.handler).post(activityTask);
                }
                return super.shouldInterceptRequest(webView, webResourceRequest);
            default:
                Uri requestUrl = webResourceRequest.getUrl();
                // Routes are tried in list order and the first match answers the request. A
                // request that matches no route returns null, so the WebView fetches it normally.
                Iterator it = ((ArrayList) ((compat.WindowInsetsHelper) this.handler).target).iterator();
                while (it.hasNext()) {
                    compat.WindowInsetsHelper pathHandler = null;
                    insets.InsetsTarget assetRoute = (insets.InsetsTarget) it.next();
                    String pathPrefix = assetRoute.pathPrefix;
                    // http is excluded first, so only https URLs can match. The authority must
                    // equal the route's authority, and the path must start with its pathPrefix.
                    if (!requestUrl.getScheme().equals("http") && ((requestUrl.getScheme().equals("http") || requestUrl.getScheme().equals("https")) && requestUrl.getAuthority().equals(assetRoute.authority) && requestUrl.getPath().startsWith(pathPrefix))) {
                        pathHandler = assetRoute.handler;
                    }
                    if (pathHandler != null) {
                        // replaceFirst reads pathPrefix as a regular expression. With pathPrefix
                        // "/assets", the path "/assets/app.js" becomes "/app.js" and then "app.js".
                        String replaceFirst = requestUrl.getPath().replaceFirst(pathPrefix, "");
                        try {
                            compat.WindowInsetsHelper assetHelper = (compat.WindowInsetsHelper) pathHandler.target;
                            String assetPath = replaceFirst;
                            // A lone "/" is kept as it is, so a request for the prefix itself
                            // opens the asset path "/".
                            if (replaceFirst.length() > 1 && replaceFirst.charAt(0) == '/') {
                                assetPath = replaceFirst.substring(1);
                            }
                            InputStream stream = ((NativeWebActivity) assetHelper.target).getAssets().open(assetPath, AssetManager.ACCESS_STREAMING);
                            // .svgz assets are gzip-compressed and are decompressed as they are
                            // read. The MIME type is chosen from the path by mimeType.
                            if (assetPath.endsWith(".svgz")) {
                                stream = new GZIPInputStream(stream);
                            }
                            String mimeType = compat.WindowInsetsHelper.mimeType(replaceFirst);
                            return new WebResourceResponse(mimeType, null, stream);
                        } catch (IOException e) {
                            Log.e("WebViewAssetLoader", "Error opening asset path: " + replaceFirst, e);
                            // A missing asset gets a response with no type, encoding or data
                            // instead of going to the network.
                            return new WebResourceResponse(null, null, null);
                        }
                    }
                }
                return null;
        }
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.kind) {
            case 0:
                CaptchaHost captchaHost = (CaptchaHost) this.owner;
                String url = webResourceRequest.getUrl().toString();
                // Any URL other than sms: returns false and loads in the captcha WebView as usual.
                if (!url.startsWith("sms:")) {
                    return false;
                }
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Context) captchaHost.context).startActivity(intent);
                } catch (Exception e) {
                    // If no app can take the intent, the listener gets error code 4. True is
                    // returned in both cases, so the WebView never loads the sms: URL itself.
                    e.getMessage();
                    ((CaptchaCallback) captchaHost.listener).onCompleted(new ApiError(4, "Messaging app cannot be launched"));
                }
                return true;
            default:
                Uri requestUrl = webResourceRequest.getUrl();
                // kind 1: subframe navigations are never intercepted. A main-frame load stays
                // inside only for the site's scheme and host under /native/. Anything else is handed to
                // another app, launch errors are ignored, and the WebView does not load it.
                if (webResourceRequest.isForMainFrame()) {
                    Uri site = Uri.parse(NativeConsoleActivity.siteUrl());
                    if (site.getScheme().equals(requestUrl.getScheme()) && site.getHost().equals(requestUrl.getHost()) && requestUrl.getPath() != null && requestUrl.getPath().startsWith("/native/")) {
                        return false;
                    }
                    try {
                        ((NativeWebActivity) this.owner).startActivity(new Intent("android.intent.action.VIEW", requestUrl));
                    } catch (Exception unused) {
                    }
                    return true;
                }
                return false;
        }
    }

    /**
     * Web screen setup: kind 1, with the route holder that shouldInterceptRequest walks.
     */
    public AppWebViewClient(NativeWebActivity nativeWebActivity, compat.WindowInsetsHelper assetLoader) {
        this.kind = 1;
        this.owner = nativeWebActivity;
        this.handler = assetLoader;
    }
}
