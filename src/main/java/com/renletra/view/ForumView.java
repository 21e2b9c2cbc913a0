/*
 * Hosts a web page inside a caller's activity, adding an input bar, a bottom button bar and native
 * photo and camera picking. onShow inflates the layout, configures the WebView, registers the
 * JavaScript bridge objects and loads the normalized source URL. Page events reach MyWebViewClient
 * and MyWebChromeClient, which switch the loading bar, progress bar, retry view and title. File
 * requests from the page wait in uploadMessage or uploadMessageAboveL until a picker or camera
 * result comes back, so the host must forward its activity and permission results to
 * onActResultWebView and onRequestPermissionsResult. Input-bar text and selected photos are
 * base64-encoded on a single-thread executor and passed to the page's replyc2web function.
 */
package com.renletra.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import app.resources.ViewIdIds;
import app.resources.StringIds;
import app.resources.LayoutIds;
import app.resources.core.SdkManager;
import app.resources.selection.SelectedPhotoManager;
import app.resources.model.PhotoItem;
import app.resources.ui.ImmersiveHelper;

import com.renletra.activity.ActivitySwitcher;
import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.misc.SdkWebViewClient;
import com.renletra.misc.WebSdkConfig;
import com.renletra.misc.Logger2;
import com.renletra.misc.ImageUtils;
import com.renletra.misc.PermissionManager;
import com.renletra.misc.DisplayUtils;
import com.renletra.misc.DrawableUtils;
import com.renletra.misc.UriPathUtils;
import com.renletra.misc.LegacyPathUtils;
import com.renletra.widget.CCResizeLayout;
import com.renletra.widget.JSKit;
import com.renletra.widget.FileChooseMenu;
import com.renletra.widget.FullscreenContainer;
import com.renletra.widget.ResizeListener;
import com.renletra.widget.ImageSourceSelector;
import com.renletra.widget.bar.PageHeadBar;
import com.renletra.widget.bar.InputBarController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView container and Activity-result dispatcher for the SDK.
 */
public class ForumView {

  private static final String TAG = "ForumView";
  /**
   * Prefix that makes loadUrl run script in the current page instead of navigating;
   * sendInputBarHeight and the pre-KitKat reply path depend on it.
   */
  public final static String JS_PRE = "javascript:";// 调用web的一些变量函数用于交互
  /**
   * Name of the page function that receives the input bar height from sendInputBarHeight.
   */
  public final static String FUNCTION_PARAM_TO_WEB = "paramc2web";
  /**
   * Page function that receives reply JSON; the reply code builds the call string with this name
   * written out rather than from the constant.
   */
  public final static String FUNCTION_REPLY_TO_WEB = "replyc2web";

  public final static String KEY_TITLE = "key_title";
  public final static String KEY_URL = "key_url";
  public final static String KEY_PHOTO = "key_photo";
  public final static String KEY_HEAD_BAR = "key_head";
  public final static String KEY_ENTER_PATTERN = "key_enter";
  // 0: hide the loading bar once loaded, otherwise show it while loading
  private int pattern = 0;
  // page url
  private String sourceUrl = null;

  /**
   * Non-null from createWebView until closeWebView, which nulls it; the delayed error runnables
   * check it so they do nothing once the view is closed, and a second closeWebView returns false.
   */
  private View rootView;

  // 输入工具条
  private InputBarController inputTool = null;
  /**
   * Created on the first chooser request and reused afterward; its accept type feeds
   * openFilePicker when the user picks the gallery mode.
   */
  private FileChooseMenu fileChooseMenu;
  // 临时拍照名称
  private String tmpTakePhotoName = "";
  /**
   * On Android Q and later, holds the MediaStore content URI the camera writes into; below Q the
   * camera target is the file path kept in tmpTakePhotoName instead.
   */
  private String tmpTakePhotoUri = "";
  /**
   * Request codes that onActResultWebView dispatches on; the host must pass them through from
   * onActivityResult unchanged.
   */
  public static final int GET_IMAGE_VIA_CAMERA = 1;
  // 从相册选择图片、图库选择图片
  public static final int FILE_CHOOSE_RESULT_CODE = 2;
  /**
   * Result code that only refreshes the input bar's photo strip.
   */
  public static final int FILE_CHOOSE_INNER_CODE = 3;
  /**
   * Result code for the album opened by the page's photo-select bridge; its selection is sent to
   * the page as an images JSON array.
   */
  public static final int FILE_CHOOSE_REPLY_CODE = 4;
  // 输入界面弹出动画
  private TranslateAnimation showAnimation = null;
  // 输入界面收回动画
  private TranslateAnimation hideAnimation = null;
  // 是否显示选项bar
  private boolean showNavBar = false;

  /**
   * Set by createWebView; nearly every other method dereferences it, so they must run after
   * onShow.
   */
  private Activity activity;
  private RelativeLayout container;

  /**
   * A single worker thread, so sends from the input bar are encoded and delivered one at a time in
   * the order they were made; closeWebView shuts it down.
   */
  private ExecutorService executor;

  private ProgressBar progressBar;
  private MyWebViewClient webViewClient;
  private MyWebChromeClient webChromeClient;
  /**
   * Pending callback from the page's file input on older platforms. Every path must answer it
   * exactly once and then null it, so a later result is not delivered twice.
   */
  private ValueCallback<Uri> uploadMessage = null;
  /**
   * Pending Lollipop-and-later callback; while it is non-null, onActResultWebView sends every
   * result to handleAboveLollipopResult.
   */
  private ValueCallback<Uri[]> uploadMessageAboveL = null;
  private WebView webView;
  /**
   * Last URL seen in started, finished or overridden loads; used only for logging. The retry link
   * reloads sourceUrl instead.
   */
  private String currentUrl;
  private CCResizeLayout resizeLayout;
  private RelativeLayout refreshLayout;
  private RelativeLayout loadingBar;
  private ProgressBar loadingSpinner;
  private ImageView loadingBack, loadingClose;
  private PageHeadBar headBar;
  private RelativeLayout bottomBar;
  private LinearLayout twoButtonLayout;
  private LinearLayout oneButtonLayout;
  private TextView leftButton;
  private TextView rightButton;
  private TextView centerText;
  private String leftBtText;
  /**
   * Left and right texts and actions are stored by setBottomBtInfo and read only when
   * layoutBottomBar runs, so they must be set before the bar is shown.
   */
  private Runnable leftBtAction;

  private String rightBtText;
  private Runnable rightBtAction;

  /**
   * Set by the delayed error handler before it loads about:blank, so that blank page's finish
   * keeps the loading bar visible; onPageStarted clears it for any URL other than about:blank.
   */
  private boolean loadError = false;
  /**
   * Read once in createWebView, so setWebViewPortrait must be called before onShow to take effect.
   */
  private boolean portraitOnly = false;
  /**
   * Orientation captured when the view is created; closeWebView restores it if portrait mode
   * changed it.
   */
  private int originalOrientation;
  private boolean showBottomBtBar = false;

  /**
   * Created in createWebView; its callbacks fire only when the host forwards permission results
   * through onRequestPermissionsResult.
   */
  private PermissionManager permissionManager;

  public ForumView(String url) {
    setSourceUrl(url);
  }

  /**
   * With the camera permission already granted the camera starts at once; otherwise it starts only
   * after a grant, and a denial answers both pending page callbacks with null so the page's file
   * input is not left waiting.
   */
  private void checkCameraPermission() {
    if (!PermissionManager.hasPermissions(activity, new String[]{Manifest.permission.CAMERA})) {
      if (permissionManager != null)
        permissionManager.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, new PermissionManager.Callback() {
          @Override
          public void onGranted() {
            Logger2.log("WebBrowser", "request Camera Permission allow");
            activateCamera();
          }

          @Override
          public void onDenied() {
            Logger2.log("WebBrowser", "request Camera Permission onDenied");
            if (uploadMessage != null) {
              uploadMessage.onReceiveValue(null);
              uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
              uploadMessageAboveL.onReceiveValue(null);
              uploadMessageAboveL = null;
              Logger2.log(TAG, "onActResultWebViewAboveLollipop activateCamera onDenied mUploadMessageAboveL = null");
            }
          }
        });
      return;
    }
    activateCamera();
  }


  /**
   * A null or empty accept type widens to any MIME type. The picker is started with ACTION_PICK
   * only when some app can handle it, otherwise a toast is shown; its result returns under
   * FILE_CHOOSE_RESULT_CODE.
   */
  private void openFilePicker(String acceptType) {
    String mimeType;
    if (acceptType == null || acceptType.equals("")) {
      mimeType = "*/*";
    } else {
      mimeType = acceptType;
    }

    Intent intent = new Intent();
    intent.setAction("android.intent.action.PICK");
    intent.setType(mimeType);
    if (intent.resolveActivity(activity.getPackageManager()) != null) {
      activity.startActivityForResult(intent, FILE_CHOOSE_RESULT_CODE);
    } else {
      Toast.makeText(activity, activity.getString(StringIds.web_sdk_intent_sys_app_failed), Toast.LENGTH_SHORT).show();
    }
  }

  // 激活列表文件选择菜单
  private void activateFileChooserMenu(final String type) {
    Logger2.debug(TAG, "WithInputToolWebActivity(activateFileChooserMenu): TYPE = " + type);
    if (fileChooseMenu == null) {
      fileChooseMenu = new FileChooseMenu(activity, new FileChooseMenu.OnModeSelectedListener() {
        @Override
        public void onModeSelected(int selectedMode) {
          Logger2.log(TAG, "choose file mode1 = " + selectedMode);
          switch (selectedMode) {
            case 1:
              // The picker opens only after the storage grant; a denial answers the page with null
              // and shows a toast.
              permissionManager.requestPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionManager.Callback() {
                @Override
                public void onGranted() {
                  openFilePicker(fileChooseMenu.getAcceptType());
                }

                @Override
                public void onDenied() {
                  if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                  }
                  if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                    Logger2.log(TAG, "onActResultWebViewAboveLollipop  TYPE_IMAGE_SELECT onDenied mUploadMessageAboveL = null");
                  }
                  Toast.makeText(activity, "没有存储权限", Toast.LENGTH_SHORT).show();
                }
              }, null);
              break;
            case 2:
              checkCameraPermission();
              break;
            default:
              // Any other mode, such as closing the menu without a choice, still answers the page
              // with null so the file input can be used again.
              if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
              }
              if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
                Logger2.log(TAG, "onActResultWebViewAboveLollipop  activateFileChooserMenu default mUploadMessageAboveL = null");
              }
              break;
          }
        }
      }, LayoutIds.sdk_webview_file_choose_menu);
    } else {
      fileChooseMenu.dismiss();
    }
    fileChooseMenu.show(type, resizeLayout);
  }


  /**
   * Inserts an empty image row into MediaStore and returns its content URI for the camera to write
   * into, using the external volume when storage is mounted and the internal one otherwise. If
   * insert gives null, the toString call in activateCamera throws and its catch answers the page
   * with null.
   */
  private Uri createImageUri() {
    String status = Environment.getExternalStorageState();
    if (status.equals(Environment.MEDIA_MOUNTED))// 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
    {
      return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

    } else {
      return activity.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
    }
  }

  /**
   * Deletes every non-digit character. For a MediaStore URI ending in /images/media/57 whose other
   * segments hold no digits, the result is 57, which onActResultWebView uses as the photo id.
   */
  private String extractDigits(String str) {
    String regex = "[^0-9]";
    Pattern p = Pattern.compile(regex);
    Matcher m = p.matcher(str);
    String string = m.replaceAll("");
    string = string.trim();
    return string;
  }

  private void initAnimations() {
    /** 输入框出现动画 */
    showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
    // The show animation slides the input bar up from one full height below its place, and the
    // hide animation slides it down by its own height; both last 500 ms.
    showAnimation.setDuration(500);
    /** 输入框收回动画 */
    hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
    hideAnimation.setDuration(500);
  }

  /**
   * Each JSKit wraps one listener, and the name it is registered under below is the global the
   * page's script calls. Every handler reads its arguments from a JSON string sent by the page.
   */
  private void initJsBridge() {
    final JSKit dissmissToolKit = new JSKit(activity, new JSKit.OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        Logger2.info("dissmisstoolweb2c->dissinputInputTool");
        dismissInputTool();
      }
    });

    final JSKit replyKit = new JSKit(activity, new JSKit.OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        Logger2.info("replyweb2c->showInputTool");
        JSONObject jsonObject;
        boolean disableImg = false;
        try {
          // When disableImg is missing or not a boolean the JSONException is caught and the input
          // bar opens with images enabled.
          jsonObject = new JSONObject(msg);
          disableImg = jsonObject.getBoolean("disableImg");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        showInputTool(disableImg, false, false);
      }

    });

    final JSKit replyWithParamKit = new JSKit(activity, new JSKit.OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        Logger2.info("replywithparamweb2c->showInputToolWithParam");
        JSONObject jsonObject;
        boolean disableImg = false;
        boolean disableAt = false;
        boolean isShowKeyboard = false;
        try {
          // Keys are read in order, so a missing key keeps it and every later one at false; a
          // message with only disableImg true opens the bar without @ disabled and without the
          // keyboard.
          jsonObject = new JSONObject(msg);
          disableImg = jsonObject.getBoolean("disableImg");
          disableAt = jsonObject.getBoolean("disableAt");
          isShowKeyboard = jsonObject.getBoolean("isShowKeyboard");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        showInputTool(disableImg, disableAt, isShowKeyboard);
      }
    });

    final JSKit switchNewKit = new JSKit(activity, new JSKit.OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        Logger2.info("newswitchweb2c->swithNewWebView");
        try {
          // url is required, and showNavbar is read after it; a missing key skips both the load
          // and the selection clear. The new page loads in the same WebView, and the head bar's
          // visibility was applied only when the view was created.
          JSONObject jsonObject = new JSONObject(msg);
          String url = jsonObject.getString("url");
          Logger2.log(TAG, "onClickCallBack url " + url);
          showNavBar = jsonObject.getBoolean("showNavbar");
          webView.loadUrl(url);
          SdkManager.getInstance().getSelectedPhotoManager().clear();
        } catch (JSONException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    final JSKit hideSoftKit = new JSKit(activity, new JSKit.OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        Logger2.info("hidesoftinputweb2c->hideSoftInput");
        inputTool.hideSoftInput();
      }
    });

    final JSKit hideToolsKit = new JSKit(activity, new JSKit.OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        Logger2.info("hidefunctionviewweb2c->hideTools");
        inputTool.hideTools();
      }
    });

    final JSKit hideAndToolsKit = new JSKit(activity, new JSKit.OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        Logger2.info("hideinputandtoolsweb2c->hideInputAndTools");
        inputTool.hideSoftInput();
        inputTool.hideTools();
      }
    });

    final JSKit hideAndSoftKit = new JSKit(activity, new JSKit.OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        Logger2.info("hideinputandsoftsweb2c->hideInputAndSoft");
        inputTool.hideSoftInput();
        dismissInputTool();
      }
    });

    final JSKit previewKit = new JSKit(activity, new JSKit.OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        Logger2.info("switchphotopreviewweb2c->switchPhotoPreview");
        try {
          JSONObject jsonObject = new JSONObject(msg);
          // images arrives as a string holding a JSON array and is parsed a second time; index is
          // also a string and is turned into an int for the preview start position.
          JSONArray imageUrl = new JSONArray(jsonObject.getString("images"));
          String index = jsonObject.getString("index");
          ArrayList urlArr = new ArrayList();
          for (int i = 0; i < imageUrl.length(); i++) {
            urlArr.add(imageUrl.getString(i));
          }
          Logger2.info("urlArr is " + urlArr.toString());
          ActivitySwitcher.switchToPhotoPreviewActivity(activity, Integer.valueOf(index), urlArr, false);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

    final JSKit finishCurrentKit = new JSKit(activity, new JSKit.OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        Logger2.info("closecurrentweb2c->closeCurrentWebView");
        // Goes back one history entry when there is one; with no history this neither closes the
        // view nor returns anything to the page.
        goBackIfPossible();
        dismissInputTool();
      }
    });

    final JSKit finishAllKit = new JSKit(activity, new JSKit.OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        Logger2.info("closeallweb2c->closeAllWebView");
        closeWebView();
      }
    });

    final JSKit photoSelectKit = new JSKit(activity, new JSKit.OnMessageListener() {
      @Override
      public void onMessage(String msg) {
        try {
          JSONObject jsonObject = new JSONObject(msg);
          // Both keys must be present or the JSONException skips the launch; isEditMode is only
          // logged. The album's result returns under FILE_CHOOSE_REPLY_CODE and is sent to the
          // page as base64 images.
          int maxSelectNum = jsonObject.getInt("maxSelectNum");
          int isEditMode = jsonObject.getInt("isEditMode");
          Logger2.verbose("photoselectweb2c->photoSelect " + maxSelectNum + "," + isEditMode);
          Intent intent = new Intent(activity, PhotoAlbumForResultActivity.class);
          intent.putExtra("max_num", maxSelectNum);
          intent.putExtra("from", false);
          intent.putExtra("code", FILE_CHOOSE_REPLY_CODE);
          activity.startActivityForResult(intent, FILE_CHOOSE_REPLY_CODE);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
    // On API 11 through 16 the platform itself registers these three interface names on a WebView;
    // removing them leaves only the names added below visible to the page.
    int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt >= Build.VERSION_CODES.HONEYCOMB && sdkInt <= Build.VERSION_CODES.JELLY_BEAN) {
      try {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // The second argument is the JavaScript global name; renaming one breaks every page script
    // that calls it.
    webView.addJavascriptInterface(finishCurrentKit, "closecurrentweb2c");
    webView.addJavascriptInterface(switchNewKit, "newswitchweb2c");
    webView.addJavascriptInterface(previewKit, "switchphotopreviewweb2c");
    webView.addJavascriptInterface(replyKit, "replyweb2c");
    webView.addJavascriptInterface(replyWithParamKit, "replywithparamweb2c");
    webView.addJavascriptInterface(dissmissToolKit, "dissmisstoolweb2c");
    webView.addJavascriptInterface(finishAllKit, "closeallweb2c");
    webView.addJavascriptInterface(hideSoftKit, "hidesoftinputweb2c");
    webView.addJavascriptInterface(hideToolsKit, "hidefunctionviewweb2c");
    webView.addJavascriptInterface(hideAndToolsKit, "hideinputandtoolsweb2c");
    webView.addJavascriptInterface(hideAndSoftKit, "hideinputandsoftsweb2c");
    webView.addJavascriptInterface(photoSelectKit, "photoselectweb2c");
  }

  /**
   * The order of steps matters: activity and container are stored first because initBottomBar
   * converts dp with the activity, the WebView and its clients exist before initJsBridge, and the
   * bridge is registered before loadUrl because added interfaces become visible to the page on its
   * next load. Sets the SdkManager flag that marks the web view as open.
   */
  private View createWebView(Activity activity, RelativeLayout container) {
    this.activity = activity;
    originalOrientation = activity.getRequestedOrientation();
    this.container = container;
    executor = Executors.newSingleThreadExecutor();
    // 标记webview已经开启
    SdkManager.getInstance().webViewOpened = true;
    permissionManager = new PermissionManager();

    ImmersiveHelper.apply(activity);
    rootView = View.inflate(activity, LayoutIds.sdk_activity_web_withinput, null);

    // Re-applies a bottom bar flag that may have been set before any view existed.
    initBottomBar(rootView);
    showBottomBtBarAble(showBottomBtBar);

    headBar = (PageHeadBar) rootView.findViewById(ViewIdIds.page_head_bar);
    loadingBar = (RelativeLayout) rootView.findViewById(ViewIdIds.loading_bar);
    loadingBack = (ImageView) rootView.findViewById(ViewIdIds.loading_back);
    loadingClose = (ImageView) rootView.findViewById(ViewIdIds.loading_close);
    // Visibility comes from showNavBar at creation; later changes to the flag do not touch the
    // head bar.
    headBar.setVisibility(showNavBar ? View.VISIBLE : View.GONE);
    loadingSpinner = (ProgressBar) rootView.findViewById(ViewIdIds.loading_progressbar);
    refreshLayout = (RelativeLayout) rootView.findViewById(ViewIdIds.rl_refresh);
    TextView refreshText = (TextView) rootView.findViewById(ViewIdIds.tv_refresh);
    refreshLayout.setVisibility(View.GONE);
    // Wraps the retry text in u tags so it shows underlined.
    refreshText.setText(Html.fromHtml("<u>" + activity.getString(StringIds.web_sdk_click_to_retry) + "</u>"));
    webView = (WebView) rootView.findViewById(ViewIdIds.webbroswer);
    webViewClient = new MyWebViewClient(webView);
    webView.setWebViewClient(webViewClient);
    webChromeClient = new MyWebChromeClient(activity, webView);
    webView.setWebChromeClient(webChromeClient);

    WebSettings webSettings = webView.getSettings();

    // JavaScript is needed by the bridges and the replyc2web calls; DOM storage and the database
    // setting give pages localStorage.
    webSettings.setSavePassword(false);
    webSettings.setSaveFormData(false);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setLoadsImagesAutomatically(true);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    //开启 localStorage
    webSettings.setDatabaseEnabled(true);
    webSettings.setDomStorageEnabled(true);
    //开启 Application Caches 功能
    webSettings.setAppCachePath(activity.getCacheDir().getAbsolutePath());
    webSettings.setAppCacheEnabled(true);
    // 100 * 1024 * 1024 = 104,857,600 bytes of application cache.
    webSettings.setAppCacheMaxSize(100 * 1024 * 1024);
    //设置允许访问文件数据
    webSettings.setAllowFileAccess(true);
    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
    final String USER_AGENT_DESC = " DyMessenger/1.3";
    // The suffix is appended to the existing user agent, so the platform's own part stays intact.
    webSettings.setUserAgentString(webSettings.getUserAgentString() + USER_AGENT_DESC);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    initJsBridge();
    // The top progress bar starts hidden at zero; onPageStarted shows it.
    progressBar = (ProgressBar) rootView.findViewById(ViewIdIds.loading_progress);
    progressBar.setProgress(0);
    progressBar.setVisibility(View.GONE);
    currentUrl = sourceUrl;
    Logger2.debug(TAG, "WithInputToolWebActivity loadUrl:" + currentUrl);
    webView.loadUrl(currentUrl);
    resizeLayout = (CCResizeLayout) rootView.findViewById(ViewIdIds.webbroswer_view);

    // onSend hands the text to the executor so base64 encoding runs off the UI thread. The channel
    // listener records the camera target the input bar chose, as a URI string on Q and later and
    // as a file path below Q, which onActResultWebView later reads.
    inputTool = new InputBarController(activity, rootView, resizeLayout, new InputBarController.OnSendListener() {
      @Override
      public void onSend(String content) {
        executor.execute(new Runnable() {
          public void run() {
            sendMsgToWeb(content);
          }
        });
      }
    }, new ImageSourceSelector.OnChannelListener() {
      @Override
      public void onChannelSelected(String uri) {
        Logger2.info("photoChannelMenu " + uri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          tmpTakePhotoUri = uri;
        } else {
          setTmpTakePhotoName(uri);
        }
      }
    });
    // When the tools panel is visible after a resize, scrolling waits for a post so it runs after
    // the new layout.
    resizeLayout.setCCResizeLayoutCallBack(new ResizeListener() {

      @Override
      public void onResize(boolean isPop, int inputBottom) {
        if (inputTool.isToolsVisible()) {
          resizeLayout.post(new Runnable() {
            @Override
            public void run() {
              inputTool.scrollToLatest();
            }
          });
        }
      }
    });

    refreshText.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Retry always reloads the source URL, not the page that failed.
        webView.loadUrl(sourceUrl);
      }
    });

    // The input bar starts hidden; the page opens it through the reply bridges.
    dismissInputTool();

    container.addView(rootView);

    initAnimations();
    initHeadBarListeners();

    if (portraitOnly) {
      // Portrait is requested on the first pre-draw, and the listener removes itself first so it
      // runs once.
      rootView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          rootView.getViewTreeObserver().removeOnPreDrawListener(this);
          setPortraitOrientation();
          return true;
        }
      });
    }
    return rootView;
  }


  // Initializes bottom bar views and applies button styles.
  private void initBottomBar(View rootView) {
    // Must run after activity is set because it converts 4 dp corners and a 2 dp stroke with it.
    // From Jelly Bean on the backgrounds go through setBackground, and older releases use
    // setBackgroundDrawable.
    bottomBar = (RelativeLayout) rootView.findViewById(ViewIdIds.rl_bottom_bar_with_bt);
    twoButtonLayout = (LinearLayout) rootView.findViewById(ViewIdIds.ll_contain_two_bt);
    oneButtonLayout = (LinearLayout) rootView.findViewById(ViewIdIds.ll_contain_one_bt);
    leftButton = (TextView) rootView.findViewById(ViewIdIds.tv_bt_left);
    rightButton = (TextView) rootView.findViewById(ViewIdIds.tv_bt_right);
    centerText = (TextView) rootView.findViewById(ViewIdIds.tv_center);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      centerText.setBackground(DrawableUtils.createRoundRect(0xFFFF0000, DisplayUtils.dpToPx(4.0F, activity)));
      leftButton.setBackground(DrawableUtils.createStrokedRoundRect(0xFFFFFFFF, DisplayUtils.dpToPx(4.0F, activity), DisplayUtils.dpToPx(2.0F, activity), 0xFFFF0000));
      rightButton.setBackground(DrawableUtils.createRoundRect(0xFFFF0000, DisplayUtils.dpToPx(4.0F, activity)));
    } else {
      centerText.setBackgroundDrawable(DrawableUtils.createRoundRect(0xFFFF0000, DisplayUtils.dpToPx(4.0F, activity)));
      leftButton.setBackgroundDrawable(DrawableUtils.createStrokedRoundRect(0xFFFFFFFF, DisplayUtils.dpToPx(4.0F, activity), DisplayUtils.dpToPx(2.0F, activity), 0xFFFF0000));
      rightButton.setBackgroundDrawable(DrawableUtils.createRoundRect(0xFFFF0000, DisplayUtils.dpToPx(4.0F, activity)));
    }
  }

  private void initHeadBarListeners() {
    // Action 0 goes back through the SdkManager navigator, not the WebView history.
    headBar.setActionOnClickListener(0, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SdkManager.getInstance().getNavigator().goBack();
      }
    });
    headBar.setLeftBtnOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeWebView();
      }
    });
    // The loading bar's back button steps back in history and closes the view only when there is
    // no history left.
    loadingBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!goBackIfPossible()) {
          closeWebView();
        }
      }
    });
    loadingClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeWebView();
      }
    });
  }

  /**
   * Returns false when the view has already been closed or never opened.
   */
  public boolean closeForumView() {
    return closeWebView();
  }

  // 输入框消失
  public void dismissInputTool() {
    // Requires inputTool, so it is usable only after onShow.
    inputTool.hideWithAnimation(hideAnimation);
  }

  public void showInputTool(boolean disableImg, boolean disableAt, boolean isShowKeyboard) {
    inputTool.showWithAnimation(showAnimation, disableImg, disableAt, isShowKeyboard);
  }

  /**
   * Sizes the window to the given dimensions at once and then builds the view; returns null
   * without building when activity or container is null.
   */
  public View onShow(Activity activity, RelativeLayout container, int screenWidth, int screenHeight) {
    if (activity != null && container != null) {
      DisplayUtils.adjustWindowSize(activity, screenWidth, screenHeight);
      return createWebView(activity, container);
    }
    return null;
  }

  /**
   * Width and height are zero before layout, so the window is sized from the container on its
   * first pre-draw, while the view is still built and returned at once. The listener removes
   * itself so sizing runs once.
   */
  public View onShow(final Activity activity, final RelativeLayout container) {
    if (activity != null && container != null) {
      container.getViewTreeObserver().addOnPreDrawListener(
              new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                  container.getViewTreeObserver().removeOnPreDrawListener(this);
                  int screenWidth = container.getWidth();
                  int screenHeight = container.getHeight();
                  DisplayUtils.adjustWindowSize(activity, screenWidth, screenHeight);
                  return true;
                }
              }
      );
      return createWebView(activity, container);
    }
    return null;
  }

  public boolean onActResultWebView(int requestCode, int resultCode, Intent data) {
    // Returns true when a result was consumed. A pending Lollipop callback takes every request
    // code, and codes it does not know return false from there without reaching the branches
    // below.
    Logger2.log(TAG, "onActResult, requestCode=" + requestCode + ", resultCode=" + resultCode
            + ", data=" + ((data == null) ? "null" : (data.getData() + ", SDK=" + Build.VERSION.SDK_INT))
            + ", handleMsg=" + uploadMessage + ", cameraPath=" + tmpTakePhotoName);

    if (uploadMessageAboveL != null) {
      return handleAboveLollipopResult(requestCode, resultCode, data);
    }
    Logger2.log(TAG, "mUploadMessageAboveL is null");
    // The older picker path answers the page with one URI: a content URI becomes a file URI
    // through the helper for the running release, and a cancelled pick answers null.
    if (requestCode == FILE_CHOOSE_RESULT_CODE || requestCode == 0x00010001) {
      if (uploadMessage == null) return false;
      Uri result = null;

      if (data != null && resultCode == Activity.RESULT_OK) {
        result = data.getData();
        if (result != null && result.toString().startsWith("content://")) {
          Logger2.log(TAG, "StartsWith:" + result.toString().startsWith("content://"));
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            result = UriPathUtils.toFileUri(activity, result);
          } else {
            result = LegacyPathUtils.toFileUri(activity, result);
          }
          Logger2.log(TAG, result.toString());
        }
      }
      uploadMessage.onReceiveValue(result);
      uploadMessage = null;
      return true;
    } else if (requestCode == GET_IMAGE_VIA_CAMERA || requestCode == 0x00010002) {
      // On Q and later a cancelled capture deletes the empty MediaStore row that was inserted for
      // it and returns false.
      if (resultCode != Activity.RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        if (!TextUtils.isEmpty(tmpTakePhotoUri)) {
          Uri uriCamera = Uri.parse(tmpTakePhotoUri);
          if (uriCamera != null) {
            activity.getContentResolver().delete(uriCamera, null, null);
          }
        }
        return false;
      }
      // With no pending page callback the shot is treated as an input-bar photo: it is added to
      // the selected photos, the selection is refreshed and the strip is redrawn.
      if (uploadMessage == null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // On Q the id comes from the digits of the content URI, while the path fields take
          // tmpTakePhotoName as it stands.
          String imageId = extractDigits(tmpTakePhotoUri);
          Logger2.info("imageId is " + imageId + " mTempTakePhotoUriString " + tmpTakePhotoUri);
          PhotoItem photo;
          photo = new PhotoItem();
          photo.setId(imageId);
          photo.setUri(Uri.parse(tmpTakePhotoUri));
          photo.setPath(tmpTakePhotoName);
          photo.setDisplayName("");
          photo.setOriginalPath(tmpTakePhotoName);
          photo.setOrientation(0);
          SdkManager.getInstance().getSelectedPhotoManager().addPhoto(photo);
          SdkManager.getInstance().getSelectedPhotoManager().refresh();
          Logger2.debug(TAG, "SIZE=" + SdkManager.getInstance().getSelectedPhotoManager().getSize());
          inputTool.refreshPhotos();
        } else {

          // 若文件不存在，直接返回
          if (!new File(tmpTakePhotoName).exists()) return true;
          // Below Q the file path itself serves as the photo id and no URI is set.
          String imageId = tmpTakePhotoName;
          Logger2.info("imageId is " + imageId);
          PhotoItem photo;
          photo = new PhotoItem();
          photo.setId(imageId);
          photo.setUri(null);
          photo.setPath(tmpTakePhotoName);
          photo.setDisplayName("");
          photo.setOriginalPath(tmpTakePhotoName);
          photo.setOrientation(0);
          SdkManager.getInstance().getSelectedPhotoManager().addPhoto(photo);
          SdkManager.getInstance().getSelectedPhotoManager().refresh();
          Logger2.debug(TAG, "SIZE=" + SdkManager.getInstance().getSelectedPhotoManager().getSize());
          inputTool.refreshPhotos();
        }
        return true;
      }
      // The page gets the content URI on Q, a file URI below Q when the file exists, or null
      // otherwise; the name is cleared so the next capture starts fresh.
      Uri uri = null;
      if (resultCode == Activity.RESULT_OK) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          uri = Uri.parse(tmpTakePhotoUri);
        } else {
          if (new File(tmpTakePhotoName).exists()) {
            uri = Uri.parse("file://" + tmpTakePhotoName);
            Logger2.log(TAG, uri.toString());
          }
        }
      }
      tmpTakePhotoName = null;
      uploadMessage.onReceiveValue(uri);
      uploadMessage = null;
      return true;

    } else if (requestCode == FILE_CHOOSE_INNER_CODE) {
      // The album has already updated the shared selection, so only the input bar needs redrawing.
      Logger2.debug(TAG, "onActResultWebView: showPhotoPrepare");
      if (inputTool != null) {
        inputTool.refreshPhotos();
      }
      return true;
    } else if (requestCode == FILE_CHOOSE_REPLY_CODE) {
      // Each selected photo is encoded: below Q its file is read straight to base64, and from Q a
      // scaled bitmap is decoded from its URI (rebuilt from the id on the external images table
      // when absent) and given the data:image/gif;base64 prefix. A photo that cannot be encoded
      // only raises a toast and is left out.
      JSONObject jsonObject = new JSONObject();
      String evaJs;
      String url;
      SelectedPhotoManager selectedPhotoManager = SdkManager.getInstance().getSelectedPhotoManager();
      Logger2.debug(TAG, "onActResultWebView: size=" + selectedPhotoManager.getCount());
      try {
        JSONArray encodeList = new JSONArray();
        PhotoItem photoItem;
        String encode;
        for (int i = 0; i < selectedPhotoManager.getCount(); i++) {
          photoItem = selectedPhotoManager.getPhotoList().get(i);
          if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            encode = ImageUtils.encodeFileToBase64(photoItem.getPath());
          } else {
            String path = photoItem.getPath();
            String id = photoItem.getId();
            Uri uri = photoItem.getUri();
            if (uri == null) {
              uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
            Bitmap bitmap = ImageUtils.decodeScaledBitmap(activity, uri, path);
            encode = bitmap == null ? null : "data:image/gif;base64," + ImageUtils.bitmapToBase64(bitmap);
            if (bitmap != null)
              bitmap.recycle();
          }

          if (encode == null) {
            Toast.makeText(activity, activity.getString(StringIds.web_sdk_picture_too_large), Toast.LENGTH_SHORT).show();
          } else {
            encodeList.put(encode);
          }
        }
        jsonObject.put("images", encodeList);
      } catch (Exception e) {
        e.printStackTrace();
      }

      evaJs = jsonObject.toString();
      Logger2.debug("dy_websdk", "ForumView, sdkInt: " + Build.VERSION.SDK_INT);
      // KitKat and later run the call with evaluateJavascript; older releases load it as a
      // javascript: URL. The JSON text sits between single quotes.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        url = "replyc2web('" + evaJs + "')";
        Logger2.warn("sendMsgToWeb evaJs : " + url);
        webView.evaluateJavascript(url, null);
      } else {
        url = "javascript:replyc2web('" + evaJs + "')";
        Logger2.warn("sendMsgToWeb url : " + url);
        webView.loadUrl(url);
      }
      // The selection is cleared once it has been sent, so the next reply starts empty.
      selectedPhotoManager.clear();
    }

    return false;
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  private boolean handleAboveLollipopResult(int requestCode, int resultCode, Intent intent) {
    Uri[] results = null;
    if (requestCode == FILE_CHOOSE_RESULT_CODE || requestCode == 0x00010001) {
      if (intent != null && resultCode == Activity.RESULT_OK) {
        String dataString = intent.getDataString();
        Logger2.log(TAG, "onActResultWebViewAboveLollipop data is " + dataString);
        ClipData clipData = intent.getClipData();
        if (clipData != null) {
          results = new Uri[clipData.getItemCount()];
          Logger2.log(TAG, "onActResultWebViewAboveLollipop clipData.getItemCount() is " + clipData.getItemCount());
          for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            results[i] = item.getUri();
          }
        }

        if (dataString != null)
          results = new Uri[]{Uri.parse(dataString)};

        if (results != null) {
          Logger2.debug(TAG, "onActResultWebViewAboveLollipop results.length is " + results.length);
        } else {
          Logger2.debug(TAG, "onActResultWebViewAboveLollipop results is null");
        }
        if (results != null) {
          for (int i = 0; i < results.length; i++) {
            Uri uri = results[i];
            if (uri != null) {
              Logger2.log(TAG, "uri.toString " + uri.toString());
            }
            if (uri != null && uri.toString().startsWith("content://")) {
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uri = UriPathUtils.toFileUri(activity, uri);
              } else {
                uri = LegacyPathUtils.toFileUri(activity, uri);
              }
              Logger2.log(TAG, uri.toString());
              results[i] = uri;
            }
          }
        }
      }

      uploadMessageAboveL.onReceiveValue(results);
      uploadMessageAboveL = null;
      Logger2.log(TAG, "onActResultWebViewAboveLollipop mUploadMessageAboveL = null");
      return true;

    } else if (requestCode == GET_IMAGE_VIA_CAMERA || requestCode == 0x00010002) {

      // On success the page gets the MediaStore URI on Q, or a file URI below Q when the file
      // exists; otherwise it gets null.
      if (resultCode == Activity.RESULT_OK) {

        String cameraPhotoName = tmpTakePhotoName;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          results = new Uri[]{Uri.parse(tmpTakePhotoUri)};
        } else if (new File(cameraPhotoName).exists()) {
          results = new Uri[]{Uri.parse("file://" + cameraPhotoName)};
        }
      }
      Logger2.debug(TAG, "onActResultWebView " + tmpTakePhotoName);
      uploadMessageAboveL.onReceiveValue(results);
      Logger2.debug(TAG, "onActResultWebView onReceiveValue");
      tmpTakePhotoName = null;
      uploadMessageAboveL = null;
      Logger2.log(TAG, "onActResultWebViewAboveLollipop GET_IMAGE_VIA_CAMERA mUploadMessageAboveL = null");
      return true;
    }
    return false;

  }

  public boolean onBackKeyDown() {

    // Back first leaves a fullscreen video, then steps back in history, and only then closes the
    // view; it returns false only when the view was already closed.
    if (webChromeClient != null && webChromeClient.hasCustomView()) {
      webChromeClient.onHideCustomView();
      return true;
    } else if (!goBackIfPossible()) {
      Logger2.debug(TAG, "onBackKeyDown on back act");
      return closeWebView();
    }
    return true;
  }

  private boolean closeWebView() {
    // Removing the root view and shutting the executor down happen once, and a second call returns
    // false. The close callback and SdkManager reset run only when a callback is registered, and
    // the orientation is restored only when portrait mode changed it.
    if (rootView != null) {
      container.removeView(rootView);
      rootView = null;
      executor.shutdown();
    } else {
      return false;
    }

    if (SdkManager.getCallBack() != null) {
      SdkManager.getCallBack().callBack();
      SdkManager.getInstance().reset();
    }
    SdkWebViewClient.clear();
    if (portraitOnly && originalOrientation != activity.getRequestedOrientation()) {
      activity.setRequestedOrientation(originalOrientation);
    }
    return true;
  }

  private boolean goBackIfPossible() {
    // On success the input bar is also hidden, so it does not stay open over the previous page.
    Logger2.debug(TAG, "onWebViewBack: canGoBack=" + webView.canGoBack());
    if (webView.canGoBack()) {
      webView.goBack();
      dismissInputTool();
      return true;
    }
    return false;
  }

  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Forwards the host's permission results so the grant or denial callbacks can fire.
    if (permissionManager != null) {
      permissionManager.handleResult(requestCode, permissions, grantResults);
    }
  }

  private void activateCamera() {
    // Capturing needs external storage mounted; otherwise a toast shows and the page gets null.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      try {
        String savePath = Environment.getExternalStorageDirectory().getPath();

        // Without both storage permissions the photo goes to the app's own external files
        // directory instead of the shared root; either way it goes under a cache subfolder,
        // created when missing.
        if (!PermissionManager.hasPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
          savePath = activity.getExternalFilesDir(null).getPath();
          Logger2.log("test", "change external to internal");
        }
        Logger2.log("path is", savePath);
        savePath += File.separator + "cache" + File.separator;
        File saveFile = new File(savePath);
        if (!saveFile.exists()) {
          saveFile.mkdirs();
        }
        Intent intentCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name is p, the current time in milliseconds and .jpg, so successive captures get
        // distinct files.
        String fileName = "p" + System.currentTimeMillis() + ".jpg";
        File savedImg = new File(saveFile, fileName);
        Logger2.debug(TAG, "activateCamera " + savedImg.getAbsolutePath());
        Uri fileUri;
        // On Q the camera writes into a new MediaStore row and the file path is not used; from N
        // to P the file is shared through FileProvider under the package name plus .fileprovider;
        // below N a plain file URI is passed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          fileUri = createImageUri();
          Logger2.log(TAG, "createImageUri " + fileUri.toString());
          tmpTakePhotoUri = fileUri.toString();
        } else {
          setTmpTakePhotoName(savedImg.getAbsolutePath());
          fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                  ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", savedImg)
                  : Uri.fromFile(savedImg);
        }

        intentCapture.putExtra("orientation", 0);
        intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        activity.startActivityForResult(intentCapture, GET_IMAGE_VIA_CAMERA);

      } catch (Exception e) {
        // Any failure while preparing the capture shows a toast and answers the page with null.
        Logger2.error(TAG, "catch exception: " + e.getMessage());
        Toast.makeText(activity, activity.getString(StringIds.web_sdk_save_path_not_found), Toast.LENGTH_SHORT).show();
        answerFileChooserWithNull();
      }
    } else {
      Toast.makeText(activity, activity.getString(StringIds.web_sdk_sdcard_not_found), Toast.LENGTH_SHORT).show();
      answerFileChooserWithNull();
    }
  }

  /** The camera can't start: the waiting file chooser gets no file, so the page can ask again. */
  private void answerFileChooserWithNull() {
    if (uploadMessage != null) {
      uploadMessage.onReceiveValue(null);
      uploadMessage = null;
    }
    if (uploadMessageAboveL != null) {
      uploadMessageAboveL.onReceiveValue(null);
      uploadMessageAboveL = null;
    }
  }

  void showLoadError() {
    // Hides the progress indicators at once, then after 750 ms shows the retry view and loads
    // about:blank. loadError is set before that load so its finish keeps the loading bar up, and
    // the rootView check skips the work when the view closed during the delay.
    Toast.makeText(activity, activity.getString(StringIds.web_sdk_network_error), Toast.LENGTH_SHORT).show();
    loadingSpinner.setVisibility(View.INVISIBLE);
    progressBar.setVisibility(View.GONE);
    new Handler().postDelayed(new Runnable() {
      public void run() {
        activity.runOnUiThread(new Runnable()// UI操作
        {
          @Override
          public void run() {
            if (rootView != null) {
              loadingBar.setVisibility(View.VISIBLE);
              refreshLayout.setVisibility(View.VISIBLE);
              loadError = true;
              dismissInputTool();
              webView.loadUrl("about:blank");
            }
          }
        });
      }
    }, 750L);
  }

  private String normalizeUrl(String url) {
    if (url == null) {
      url = "";
    }
    String scheme = null;
    try {
      scheme = new URI(url).getScheme();
    } catch (URISyntaxException e) {
      e.printStackTrace();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
    if (TextUtils.isEmpty(scheme)) {
      url = "http://" + url;
    }
    return url;
  }

  private void updateTitle(String title) {
    // Falls back to the WebView's title when given none. Empty titles, about:blank and titles that
    // look like a URL are ignored: the pattern needs text, a dot, text, a slash and text, so
    // host.name/path is skipped while Forum Home is shown.
    if (title == null) title = webView.getTitle();
    if (title == null || title.length() == 0 || title.equals("about:blank") || title.matches("[\\s\\S]+\\.[\\s\\S]+\\/[\\s\\S]+"))
      return;
    headBar.setTitle(title);
  }

  public void isLog(boolean isLog) {
    // Writes a static flag, so it affects every instance and later log calls.
    WebSdkConfig.logEnabled = isLog;
  }

  public void setIsOpenJsInterfaceSupport(boolean isOpenJsInterfaceSupport) {
    // Must be called before setOnWebViewCallback, which registers the callback only when this flag
    // is already true.
    WebSdkConfig.jsInterfaceSupport = isOpenJsInterfaceSupport;
  }

  public void setTmpTakePhotoName(String tmpTakePhotoName) {
    Logger2.debug(TAG, "setTmpTakePhotoName: " + tmpTakePhotoName);
    this.tmpTakePhotoName = tmpTakePhotoName;
  }

  public void setSourceUrl(String sourceUrl) {
    // A null URL is treated as empty, then trimmed and normalized; the value is used by the next
    // createWebView and by the retry link.
    this.sourceUrl = sourceUrl;
    if (sourceUrl == null) {
      this.sourceUrl = "";
    }
    this.sourceUrl = this.sourceUrl.trim();

    this.sourceUrl = normalizeUrl(this.sourceUrl);
  }

  public void setPattern(int pattern) {
    // With 0 the loading bar hides when a page finishes; any other value shows it on every page
    // start and the page-finish handlers never hide it.
    this.pattern = pattern;
    Logger2.debug(TAG, "WithInputToolWebActivity setPattern:" + this.pattern);
  }

  public void sendInputBarHeight(int offsetHeight) {
    // For a height of 120 the call is javascript:paramc2web('120'), loaded into the current page.
    String url = JS_PRE + FUNCTION_PARAM_TO_WEB + "('" + offsetHeight + "')";
    this.webView.loadUrl(url);
  }


  public void sendMsgToWeb(String str) {
    // Runs on the executor thread: photos are encoded here, and the toasts and WebView calls are
    // posted to the UI thread. The JSON holds the encoded images and the typed text under content.
    JSONObject jsonObject = new JSONObject();
    PhotoItem photo;
    String encode;
    final SelectedPhotoManager selectedPhotoManager = SdkManager.getInstance().getSelectedPhotoManager();

    // Hands the current activity to SdkManager before encoding.
    SdkManager.getInstance().setActivity(activity);
    try {
      //构建json串
      JSONArray encodeList = new JSONArray();
      for (int i = 0; i < selectedPhotoManager.getCount(); i++) {
        photo = selectedPhotoManager.getPhotoList().get(i);
        // Same encoding as the reply result: base64 from the file below Q, a scaled bitmap with a
        // data prefix from Q on, and a toast instead of an entry when encoding fails.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
          encode = ImageUtils.encodeFileToBase64(photo.getPath());
        } else {
          String path = photo.getPath();
          String id = photo.getId();
          Uri uri = photo.getUri();
          if (uri == null) {
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
          }
          Bitmap bitmap = ImageUtils.decodeScaledBitmap(activity, uri, path);
          encode = bitmap == null ? null : "data:image/gif;base64," + ImageUtils.bitmapToBase64(bitmap);
          Logger2.info("encode is " + encode);
          if (bitmap != null)
            bitmap.recycle();
        }
        if (encode == null) {
          activity.runOnUiThread(new Runnable()// UI操作
          {
            @Override
            public void run() {
              Toast.makeText(activity, activity.getString(StringIds.web_sdk_picture_too_large), Toast.LENGTH_SHORT).show();
            }
          });
        } else {
          encodeList.put(encode);
        }
      }
      jsonObject.put("images", encodeList);
      jsonObject.put("content", str);
    } catch (Exception e) {
      e.printStackTrace();
    }
    final String evaJs = jsonObject.toString();
    Logger2.warn("sendMsgToWeb url : " + evaJs.length() + " content is " + evaJs);
    activity.runOnUiThread(new Runnable()// UI操作
    {
      @Override
      public void run() {
        // pass the JSON text as a properly escaped JS string literal
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          // JSONObject.quote wraps the JSON text in double quotes and escapes its quotes and
          // backslashes, so content such as He said "hi" arrives as one string argument.
          String url = "replyc2web(" + JSONObject.quote(evaJs) + ")";
          Logger2.warn("sendMsgToWeb1 evaJs : " + url);
          webView.evaluateJavascript(url, null);
        } else {
          String url = "javascript:replyc2web(" + JSONObject.quote(evaJs) + ")";
          Logger2.warn("sendMsgToWeb1 url : " + url);
          webView.loadUrl(url);
        }
        // The selection and the input text are cleared only after the call has been issued, on the
        // UI thread.
        selectedPhotoManager.clear();
        inputTool.clearInput();
        inputTool.onMessageSent();
      }
    });

  }

  public void setWebViewPortrait() {
    // Only records the flag; createWebView applies it on the first pre-draw and closeWebView
    // undoes it.
    portraitOnly = true;
  }

  private void setPortraitOrientation() {
    // Skips a finishing activity and requests portrait only when it is not already requested.
    if (activity != null && !activity.isFinishing()) {
      if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
    }
  }

  public void setOnWebViewCallback(OnWebCallBack onWebCallBack) {
    // The callback is passed on only when JS interface support was already enabled at the time of
    // this call.
    if (WebSdkConfig.jsInterfaceSupport)
      SdkManager.setWebViewCallback(onWebCallBack);
  }

  public void setOnWebViewCloseCallback(OnWebViewCloseCallBack onWebViewCloseCallback) {
    SdkManager.setWebViewCloseCallback(onWebViewCloseCallback);
  }

  public void showBottomBtBarAble(boolean able) {
    // Before the views exist this only records the flag, which createWebView applies later;
    // afterward it lays the bar out or hides it at once.
    showBottomBtBar = able;
    if (bottomBar == null) {
      return;
    }
    if (able) {
      layoutBottomBar();
    } else {
      bottomBar.setVisibility(View.GONE);
    }
  }

  public void setBottomBtInfo(String leftText, Runnable leftBtAction, String rightText, Runnable rightBtAction) {
    // Only stores the values; they take effect the next time layoutBottomBar runs.
    this.leftBtText = leftText;
    this.leftBtAction = leftBtAction;
    this.rightBtText = rightText;
    this.rightBtAction = rightBtAction;
  }

  private void updateBottomButtons() {
    // An empty right text selects the single centered button, which shows the left text and runs
    // the left action; otherwise both buttons show with their own texts and actions. Missing
    // actions make the clicks do nothing.
    if (oneButtonLayout == null || twoButtonLayout == null) return;

    if (TextUtils.isEmpty(rightBtText)) {
      oneButtonLayout.setVisibility(View.VISIBLE);
      twoButtonLayout.setVisibility(View.GONE);
      centerText.setText(!TextUtils.isEmpty(leftBtText) ? leftBtText : "");
      centerText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (leftBtAction != null) leftBtAction.run();
        }
      });
    } else {
      oneButtonLayout.setVisibility(View.GONE);
      twoButtonLayout.setVisibility(View.VISIBLE);
      leftButton.setText(TextUtils.isEmpty(leftBtText) ? "" : leftBtText);
      leftButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (leftBtAction != null) leftBtAction.run();
        }
      });
      rightButton.setText(!TextUtils.isEmpty(rightBtText) ? rightBtText : "");
      rightButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (rightBtAction != null) rightBtAction.run();
        }
      });
    }
  }

  private void adjustBottomBarHeight(int height) {
    // Applies only when the parent is a RelativeLayout. Padding is one twelfth of the height at
    // top and bottom and text is half the height in pixels, so a 240 px bar gets 20 px padding and
    // 120 px text.
    if (bottomBar.getParent() instanceof RelativeLayout) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
      params.height = height;
      bottomBar.setLayoutParams(params);
      bottomBar.setPadding(0, height / 12, 0, height / 12);
      leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2);
      rightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2);
      centerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 2);
    }
  }

  private void layoutBottomBar() {
    // An unmeasured container defers the work to its first pre-draw. The bar height is 12 percent
    // of the container's inner height, computed as 12 * h / 100 in integers, so 2000 px gives 240
    // px. The bar stays hidden when the left text is empty, even if a right text is set.
    if (bottomBar == null || container == null) return;
    if (container.getHeight() <= 0) {
      container.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          container.getViewTreeObserver().removeOnPreDrawListener(this);
          int rootHeight = container.getHeight() - container.getPaddingTop() - container.getPaddingBottom();
          if (rootHeight <= 0) return true;

          updateBottomButtons();
          adjustBottomBarHeight(12 * rootHeight / 100);
          if (TextUtils.isEmpty(leftBtText))
            return true;
          bottomBar.setVisibility(View.VISIBLE);
          bottomBar.requestLayout();
          return true;
        }
      });
      return;
    }
    int rootViewHeight = container.getHeight() - container.getPaddingTop() - container.getPaddingBottom();
    updateBottomButtons();
    adjustBottomBarHeight(12 * rootViewHeight / 100);
    if (TextUtils.isEmpty(leftBtText))
      return;
    bottomBar.setVisibility(View.VISIBLE);
    bottomBar.requestLayout();
  }

  /**
   * Drives the loading bar, progress bar and retry view from page events, and passes the two
   * payment-app schemes to the system.
   */
  class MyWebViewClient extends SdkWebViewClient {

    public MyWebViewClient(WebView webView) {
      super(webView);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

      // Page finish can arrive before progress reaches 100, so the indicators are hidden here only
      // at 100 and otherwise by onProgressChanged.
      if (ForumView.this.webView.getProgress() >= 100) {
        loadingSpinner.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
      }
      if (pattern == 0 && !loadError) {
        Logger2.log(SdkWebViewClient.TAG, "webViewOpt, pageFinished loading bar GONE");
        loadingBar.setVisibility(View.GONE);
      }
      currentUrl = url;
      String title = ForumView.this.webView.getTitle();
      updateTitle(title);
      Logger2.log(SdkWebViewClient.TAG, "webViewOpt, pageFinished, progress=" + ForumView.this.webView.getProgress() + ", url=" + url + ", pattern=" + pattern);
      // about:blank is what the error path loads, so its finish shows the retry view again.
      if (url.equals("about:blank")) {
        loadingBar.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.VISIBLE);
      }
      super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {

      // Loading about:blank keeps loadError, so the error state survives the blank page that the
      // error path loads.
      if (!"about:blank".equals(url))
        loadError = false;

      refreshLayout.setVisibility(View.GONE);
      loadingSpinner.setVisibility(View.VISIBLE);
      progressBar.setProgress(0);
      progressBar.setVisibility(View.VISIBLE);
      if (pattern != 0)
        loadingBar.setVisibility(View.VISIBLE);

      Logger2.log(SdkWebViewClient.TAG, "webViewOpt, pageStart, url=" + url);

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String desc,
                                String failingUrl) {

      // Every error code except the unsupported-scheme and unsupported-auth-scheme ones counts as
      // a network failure and gets the same delayed retry screen as showLoadError; those two go to
      // the superclass.
      boolean isNetworkError = errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME
              && errorCode != WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME;

      if (isNetworkError) {
        Toast.makeText(activity, activity.getString(StringIds.web_sdk_network_error), Toast.LENGTH_SHORT).show();
        loadingSpinner.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
          public void run() {
            activity.runOnUiThread(new Runnable()// UI操作
            {
              @Override
              public void run() {
                if (rootView != null) {
                  loadingBar.setVisibility(View.VISIBLE);
                  refreshLayout.setVisibility(View.VISIBLE);
                  loadError = true;
                  dismissInputTool();
                  ForumView.this.webView.loadUrl("about:blank");
                }
              }
            });
          }
        }, 750L);
      } else {
        super.onReceivedError(view, errorCode, desc, failingUrl);
      }

      Logger2.log(SdkWebViewClient.TAG, "webViewOpt, pageError, errorCode=" + errorCode + ", desc=" + desc + ", url=" + failingUrl);
    }

    /**
     * Only a 502 or 504 on the main frame switches to the error screen; errors on images or
     * scripts are just logged.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
      super.onReceivedHttpError(view, request, errorResponse);
      Logger2.log(SdkWebViewClient.TAG, "onReceivedHttpError, stateCode=" + errorResponse.getStatusCode());
      int statusCode = errorResponse.getStatusCode();
      if ((502 == statusCode || 504 == statusCode) && request.isForMainFrame()) {
        showLoadError();
      }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
      Logger2.error(SdkWebViewClient.TAG, "SslError " + error.toString());
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);

      builder.setMessage(StringIds.web_sdk_ssl_error);
      builder.setPositiveButton(StringIds.web_sdk_ssl_continue, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          handler.proceed();
        }
      });
      builder.setNegativeButton(StringIds.web_sdk_ssl_cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          handler.cancel();
        }
      });

      final AlertDialog dialog = builder.create();
      dialog.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
      currentUrl = url;
      webView.requestFocus();
      Logger2.log(SdkWebViewClient.TAG, "webViewOpt, pageOverride, url=" + url);

      try {
        if (isExternalPayLink(url)) {
          openExternalApp(url);
          return true;
        }
      } catch (Exception e) {
        if (activity != null) {
          Toast.makeText(activity, StringIds.web_sdk_fail_open_pay_app, Toast.LENGTH_LONG).show();
        }
      }
      return super.shouldOverrideUrlLoading(webView, url);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, WebResourceRequest request) {
      currentUrl = request.getUrl().toString();
      webView.requestFocus();
      Logger2.log(SdkWebViewClient.TAG, "N shouldOverrideUrlLoading WebView url  " + webView.getUrl());
      Logger2.log(SdkWebViewClient.TAG, "N webViewOpt, pageOverride, url=" + request.getUrl().toString());
      String url = request.getUrl().toString();
      try {
        if (isExternalPayLink(url)) {
          openExternalApp(url);
          return true;
        }
      } catch (Exception e) {
        if (activity != null) {
          Toast.makeText(activity, StringIds.web_sdk_fail_open_pay_app, Toast.LENGTH_LONG).show();
        }
      }
      return super.shouldOverrideUrlLoading(webView, request);
    }

    private boolean isExternalPayLink(String url) {
      // True only for a non-empty URL starting with one of the two payment-app schemes.
      return !TextUtils.isEmpty(url) && (url.startsWith("weixin://") || url.startsWith("alipays://"));
    }

    private void openExternalApp(String url) {
      if (TextUtils.isEmpty(url)) return;
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(url));
      if (activity != null) {
        activity.startActivity(intent);
      }
    }
  }

  /**
   * Handles fullscreen video, progress, titles and file-chooser requests. The activity is held
   * weakly for the fullscreen views, while the progress and chooser code uses the outer class's
   * fields.
   */
  class MyWebChromeClient extends WebChromeClient {
    private WeakReference<Activity> activityRef = null;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private FullscreenContainer fullscreenContainer;
    private WebView webView;

    MyWebChromeClient(Activity activity, WebView webView) {
      this.activityRef = new WeakReference<Activity>(activity);
      this.webView = webView;
    }

    /**
     * Rounds by adding 0.5 before truncating: 42 dp at density 2.75 is 115.5, which becomes 116
     * px.
     */
    private int dp2px(Context context, float dpValue) {
      float density = context.getResources().getDisplayMetrics().density;
      return (int) (dpValue * density + 0.5f);
    }

    boolean hasCustomView() {
      return customView != null;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onHideCustomView() {
      // Does nothing when the activity is gone or finishing or no custom view is showing;
      // otherwise it removes the fullscreen container from the decor view, tells the page through
      // the callback, and shows the WebView again.
      Activity activity = activityRef.get();
      if (null == activity || activity.isFinishing()) return;
      if (customView == null)
        return;

      customView.setVisibility(View.GONE);

      if (fullscreenContainer != null) {
        fullscreenContainer.removeView(customView);
        fullscreenContainer.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView())
                .removeView(fullscreenContainer);
      }


      customView = null;
      if (customViewCallback != null) {
        customViewCallback.onCustomViewHidden();
      }
      webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {

      // The activity's progress is updated on every step; at 100 the spinner and bar hide, and the
      // loading bar hides too unless pattern is nonzero or an error is showing.
      activity.setProgress(newProgress);

      if (newProgress >= 100) {
        loadingSpinner.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.GONE);
        if (pattern == 0 && !loadError)
          loadingBar.setVisibility(View.GONE);
      } else
        progressBar.setProgress(newProgress);

      super.onProgressChanged(webView, newProgress);
    }

    // WebChromeClient 覆写 onReceivedTitle
    @Override
    public void onReceivedTitle(WebView view, String title) {
      // Below M the HTTP error callback is not delivered, so a title containing 502 or 504, such
      // as 502 Bad Gateway, triggers the error screen instead.
      super.onReceivedTitle(view, title);
      updateTitle(title);
      Logger2.debug(TAG, "MyWebChromeClient onReceivedTitle: " + title);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !TextUtils.isEmpty(title)) {
        if (title.contains("502") || title.contains("504")) {
          showLoadError();
        }
      }
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
      Logger2.log(TAG, "MyWebChromeClient webViewOpt, receiveTouchIconUrl, url=" + url + ", precomposed=" + precomposed);
      super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      // The WebView is hidden before the check, and a second fullscreen request is ended at once
      // through its callback. A new full-screen container holding the view is added to the decor
      // view, with a 42 dp bottom margin in portrait and a 42 dp right margin otherwise.
      Activity activity = activityRef.get();
      if (null == activity || activity.isFinishing()) return;

      webView.setVisibility(View.INVISIBLE);
      // If a view already exists then immediately terminate the new one
      if (customView != null) {
        callback.onCustomViewHidden();
        return;
      }
      fullscreenContainer = new FullscreenContainer(activity);

      fullscreenContainer.addView(view);
      if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
        // requested orientation 1 or 7 is portrait: bottom margin, otherwise right margin
        int bottomMargin = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ? dp2px(activity, 42) : 0;
        int rightMargin = bottomMargin == 0 ? dp2px(activity, 42) : 0;
        ((FrameLayout.LayoutParams) view.getLayoutParams()).setMargins(0, 0, rightMargin, bottomMargin);
      }

      ((ViewGroup) activity.getWindow().getDecorView()).addView(fullscreenContainer);
      customView = view;
      customViewCallback = callback;
      fullscreenContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 打开文件选择器
     *
     * @param uploadMsg 来自网页的上传请求信息
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {

      Logger2.log(TAG, "MyWebChromeClient WebBroswerView, Android version 3.0-");

      openFileChooser(uploadMsg, "");

    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

      Logger2.log(TAG, "MyWebChromeClient WebBroswerView, Android version 3.0+" + acceptType);

      uploadMessage = uploadMsg;
      activateFileChooserMenu("image/*");

    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                String acceptType, String capture) {

      Logger2.log(TAG, "MyWebChromeClient WebBroswerView, Android version 4.1+");

      openFileChooser(uploadMsg, acceptType);

    }

    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
      // Returning true means this code will answer the callback, so every chooser path must call
      // it, with null on cancel. The callback is stored even when null.
      Logger2.log(TAG, "MyWebChromeClient WebBroswerView, Android version 5.0+");
      if (filePathCallback == null) {
        Logger2.log(TAG, "filePathCallback is null");
      }
      uploadMessageAboveL = filePathCallback;

      activateFileChooserMenu("image/*");
      return true;

    }

  }

}
