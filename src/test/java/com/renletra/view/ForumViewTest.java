/*
 * Drives the game board's web page from outside, calling the WebViewClient, WebChromeClient and
 * named JavaScript interfaces the board registers, as the page and WebView would. It then checks
 * what the board evaluates in the page, starts, shows, or passes to the RecordedCalls that stands
 * in for Unity. Every test starts from a fresh board opened in openBoard. Work the board posts to
 * the main looper runs only when a test idles that looper, so several checks idle it first.
 */
package com.renletra.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.activity.PhotoPreviewActivity;
import com.renletra.misc.SdkWebViewClient;
import com.renletra.misc.WVJBWebViewClient;
import com.renletra.widget.FullscreenContainer;
import com.renletra.widget.JSKit;
import com.selvetra.gameboard.GBEntryActivity;
import com.selvetra.gameboard.RecordedCalls;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.resources.StringIds;
import app.resources.ViewIdIds;
import app.resources.core.SdkManager;
import app.resources.model.PhotoItem;
import app.resources.selection.SelectedPhotoManager;

/** The board's page events, driven through the clients and JavaScript objects it gives its WebView. */
@RunWith(RobolectricTestRunner.class)
public class ForumViewTest {
    /**
     * The page address given to OpenDYGameBoard; the retry test expects this address to be loaded
     * again.
     */
    private static final String URL = "http://example.org/board";
    /**
     * The url a page loads to say it has queued bridge messages; the board answers by fetching the
     * queue.
     */
    private static final String SIGNAL = "wvjbscheme://__WVJB_QUEUE_MESSAGE__";

    private final RecordedCalls unity = new RecordedCalls();
    private GBEntryActivity board;
    private WebView web;
    private ShadowWebView page;

    @Before
    public void openBoard() {
        UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GBEntryActivity.OpenDYGameBoard(URL, unity);
        // OpenDYGameBoard only asks the Unity activity to start the board, so the board is built
        // from the intent that activity recorded.
        board = Robolectric.buildActivity(GBEntryActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        web = board.findViewById(ViewIdIds.webbroswer);
        page = shadowOf(web);
    }

    /**
     * Calls a JavaScript interface by the name the board registered it under, as page script
     * would, passing its JSON text unchanged.
     */
    private void command(String name, String json) {
        ((JSKit) page.getJavascriptInterface(name)).postMessage(json);
    }

    private String lastJs() {
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void bridgeMessagesGoBothWays() throws Exception {
        // Finishing a load makes the board inject the bridge script that defines
        // window.WebViewJavascriptBridge.
        page.getWebViewClient().onPageFinished(web, URL);
        assertTrue(lastJs().contains("window.WebViewJavascriptBridge = {"));

        // The counter is read before the page's message arrives; answering with this id expects
        // the message's callbackId cb1 to have been registered under it.
        int id = SdkWebViewClient.mCallbackId;
        page.getWebViewClient().shouldOverrideUrlLoading(web, SIGNAL);
        // The fetched queue holds one message that asks for a reply under callbackId cb1.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("[{\"callbackId\":\"cb1\",\"data\":{\"ask\":\"coins\"}}]");
        SdkWebViewClient.callbackToJS(board, id, new JSONObject("{\"ok\":1}"));
        assertTrue(lastJs().startsWith("WebViewJavascriptBridge._handleMessageFromObjC('"));
        // The reply travels as JSON inside a JavaScript string literal, so its quotes show up
        // escaped.
        assertTrue(lastJs().contains("\\\"responseId\\\":\\\"cb1\\\""));

        // Sends a message to a page handler named h with no reply callback; the script runs only
        // after the main looper is idled.
        SdkWebViewClient.sendParamsToJS("h", "{\"a\":1}", (WVJBWebViewClient.WVJBResponseCallback) null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lastJs().contains("\\\"handlerName\\\":\\\"h\\\""));

        // Closing all pages hands Unity the data of the last queued message, as compact JSON text.
        command("closeallweb2c", "{}");
        assertEquals(List.of("{\"ask\":\"coins\"}"), unity.calls);
    }

    @Test
    public void aQueuedMessageKeepsItsEscapedCharacters() {
        page.getWebViewClient().shouldOverrideUrlLoading(web, SIGNAL);
        // evaluateJavascript answers the queue's JSON text as a JSON string.
        String message = "{\"text\":\"say \\\"hi\\\"\\nC:\\\\games\"}";
        // Quoting adds a second layer of escapes on top of the message's own. The board must strip
        // exactly that layer, so Unity gets the text with its escaped quotes, newline and
        // backslash intact.
        page.getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote("[{\"data\":" + message + "}]"));

        command("closeallweb2c", "{}");
        assertEquals(List.of(message), unity.calls);
    }

    @Test
    public void pageCommandsDriveTheBoard() {
        View inputBar = board.findViewById(ViewIdIds.input_bar);
        // With disableImg true, the input bar is shown but the function view is hidden.
        command("replywithparamweb2c", "{\"disableImg\":true,\"disableAt\":false,\"isShowKeyboard\":false}");
        assertEquals(View.VISIBLE, inputBar.getVisibility());
        assertEquals(View.GONE, board.findViewById(ViewIdIds.function).getVisibility());
        command("hideinputandsoftsweb2c", "{}");
        assertEquals(View.GONE, inputBar.getVisibility());

        command("newswitchweb2c", "{\"url\":\"http://example.org/next\",\"showNavbar\":false}");
        assertEquals("http://example.org/next", page.getLastLoadedUrl());
        // With page history present, closing the current page goes back one step instead of
        // closing the board.
        page.setCanGoBack(true);
        command("closecurrentweb2c", "{}");
        assertEquals(1, page.getGoBackInvocations());

        // images is a JSON array sent as a string, and index is a numeric string; the preview gets
        // the parsed list and index 1 as an int.
        command("switchphotopreviewweb2c", "{\"images\":\"[\\\"http://example.org/a.jpg\\\",\\\"http://example.org/b.jpg\\\"]\",\"index\":\"1\"}");
        Intent preview = shadowOf(board).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(1, preview.getIntExtra("index", -1));
        assertEquals("http://example.org/b.jpg", preview.getStringArrayListExtra("urls").get(1));
        assertTrue(unity.calls.isEmpty());
    }

    @Test
    public void photoSelectSendsTheChosenPhotosToThePage() throws Exception {
        // maxSelectNum becomes the album's max_num extra, and the album is started for result with
        // request code 4.
        command("photoselectweb2c", "{\"maxSelectNum\":3,\"isEditMode\":0}");
        ShadowActivity.IntentForResult album = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(PhotoAlbumForResultActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(3, album.intent.getIntExtra("max_num", 0));
        assertEquals(4, album.requestCode);

        // The user ticked one photo in the album.
        File jpeg = new File(board.getCacheDir(), "photo.jpg");
        // A real 8 by 8 JPEG, so the board has a readable file to turn into the data URI the page
        // receives.
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        PhotoItem photo = new PhotoItem();
        photo.setId("1");
        photo.setPath(jpeg.getPath());
        SelectedPhotoManager selection = SdkManager.getInstance().getSelectedPhotoManager();
        selection.add(photo);
        // The result carries no data intent, so the chosen photos can only come from the shared
        // selection.
        shadowOf(board).receiveResult(album.intent, Activity.RESULT_OK, null);

        // The page gets replyc2web with the photo as a data URI. The slash after data:image is
        // escaped, as JSON text writes it. The selection is emptied afterwards.
        assertTrue(lastJs(), lastJs().startsWith("replyc2web('{\"images\":[\"data:image\\/"));
        assertEquals(0, selection.getCount());
    }

    @Test
    public void theReplyBarSendsItsTextToThePage() throws Exception {
        command("replyweb2c", "{\"disableImg\":false}");
        EditText text = board.findViewById(ViewIdIds.edit_msg);
        text.setText("hi");
        board.findViewById(ViewIdIds.btn_send).performClick();

        // The message is built on the board's worker thread and handed to the page on the UI thread.
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to five seconds, sleeping to let the worker thread run and idling the main
        // looper so the posted evaluation happens.
        while (lastJs() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The reply is passed as a JavaScript string holding JSON with an empty images array and
        // the typed content, and the input is then cleared.
        assertEquals("replyc2web(\"{\\\"images\\\":[],\\\"content\\\":\\\"hi\\\"}\")", lastJs());
        assertEquals("", text.getText().toString());
    }

    @Test
    public void theFileChooserIsAnsweredFromTheAlbumOrWithNullOnCancel() {
        // Image read access is granted up front and a gallery is registered, so choosing the album
        // can start a pick activity.
        shadowOf(board.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        addGallery();
        List<Uri[]> answers = new ArrayList<>();
        WebChromeClient chrome = page.getWebChromeClient();

        // answers::add serves as the chooser's ValueCallback, recording each Uri array, or null,
        // that the board answers with.
        chrome.onShowFileChooser(web, answers::add, null);
        chooseInMenu(ViewIdIds.photoAlbum);
        ShadowActivity.IntentForResult pick = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/5");
        // A picked photo comes back as the result's data uri and is answered as a one-element
        // array.
        shadowOf(board).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertArrayEquals(new Uri[]{photo}, answers.get(0));

        chrome.onShowFileChooser(web, answers::add, null);
        PopupWindow menu = shadowOf(board.getApplication()).getLatestPopupWindow();
        // Cancelling from the menu must still answer the callback, with null, and dismiss the
        // popup.
        menu.getContentView().findViewWithTag("cancel").performClick();
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
        assertFalse(menu.isShowing());
    }

    @Test
    public void theFileChooserIsAnsweredWithNullWhenNoFileComes() {
        shadowOf(board.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        addGallery();
        WebChromeClient chrome = page.getWebChromeClient();

        // The older chooser: the picker answers OK with no file.
        List<Uri> picked = new ArrayList<>();
        // The older openFileChooser form answers with a single Uri instead of an array.
        chrome.openFileChooser(picked::add, "image/*", "");
        chooseInMenu(ViewIdIds.photoAlbum);
        ShadowActivity.IntentForResult pick = shadowOf(board).getNextStartedActivityForResult();
        // An OK result whose intent has no data is answered with null.
        shadowOf(board).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, picked.size());
        assertNull(picked.get(0));

        // No camera app: the chooser is still answered, so the page can ask again.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // checkActivities(true) makes Robolectric refuse intents that no registered activity
        // handles, and no camera app is registered.
        shadowOf(board.getApplication()).checkActivities(true);
        List<Uri[]> answers = new ArrayList<>();
        chrome.onShowFileChooser(web, answers::add, null);
        chooseInMenu(ViewIdIds.take_photo);
        // The board reports the failure with a toast and still answers the callback, with null.
        assertEquals(board.getString(StringIds.web_sdk_save_path_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    /** A gallery app that answers the album's pick. */
    private void addGallery() {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "org.example.gallery";
        gallery.activityInfo.name = "org.example.gallery.Pick";
        shadowOf(board.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
    }

    private void chooseInMenu(int id) {
        shadowOf(board.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    @Test
    public void loadErrorsOfferARetry() {
        // A host lookup failure on the board's own url shows the network error toast straight
        // away.
        page.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "offline", URL);
        assertEquals(board.getString(StringIds.web_sdk_network_error), ShadowToast.getTextOfLatestToast());
        // The retry layout and blank page appear only after the looper runs for a second, so the
        // board delays them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, board.findViewById(ViewIdIds.rl_refresh).getVisibility());
        assertEquals("about:blank", page.getLastLoadedUrl());

        board.findViewById(ViewIdIds.tv_refresh).performClick();
        assertEquals(URL, page.getLastLoadedUrl());
    }

    @Test
    public void aFailedImageOfThePageLeavesThePageShown() {
        // A request that is not for the main frame, as a page's image would be.
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://example.org/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // A 502 on that sub-resource must not replace the page with the retry layout.
        page.getWebViewClient().onReceivedHttpError(web, image, new WebResourceResponse("image/png", null, 502, "Bad Gateway", null, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, board.findViewById(ViewIdIds.rl_refresh).getVisibility());
        assertEquals(URL, page.getLastLoadedUrl());
    }

    @Test
    public void payLinksOpenOutsideSslErrorsAskAndVideoGoesFullScreen() {
        // A weixin: link is taken away from the WebView and handed to the system as an ACTION_VIEW
        // intent.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1"));
        Intent pay = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", pay.getDataString());

        boolean[] proceeded = new boolean[1];
        // The handler subclass records proceed, so the test can see the dialog's positive button
        // accept the error.
        page.getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://example.org/"));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(proceeded[0]);

        boolean[] hidden = new boolean[1];
        View video = new View(board);
        // Showing a custom view wraps it in a FullscreenContainer placed directly in the window's
        // decor view.
        page.getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.getParent() instanceof FullscreenContainer);
        ViewGroup decor = (ViewGroup) board.getWindow().getDecorView();
        assertEquals(decor, video.getParent().getParent());
        // While a custom view is shown, Back hides it through its callback instead of finishing
        // the board.
        board.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(hidden[0]);
        assertFalse(board.isFinishing());
    }
}
