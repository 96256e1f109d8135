/*
 * Shows the help page for a calculator key in an in-app WebView or, in a fallback mode, hands the
 * page's web address to an outside browser and closes. onCreate reads the fallback flag from this
 * activity's private preferences and builds the WebView, its clients and the nav buttons only when
 * the flag is off. It then resolves the page from the "label" extra through getUri, or from the
 * "file" extra when no label is given. GenericWebClient routes link taps: mail links open a send
 * intent, "http:" links go to an outside viewer, and other links load in place. After each button
 * click the back and forward buttons are reset from the WebView history.
 */
package com.torlania.torlania;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.ImageButton;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

public class ccInfoViewController
    extends Activity
    implements View.OnClickListener {
  /**
   * Tag used to log JavaScript alert messages when debug logging is on.
   */
  private static final String LOG_TAG = "WebView";

  ImageButton btnBack;
  ImageButton btnFwd;
  Button btnDone;
  Button btnEmail;
  /**
   * Label of the key whose help is wanted, from the "label" extra; may be null.
   */
  String btnLabel;

  /**
   * Page file from the "file" extra, used only when no label is supplied.
   */
  File layoutFile;

  String uri;
  String url;

  /**
   * Read when the activity object is constructed, before onCreate runs.
   */
  String version = Global.bcPrefs.versionString();
  String setVersion = "javascript:changeversion('" + version + "')";

  public void createAlert(final String s) {
    createAlert(null, s);
  }

  public void createAlert(final String title, final String message) {
  }

  private WebView mWebView = null;

  /**
   * When true, pages open in an outside browser from a web address instead of the WebView; kept in
   * preferences as "ccInfoLimpMode".
   */
  boolean limpMode = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    SharedPreferences sp = getPreferences(MODE_PRIVATE);
    limpMode = sp.getBoolean("ccInfoLimpMode", false);

    // A null database is taken to mean WebView cannot work here; a non-null one clears the stored
    // flag for this run only.
    WebViewDatabase webViewDatabase = WebViewDatabase.getInstance(this);
    if (webViewDatabase != null) {
      limpMode = false;
      Log.i("ccInfo", "webView!=null");
    }
    if (!limpMode) {
      // limpMode means use intent to open browser...
      final ccInfoViewController f_this = this;
      if (webViewDatabase == null) {
        Log.i("ccInfo", "webView==null");
        limpMode = true;
        // Committed so that a later launch that also gets no database skips the WebView setup and
        // goes straight to the browser path.
        sp.edit().putBoolean("ccInfoLimpMode", true).commit();
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle("Android System Error");
        b.setMessage(
            "SiteMath has detected a bug with the Android " +
            "Operating System that prevents " +
            "display of the it's help files.  " +
            "This bug is not unique to SiteMath and there " +
            "is not a known automated work around.");
        // Not cancelable, so the user has to choose Options or Cancel.
        b.setCancelable(false);
        b.setPositiveButton("Options",
                            new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
            final CharSequence[] items = {
                "Uninstall+Reinstall info", "Update Android info",
                "Reduced Function mode"
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(f_this);
            builder.setTitle("Work-around options");
            builder.setItems(items,
                             new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                  case 0:
                    Uri uriUrl =
                        Uri.parse("http://help.example/?p=1017");
                    Intent launchBrowser = new Intent(Intent.ACTION_VIEW,
                        uriUrl);
                    startActivity(launchBrowser);
                    break;
                  case 1:
                    uriUrl =
                        Uri.parse(
                        "http://blogs.computerworld.com/18077/android_23_upgrade_list");
                    launchBrowser = new Intent(Intent.ACTION_VIEW,
                                               uriUrl);
                    startActivity(launchBrowser);
                    break;
                }
              }
            });
            builder.create();
            builder.show();
          }
        });

        b.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
            // Cancel closes both the dialog and this activity.
            f_this.finish();
          }
        });
        b.create();
        b.show();

      }
      // show() does not block, so setup carries on and the WebView is still created behind the
      // dialog.
      setContentView(R.layout.info_view);
      btnDone = initButton(R.id.infoDoneButton);
      btnEmail = initButton(R.id.infoEmailButton);
      btnBack = (ImageButton)findViewById(R.id.infoBackButton);
      btnFwd = (ImageButton)findViewById(R.id.infoFwdButton);
      // Both start disabled because there is no history yet; onClick and shouldOverrideUrlLoading
      // enable them later.
      btnFwd.setEnabled(false);
      btnBack.setEnabled(false);

      mWebView = (WebView)findViewById(R.id.webview);
      final WebSettings webSettings = mWebView.getSettings();

      // Page scripts need JavaScript to reach the "demo" object and to raise alerts, which go to
      // MyWebChromeClient.
      webSettings.setJavaScriptEnabled(true);
      webSettings.setSavePassword(false);
      webSettings.setSaveFormData(false);
      // Together with the wide viewport, this scales pages to fit the screen width.
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setUseWideViewPort(true);

      if (Global.debug) {
        Log.d("ccInfoViewController",
              "onCreate: mWebView = [" + mWebView + "]");
      }

      mWebView.setWebChromeClient(new MyWebChromeClient());
      mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");

      mWebView.setWebViewClient(new GenericWebClient());

    }
    // getExtras() must return a bundle, or this line throws a NullPointerException.
    layoutFile = (File)this.getIntent().getExtras().get("file");
    btnLabel = this.getIntent().getExtras().getString("label");
    if (btnLabel != null) {
      // The label takes priority over the file extra; if both are null, uri stays null.
      uri = getUri(btnLabel, limpMode);
    }
    else {
      if (layoutFile != null) {
        uri = layoutFile.toURI().toString();
        try {
          Log.i("ccInfoView", "file exists? [" + layoutFile.isFile() + "] uri=[" +
                layoutFile.toURI() + "] url=[" +
                layoutFile.toURL() + "]");
        } catch (MalformedURLException e) {
          e.printStackTrace();
        }
      }
    }
    // In fallback mode the resolved address goes to any activity that can view it, and this one
    // finishes at once.
    if (limpMode) {
      Log.i("file url", uri);
      Log.i("btnLabel", btnLabel);
      Uri uriUrl = Uri.parse(uri);
      Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
      startActivity(launchBrowser);
      finish();

    }
    else {
      mWebView.loadUrl(uri);
    }
  }

  public String getUri(String _btnLabel, boolean limpMode) {
    String pn = null;
    boolean found = false;

    // special case...
    if (_btnLabel.equals("IrPtch")) {
      _btnLabel = "IrPitch";
    }

    // need customized file names because Android doesn't like these...
    if (_btnLabel.equals("/")) {
      _btnLabel = "solidus";
    }
    // Any label that contains this character is replaced as a whole, not just the character
    // itself.
    if (_btnLabel.contains("\u232b")) {
      _btnLabel = "backspace";
    }

    // handle special labels which don't exist
    if (_btnLabel.equals("MsnryLength")) {
      _btnLabel = "Msnry";
    }

    // Runs after the special cases, so a lone "/" has already become "solidus", while "a/b"
    // becomes "a-b".
    _btnLabel = _btnLabel.replace('/', '-');

    // list the bundled html help files
    String[] files = null;

    try {
      files = Global.appContext.getAssets().list("html");
    }
    catch (IOException e) {
      e.printStackTrace();
    }

    if (Global.bcPrefs.boolForKey("_perviewMode")) {
      pn = "afv-" + _btnLabel + ".html";
      // No break, so the loop only records whether any entry matches exactly.
      for (String file : files) {
        if (file.equals(pn)) {
          found = true;
        }
      }
      if (found == false) { // retry...

        pn = "pv-" + _btnLabel + ".html";
        for (String file : files) {
          if (file.equals(pn)) {
            found = true;
          }
        }
      }
    }

    if (found == false) {

      pn = _btnLabel + ".html";
      for (String file : files) {
        if (file.equals(pn)) {
          found = true;
        }
      }
    }

    // With the mode set, the default page also carries the "afv-" prefix.
    if (found == false) {
      if (Global.bcPrefs.boolForKey("_perviewMode")) {
        pn = "afv-Default.html";
      }
      else {
        pn = "Default.html";
      }
    }

    String _uri;
    // Both branches use the same file name and encode spaces as %20; only the base differs, a web
    // host or the bundled assets.
    if (limpMode) {
      _uri = "http://help.example/helpFiles/" + pn.replace(" ", "%20");
    }
    else {
      _uri = "file:///android_asset/html/" + pn.replace(" ", "%20");
    }
    return _uri;
  }

  @Override
  public void onClick(View v) {
    if (v == btnDone) {
      finish();
    }
    else if (v == btnBack) {
      mWebView.goBack();
    }
    else if (v == btnFwd) {
      mWebView.goForward();
    }
    else if (v == btnEmail) {
      email("help@sitemath.example", "SiteMath for Android help request");
    }
    // Refreshed after every click so the buttons follow the WebView history.
    btnBack.setEnabled(mWebView.canGoBack());
    btnFwd.setEnabled(mWebView.canGoForward());
  }

  /**
   * Its methods are callable from page scripts through the "demo" object and are not used from
   * Java, which is why the unused warnings are suppressed.
   */
  final class DemoJavaScriptInterface {

    DemoJavaScriptInterface() {

    }

    @SuppressWarnings("unused")
    public String getVersion() {
      return Global.bcPrefs.versionString();
    }

    @SuppressWarnings("unused")
    public String getName() {
      if (Global.debug) {
        Log.d("ccInfoView",
              "getName()=[" + Global.bcPrefs.productName() + "]");
      }
      return Global.bcPrefs.productName();
    }
  }

  final class MyWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
      if (Global.debug) {
        Log.d(LOG_TAG, message);
      }
      // Confirming the result ends the alert without showing a dialog, and returning true marks it
      // as handled.
      result.confirm();
      return true;
    }
  }

  public class GenericWebClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (Global.debug) {
        Log.d("ccInfoView", "shouldOverrideUrlLoading: url=[" + url + "]");
      }
      // True tells the WebView not to load the URL itself.
      boolean result = true;

      if (url.equals("your404page.html")) {
        view.goBack();
        result = true;
      }
      else {
        // The help address gets a fixed subject; any other mailto link passes the text after the
        // 7-character "mailto:" prefix as the address, with no subject.
        if (url.equals("mailto:help@sitemath.example")) {
          email("help@sitemath.example",
                "SiteMath for Android help request");

        }
        else {
          if (url.startsWith("mailto:")) {
            email(url.substring(7), null);

          }
          else {

            // Only "http:" is caught here; "https:" and file links fall through and load in place.
            if (url.startsWith("http:")) {
              Uri uri = Uri.parse(url);
              Intent intent = new Intent(Intent.ACTION_VIEW, uri);
              startActivity(intent);

            }
            else {
              // False lets the WebView load the link, which adds history, so back is enabled and
              // forward is cleared.
              result = false;

              btnBack.setEnabled(true);
              btnFwd.setEnabled(false);

            }
          }
        }
      }
      return result;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
      Log.e("ccInfoView", "onReceivedError: errorCode=[" + errorCode +
            "] description=[" + description + "] failingUrl=[" +
            failingUrl + "]");

      // Any load error replaces the page with the bundled default page.
      view.loadUrl("file:///android_asset/html/Default.html");
    }
  }

  /**
   * Finds the button, sets the shared typeface in bold, widens the text by 10% and routes its
   * clicks to this activity's onClick.
   */
  private Button initButton(int id) {
    Button btn = (Button)findViewById(id);
    btn.setTypeface(Global.typeface, Typeface.BOLD);
    btn.setTextScaleX(1.1f);
    btn.setOnClickListener(this);
    return btn;
  }

  /**
   * Starts a plain-text send intent; a null address or subject is simply left out of the extras.
   */
  private void email(String address, String subject) {
    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
    emailIntent.setType("text/plain");

    if (address != null) {
      emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                           new String[] { address });
    }
    if (subject != null) {
      emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                           subject);
    }

    startActivity(emailIntent);
  }
}
