/*
 * Runs an in-app browser screen: a WebView driven by an address field, a go button, a popup menu
 * and swipe-to-refresh, with colors taken from getConfig(). onCreate stores any incoming URL in
 * preferences, wires the views in initViews, and then loadStartPage reads that stored URL back,
 * normalizes it and loads it; the keyboard action and the go button repeat the same
 * normalize-and-load path. The inner ChromeClient and PageClient feed progress, titles, favicons
 * and navigation back into the activity through the static accessors, which switch the loading
 * indicators with startLoading and finishLoading. The static loadError flag, set by those methods
 * and by page errors, decides whether reloadPage reloads the current page or starts over from the
 * stored URL. A scheduler resets the back-press counter every second, so two back presses between
 * resets close the screen.
 */
package app.pridevex.vpncore.crownXv2ray.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.pridevex.vpncore.crownXv2ray.R;

import unnamed.ActivityHelper;
import unnamed.StringDecoder;

/**
 * getConfig, getEditor and getPref are not declared in this class and come from the superclass
 * chain; they supply the theme colors and the shared preferences that hold the cached URL.
 */
public class webActivity extends OpenVPNClientBase {

    //===========================
    // Variables
    //===========================
    public Context hostContext;
    /**
     * Holds both what the user types and what PageClient writes on each navigation, so its text
     * always reflects the latest URL from either source.
     */
    public EditText urlInput;
    public WebView webView;
    public TextView titleView;
    /**
     * Static, so every instance shares it. setErrorState sets it on page errors, startLoading,
     * finishLoading and the stop menu item recompute it from the address text, and reloadPage
     * clears it after use.
     */
    public static boolean loadError;
    public ImageView loadingIcon,
            faviconView,
            clearButton,
            goButton,
            backButton,
            menuButton;
    public ProgressBar spinnerBar,
            progressBar;
    /**
     * Recreated on each startLoading call and null until the first one, which is why finishLoading
     * checks it before cancelling.
     */
    public RotateAnimation spinAnimation = null;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Starts at -1, but the scheduler's first run has zero delay and sets it to 0 right after
     * onCreate.
     */
    public int backPressCount = -1;
    /**
     * Single thread whose only job is the periodic back-counter reset; onDestroy shuts it down.
     */
    public ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    //*******************
    //Triggers
    //*******************
    private void startLoading() {
        // Called from onProgressChanged for each progress value between 1 and 99, so a new
        // infinite 2-second rotation is built and restarted on every update, pivoting at 37% of
        // the parent's size.
        spinAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_PARENT, 0.37f, Animation.RELATIVE_TO_PARENT, 0.37f);
        spinAnimation.setDuration(2000);
        spinAnimation.setRepeatCount(Animation.INFINITE);
        spinAnimation.setRepeatMode(Animation.RESTART);
        // Clear and go are hidden while loading so the user cannot start a second load over the
        // current one.
        clearButton.setVisibility(View.GONE);
        goButton.setVisibility(View.GONE);
        spinnerBar.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.startAnimation(spinAnimation);
        // loadError becomes true when the address text contains either of two decoded strings,
        // otherwise false.
        loadError = urlInput.getText().toString().contains(StringDecoder.decode("", "")) || urlInput.getText().toString().contains(StringDecoder.decode("", ""));
    }
    private void finishLoading() {
        hideKeyboard(urlInput);
        // Clear and go reappear only when the field has text; an empty field keeps them hidden.
        clearButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
        goButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
        spinnerBar.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        loadingIcon.setVisibility(View.GONE);
        loadingIcon.clearAnimation();
        // finishLoading can run before any startLoading, for example when the first progress
        // report is 0 or 100, so the animation may still be null.
        if(spinAnimation != null) {
            spinAnimation.cancel();
        }
        loadError = urlInput.getText().toString().contains(StringDecoder.decode("", "")) || urlInput.getText().toString().contains(StringDecoder.decode("", ""));
    }
    /**
     * Only reached through resetBackCountOnUi, so the counter is changed on the UI thread just as
     * onBackPressed changes it.
     */
    private void resetBackCount() {
        backPressCount = 0;
    }

    //*******************
    //Background
    //*******************
    public static ImageView getClearButton(webActivity instance){return instance.clearButton;};
    /**
     * These static accessors take the activity explicitly; the inner clients call them with
     * webActivity.this to reach its views and helpers.
     */
    public static ImageView getGoButton(webActivity instance){return instance.goButton;};
    public static Context getHostContext(webActivity instance) {return instance.hostContext;}
    public static ProgressBar getSpinnerBar(webActivity instance){return instance.spinnerBar;};
    public static ProgressBar getProgressBar(webActivity instance){return instance.progressBar;};
    public static EditText getUrlInput(webActivity instance) {return instance.urlInput;}
    public static WebView getWebView(webActivity instance) {return instance.webView;}
    public static TextView getTitleView(webActivity instance) {return instance.titleView;}
    public static int getProgressColor(webActivity instance, int progressValue) {return instance.resolveProgressColor(progressValue);}
    public static void onLoadFinished(webActivity instance) {instance.finishLoading();}
    public static boolean isUrlValid(webActivity instance, String urlString) {return instance.isValidUrl(urlString);}
    public static void applyFavicon(webActivity instance, Bitmap faviconBitmap) {instance.setFavicon(faviconBitmap);}
    public static void beginLoading(webActivity instance) {instance.startLoading();}
    /**
     * Static, so it changes the flag shared by every instance.
     */
    public static void setErrorState(boolean state) {loadError = state;}
    /**
     * Returns this package's versionName, which loadStartPage appends to the user agent; if the
     * package lookup fails the decoded default string is returned instead.
     */
    public static String getAppVersion(Context context){
        String version = StringDecoder.decode("", "");
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    //*******************
    //Helpers
    //*******************
    public final void reloadPage() {
        // After an error the WebView holds the page loaded by onReceivedError, so instead of
        // reloading that page the stored URL is loaded afresh through loadStartPage, which also
        // reassigns the clients and settings.
        if(loadError) {
            loadStartPage();
        }else {
            webView.reload();
        }
        // Cleared after either branch; the next startLoading or finishLoading recomputes it from
        // the address text.
        loadError = false;
    }
    /**
     * Text is rejected when it contains either decoded string or is empty; the result only decides
     * whether the text is cached as the stored URL, not whether it is loaded.
     */
    public final boolean isValidUrl(String urlString) {
        if(urlString.contains(StringDecoder.decode("", ""))) {
            return false;
        }else if (urlString.contains(StringDecoder.decode("", ""))) {
            return false;
        }else if (urlString.isEmpty()) {
            return false;
        }
        return true;
    }
    /**
     * A null icon falls back to default_favicon, so a page without an icon does not keep the
     * previous site's icon.
     */
    public final void setFavicon(Bitmap faviconBitmap) {
        if(faviconBitmap != null) {
            faviconView.setImageBitmap(faviconBitmap);
        }else {
            faviconView.setImageResource(R.drawable.default_favicon);
        }
    }
    /**
     * Only exact multiples of ten from 10 to 100 get their own decoded color; everything else uses
     * the accent color. For example, progress 45 returns the accent color, while 50 returns the
     * color parsed for 50.
     */
    public final int resolveProgressColor(int progressValue) {
        if(progressValue == 10) {
            return Color.parseColor(StringDecoder.decode("", ""));
        } else if(progressValue == 20) {
            return Color.parseColor(StringDecoder.decode("", ""));
        }else if(progressValue == 30) {
            return Color.parseColor(StringDecoder.decode("", ""));
        }else if(progressValue == 40) {
            return Color.parseColor(StringDecoder.decode("", ""));
        }else if(progressValue == 50) {
            return Color.parseColor(StringDecoder.decode("", ""));
        }else if(progressValue == 60) {
            return Color.parseColor(StringDecoder.decode("", ""));
        }else if(progressValue == 70) {
            return Color.parseColor(StringDecoder.decode("", ""));
        }else if(progressValue == 80) {
            return Color.parseColor(StringDecoder.decode("", ""));
        }else if(progressValue == 90) {
            return Color.parseColor(StringDecoder.decode("", ""));
        }else if(progressValue == 100) {
            return Color.parseColor(StringDecoder.decode("", ""));
        }
        return getConfig().getAccentColor();
    }
    /**
     * Hides the soft keyboard using the window token of the given view; the system service is
     * looked up by a decoded name and cast to InputMethodManager.
     */
    public void hideKeyboard(View view) {
        ((InputMethodManager) getSystemService(StringDecoder.decode("", ""))).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //*******************
    //Initializers
    //*******************
    public final void initViews() {
        //Assign the views to their elements
        titleView =  findViewById(R.id.title_text);
        // These lookups need setContentView to have run first, which onCreate does; every later
        // method reads these fields, so initViews must run before loadStartPage.
        urlInput =  findViewById(R.id.url_input);
        spinnerBar =  findViewById(R.id.spinner_bar);
        progressBar =  findViewById(R.id.progress_bar);
        backButton =  findViewById(R.id.back_button);
        menuButton =  findViewById(R.id.menu_button);
        faviconView =  findViewById(R.id.favicon);
        webView =  findViewById(R.id.web_view);
        refreshLayout =  findViewById(R.id.refresh_layout);
        loadingIcon =  findViewById(R.id.loading_icon);
        clearButton =  findViewById(R.id.clear_button);
        goButton =  findViewById(R.id.go_button);

        //Set the loading icon colors
        loadingIcon.setColorFilter(getConfig().getPrimaryColor(), PorterDuff.Mode.SRC_IN);

        //Set the titleview colors
        titleView.setTextColor(getConfig().isDarkMode() ? Color.BLACK : Color.WHITE);
        // Title text is black in dark mode and white otherwise, drawn over the primary color.
        titleView.setBackgroundColor(getConfig().getPrimaryColor());

        //Set the header backgroundview colors
        findViewById(R.id.header_background).setBackgroundColor(getConfig().getPrimaryColor());

        //Set the footer backgroundview colors
        findViewById(R.id.footer_background).setBackgroundTintList(ColorStateList.valueOf(getConfig().getSecondaryColor()));

        //Set the urlInput editor action listener
        urlInput.setOnEditorActionListener(this::onEditorAction);

        //Set textchange to update urlcache
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
                goButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
            }
            // setText calls from PageClient and loadStartPage also reach this watcher, so each
            // navigated URL that passes isValidUrl is cached, not only typed ones.
            @Override
            public void afterTextChanged(Editable editable) {
                // Only trimmed here, whereas the editor action and go button also remove inner
                // spaces before caching.
                String urlString = getUrlInput(webActivity.this).getText().toString().trim();
                if(isUrlValid(webActivity.this, urlString)) {
                    //Cache the input url
                    getEditor().putString(StringDecoder.decode("", ""), urlString).apply();
                };
            }
        });

        //Set the default progressbar values
        progressBar.setProgress(0);
        // A maximum of 100 matches the 0 to 100 range that onProgressChanged reports.
        progressBar.setMax(100);

        //Set the swipe-refresh listeners
        refreshLayout.setOnRefreshListener(this::onRefresh);

        //Set the downloadlistener
        webView.setDownloadListener(this::startDownload);

        //Set button colors
        backButton.setColorFilter(getConfig().isDarkMode() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        clearButton.setColorFilter(getConfig().getAccentColor(), PorterDuff.Mode.SRC_IN);
        goButton.setColorFilter(getConfig().getAccentColor(), PorterDuff.Mode.SRC_IN);

        //Set the back button clicklistener
        backButton.setOnClickListener(this::onBackClick);

        //Set the menu button clicklistener and colors
        menuButton.setColorFilter(getConfig().isDarkMode() ? Color.BLACK : Color.WHITE, PorterDuff.Mode.SRC_IN);
        // The menu's item ids are set in showMenu and read back in onMenuItemClick, so both must
        // change together.
        menuButton.setOnClickListener(this::showMenu);

        //Set the clear button clicklistener
        clearButton.setOnClickListener(this::clearInput);

        //Set the go button clicklistener
        goButton.setOnClickListener(this::onGoClick);
    }
    /**
     * Also called from reloadPage after an error, so the clients and every setting below are
     * applied again on each such reload.
     */
    public final void loadStartPage() {
        //Assign the webclients
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());

        //Configure the web settings
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // The user agent is extended with a decoded separator and the app version from
        // getAppVersion.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + StringDecoder.decode("", "") + getAppVersion(hostContext));
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName(StringDecoder.decode("", ""));
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The stored URL is read with all spaces removed; with no stored value it starts as an
        // empty string.
        String urlString = getPref().getString(StringDecoder.decode("", ""), "").replace(" ", "").trim();
        // With a network the stored text is normalized and loaded; without one a fixed decoded
        // page is shown instead.
        if(ActivityHelper.isNetworkAvailable(this)) {
            // Text matching the decoded pattern is loaded unchanged; anything else is URL-encoded
            // and given a prefix. Encoding turns reserved characters into escapes, for example
            // "a&b" becomes "a%26b".
            if (!matchesPattern(urlString)) {
                try {
                    // If the decoded charset name is unsupported, the exception is printed and the
                    // text stays unencoded.
                    urlString = URLEncoder.encode(urlString, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Empty text loads a fixed decoded URL; otherwise one of two decoded prefixes is
                // chosen by whether the text contains a decoded substring.
                if(urlString.equals("")) {
                    urlString = StringDecoder.decode("", "");
                }else if(urlString.contains(StringDecoder.decode("", ""))) {
                    urlString = StringDecoder.decode("", "") + urlString;
                }else {
                    urlString = StringDecoder.decode("", "") + urlString;
                }
            }
            //Load the initial start page
            webView.loadUrl(urlString);
        }else {
            // Offline, the bars are hidden and the field re-enabled so the user can retry after
            // connectivity returns.
            spinnerBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlInput.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }

        //Update the urlInput
        urlInput.setText(urlString);

        //Hide the keyboard
        hideKeyboard(urlInput);
    }

    //*******************
    //Overrides
    //*******************
    @Override
    public void onBackPressed() {
        // The first press navigates back in page history when possible; a second press before the
        // scheduler resets the counter closes the screen. For example, presses 0.2 s and 0.7 s
        // after a reset give 1 and then 2, closing it, while a reset in between returns the count
        // to 0.
        backPressCount++;
        if(backPressCount == 2) {
            backPressCount = 0;
            super.onBackPressed();
            finish();
            return;
        }
        if(webView.canGoBack()) {
            webView.goBack();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Set the layout
        super.onCreate(savedInstanceState);
        // Must precede initViews, whose findViewById calls need this layout.
        setContentView(R.layout.activity_web);

        //Initialize context
        hostContext = webActivity.this;

        //Check for incoming intent and cache its url
        Bundle extras = getIntent().getExtras();
        // The launching intent's extra under a decoded key is copied, when non-empty, into the
        // preference that loadStartPage reads, so it becomes the start page.
        String startUrl = extras.getString(StringDecoder.decode("", ""));
        if(!startUrl.isEmpty()) {
            //Cache the input url
            getEditor().putString(StringDecoder.decode("", ""), startUrl).apply();
        }

        //Load the views
        initViews();

        //Load the startPage
        loadStartPage();

        //Reset the back counter every second
        scheduler.scheduleAtFixedRate(this::resetBackCountOnUi, 0, 1, TimeUnit.SECONDS);
    }
    @Override
    public void onDestroy() {
        // shutdownNow stops the periodic reset so it no longer posts work to this activity after
        // it is destroyed.
        scheduler.shutdownNow();
        super.onDestroy();
    }

    //*******************
    //Handlers|Patterns
    //*******************
    public final boolean matchesPattern(String urlString) {
        // The decoded pattern is compiled on every call, and matches() requires the whole trimmed
        // string to fit it, not just a part.
        Pattern pattern = Pattern.compile(StringDecoder.decode("", "").trim());
        Matcher matcher = pattern.matcher(urlString.trim());
        return matcher.matches();
    }

    //*******************
    //Listeners
    //*******************
    //urlInput editor action (keyboard enter)
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // Spaces are removed before both caching and loading, so "a b" is handled as "ab".
        String urlString = urlInput.getText().toString().replace(" ", "").trim();
        if(isValidUrl(urlString)) {
            //Cache the input url
            getEditor().putString(StringDecoder.decode("", ""), urlString).apply();
        }
        // Same normalize-and-load path as loadStartPage, applied to the typed text.
        if(ActivityHelper.isNetworkAvailable(this)) {
            if (!matchesPattern(urlString)) {
                try {
                    urlString = URLEncoder.encode(urlString, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if(urlString.equals("")) {
                    urlString = StringDecoder.decode("", "");
                }else if(urlString.contains(StringDecoder.decode("", ""))) {
                    urlString = StringDecoder.decode("", "") + urlString;
                }else {
                    urlString = StringDecoder.decode("", "") + urlString;
                }
            }
            //Load the entered url
            webView.loadUrl(urlString);
        }else {
            spinnerBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlInput.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }
        hideKeyboard(textView);
        // Returning false leaves the editor action unconsumed, so the default handling for the key
        // still runs.
        return false;
    }

    //Refreshlayout on swipe
    public final void onRefresh() {
        // reloadPage only starts an asynchronous load, so the refresh spinner is turned off at
        // once and the progress bars show the actual loading.
        refreshLayout.setRefreshing(true);
        reloadPage();
        refreshLayout.setRefreshing(false);
    }

    //Downloadlistener
    public final void startDownload(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // Hands the download to the system DownloadManager, passing the WebView's cookies for this
        // URL and the page's user agent as headers under decoded names, so the server sees the
        // same session as the page.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setMimeType(mimeType);
        String cookies = CookieManager.getInstance().getCookie(url);
        request.addRequestHeader(StringDecoder.decode("", ""), cookies);
        request.addRequestHeader(StringDecoder.decode("", ""), userAgent);
        request.setDescription(StringDecoder.decode("", ""));
        // The file name is guessed from the URL, Content-Disposition and MIME type, and the same
        // name is used for the saved file in the public Downloads folder.
        request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
        // The service is looked up by a decoded name and cast to DownloadManager; enqueue starts
        // the transfer in the background.
        DownloadManager dManager = (DownloadManager) getSystemService(StringDecoder.decode("", ""));
        dManager.enqueue(request);
    }

    //Back button click
    public final void onBackClick(View v) {
        // Closes the screen directly, unlike the hardware back key, which first walks the page
        // history.
        finish();
    }

    //Menu item click
    public final boolean onMenuItemClick(MenuItem item) {
        // Ids 1 to 4 are the ones added in showMenu: forward, back, reload and stop; any other id
        // does nothing, and true is returned to mark the click as handled.
        int id = item.getItemId();
        if(id == 1) {
            if(webView.canGoForward()) {
                webView.goForward();
            }
        } else if(id == 2) {
            if(webView.canGoBack()) {
                webView.goBack();
            }
        } else if(id == 3) {
            //Reload the webview
            reloadPage();
        } else if(id == 4) {
            //Stop the loading page
            webView.stopLoading();
            // Stopping does not go through finishLoading, so the field and buttons are restored
            // here by hand.
            urlInput.setEnabled(true);
            spinnerBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            clearButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
            goButton.setVisibility(urlInput.length() > 0 ? View.VISIBLE : View.GONE);
            // Recomputed with the same two decoded strings used in startLoading and finishLoading.
            loadError = urlInput.getText().toString().contains(StringDecoder.decode("", "")) || urlInput.getText().toString().contains(StringDecoder.decode("", ""));
        }
        return true;
    }

    //Show the menu popup
    public final void showMenu(View v) {
        // The popup is anchored to the tapped menu button; each item's group, id and order are the
        // same number, with decoded titles.
        PopupMenu popup = new PopupMenu(this, v);
        popup.getMenu().add(1, 1, 1, StringDecoder.decode("", ""));
        popup.getMenu().add(2, 2, 2, StringDecoder.decode("", ""));
        popup.getMenu().add(3, 3, 3, StringDecoder.decode("", ""));
        popup.getMenu().add(4, 4, 4, StringDecoder.decode("", ""));
        popup.setOnMenuItemClickListener(this::onMenuItemClick);
        popup.show();
    }

    /**
     * The stored URL is blanked first; the following clear fires the TextWatcher, but an empty
     * string fails isValidUrl, so the blank value stays stored.
     */
    public final void clearInput(View view) {
        //Clear the url input on clear click
        //Clear the cached url
        getEditor().putString(StringDecoder.decode("", ""), "").apply();
        urlInput.getText().clear();
    }

    /**
     * Same path as onEditorAction, except the keyboard is hidden through the go button's window
     * token.
     */
    public final void onGoClick(View view) {
        //Go to the url on go button click
        String urlString = urlInput.getText().toString().replace(" ", "").trim();
        if(isValidUrl(urlString)) {
            //Cache the input url
            getEditor().putString(StringDecoder.decode("", ""), urlString).apply();
        }
        if(ActivityHelper.isNetworkAvailable(this)) {
            if (!matchesPattern(urlString)) {
                try {
                    urlString = URLEncoder.encode(urlString, StringDecoder.decode("", ""));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if(urlString.equals("")) {
                    urlString = StringDecoder.decode("", "");
                }else if(urlString.contains(StringDecoder.decode("", ""))) {
                    urlString = StringDecoder.decode("", "") + urlString;
                }else {
                    urlString = StringDecoder.decode("", "") + urlString;
                }
            }
            //Load the entered url
            webView.loadUrl(urlString);
        }else {
            spinnerBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            urlInput.setEnabled(true);
            webView.loadUrl(StringDecoder.decode("", ""));
        }
        hideKeyboard(view);
    }

    //*******************
    //Runners
    //*******************
    public final void resetBackCountOnUi() {
        // Runs on the scheduler thread and posts the reset to the UI thread, so backPressCount is
        // only written there.
        runOnUiThread(this::resetBackCount);
    }

    //*******************
    //WebContent
    //*******************
    public class ChromeClient extends WebChromeClient {
        /**
         * Pushes favicon, title and load progress from the WebView into the header and bars.
         */
        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            applyFavicon(webActivity.this, icon);
        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The title callback also refreshes the favicon from the WebView, falling back to the
            // default icon when it has none.
            applyFavicon(webActivity.this, view.getFavicon());
            getTitleView(webActivity.this).setText(title);
        }
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // All five tints use the same color from resolveProgressColor, so the bars change
            // color only when progress hits an exact multiple of ten.
            getSpinnerBar(webActivity.this).setIndeterminateTintList(ColorStateList.valueOf(getProgressColor(webActivity.this, progress)));
            getSpinnerBar(webActivity.this).setProgressTintList(ColorStateList.valueOf(getProgressColor(webActivity.this, progress)));
            getProgressBar(webActivity.this).setIndeterminateTintList(ColorStateList.valueOf(getProgressColor(webActivity.this, progress)));
            getProgressBar(webActivity.this).setProgressTintList(ColorStateList.valueOf(getProgressColor(webActivity.this, progress)));
            getProgressBar(webActivity.this).setSecondaryProgressTintList(ColorStateList.valueOf(getProgressColor(webActivity.this, progress)));
            getProgressBar(webActivity.this).setProgress(progress);
            // The secondary bar runs five points ahead of the primary one.
            getProgressBar(webActivity.this).setSecondaryProgress(progress+5);
            // The title view is hidden while its text is empty and shown once a title arrives.
            getTitleView(webActivity.this).setVisibility(Objects.equals(getTitleView(webActivity.this).getText().toString(), "") ? View.GONE : View.VISIBLE);
            // Both 0 and 100 count as idle: the field is enabled and finishLoading runs; any other
            // value, such as 10, disables the field and calls startLoading.
            if (progress == 100 || progress == 0) {
                getUrlInput(webActivity.this).setEnabled(true);
                onLoadFinished(webActivity.this);
            } else {
                getUrlInput(webActivity.this).setEnabled(false);
                beginLoading(webActivity.this);
            }
            super.onProgressChanged(view, progress);
        }
    }
    /**
     * Decides for each navigation whether the WebView loads the URL itself or hands it to another
     * app, and keeps the address field and favicon in step with page events.
     */
    public class PageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every intercepted URL is written to the field, which also fires the caching
            // TextWatcher.
            getUrlInput(webActivity.this).setText(url);
            applyFavicon(webActivity.this, view.getFavicon());
            // The branches test the URL against decoded substrings and prefixes in order. Here the
            // URL is parsed as an intent URI; the BROWSABLE category and cleared component and
            // selector leave the target to implicit matching among browsable activities. Returning
            // true stops the WebView from loading it; any failure falls through to the final
            // false.
            if (url.contains(StringDecoder.decode("", ""))) {
                try {
                    Intent i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (i != null) {
                        i.addCategory(Intent.CATEGORY_BROWSABLE);
                        i.setComponent(null);
                        i.setSelector(null);
                        getHostContext(webActivity.this).startActivity(i);
                        return true;
                    }
                } catch (Exception e) { /* ignore */ }
            } else if(url.contains(StringDecoder.decode("", ""))) {
                // A URL matching this test is opened by another app through an intent with a
                // decoded action and the URL as data.
                Intent i = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    getHostContext(webActivity.this).startActivity(i);
                    return true;
                } catch (Exception e) { /* ignore */ }
            } else if(url.contains(StringDecoder.decode("", ""))) {
                Intent i = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                try {
                    getHostContext(webActivity.this).startActivity(i);
                    return true;
                } catch (Exception e) { /* ignore */ }
            } else if(!url.contains(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                if(!url.contains(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                    if(url.contains(StringDecoder.decode("", ""))) {
                        Intent i = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                        try {
                            getHostContext(webActivity.this).startActivity(i);
                            return true;
                        } catch (Exception e) { /* ignore */}
                    } else if(!url.startsWith(StringDecoder.decode("", "")) && !url.startsWith(StringDecoder.decode("", ""))) {
                        Intent i = null;
                        try {
                            i = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        } catch (URISyntaxException ignored) {
                        }
                        if (i != null) {
                            i.addCategory(Intent.CATEGORY_BROWSABLE);
                            i.setComponent(null);
                            i.setSelector(null);
                            try {
                                getHostContext(webActivity.this).startActivity(i);
                                return true;
                            } catch (Exception e) { /* ignore */}
                        }
                    }
                } else {
                    // A URL containing the decoded marker has a decoded replacement applied and is
                    // cut just before the first occurrence of another decoded string before being
                    // launched.
                    if(url.contains(StringDecoder.decode("", ""))) {
                        String replacedUrl = url.replace(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                        url = replacedUrl.substring(0, replacedUrl.indexOf(StringDecoder.decode("", "")));
                    }
                    Intent i = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                    try {
                        getHostContext(webActivity.this).startActivity(i);
                        return true;
                    } catch (Exception e) { /* ignore */}
                }
            } else {
                // URLs that contain the outer substring or start with the outer prefix are opened
                // in another app and a decoded message is printed.
                try {
                    Intent i = new Intent(StringDecoder.decode("", ""), Uri.parse(url));
                    getHostContext(webActivity.this).startActivity(i);
                    System.out.println(StringDecoder.decode("", ""));
                    return true;
                } catch (Exception e) { /* ignore */}
            }
            // Reaching here means no external app took the URL, so the WebView loads it itself.
            return false;
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Setting loadError makes the next reload go through loadStartPage; the page loaded
            // here is one of two decoded URLs, chosen by network availability.
            setErrorState(true);
            if(ActivityHelper.isNetworkAvailable(webActivity.this)) {
                getWebView(webActivity.this).loadUrl(StringDecoder.decode("", ""));
            }else {
                getWebView(webActivity.this).loadUrl(StringDecoder.decode("", ""));
            }
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The field and favicon are updated as soon as a load starts, including loads that did
            // not pass through shouldOverrideUrlLoading.
            super.onPageStarted(view, url, favicon);
            getUrlInput(webActivity.this).setText(url);
            applyFavicon(webActivity.this, view.getFavicon());
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // At the end of a load the field gets the final URL, which may differ after redirects,
            // and the title is taken from the WebView.
            super.onPageFinished(view, url);
            applyFavicon(webActivity.this, view.getFavicon());
            getUrlInput(webActivity.this).setText(url);
            getTitleView(webActivity.this).setText(view.getTitle());
        }
    }
}
