/*
 * Tests how the download page handles links through the WebViewClient taken from the shadow
 * WebView. Setup marks the version as checked and the downloader as not running before the page is
 * built. With write storage granted, the app link starts DownloadService under a dialog; without
 * it, the page asks once and on denial opens the link outside with ACTION_VIEW, as it does for any
 * other link.
 */
package ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telririo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import services.download.DownloadService;
import testsupport.Started;
import utils.PlatformManager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped link is recorded by shouldOverrideUrlLoading and acted on in the next onLoadResource,
 * the two calls the WebView makes.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The app link is the one that triggers a download; OTHER_LINK stands for every other link.
     */
    private static final String APP_LINK = "https://www.sportsbook.example/apps/android";
    private static final String OTHER_LINK = "https://www.sportsbook.example/yardim";
    private WebViewActivity page;
    private ShadowApplication app;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void openPage() {
        // Static flags are set before the build so state left by other tests does not change what
        // the page does.
        PlatformManager.getInstance().isVersionChecked = true;
        DownloadService.isDownloaderRunnig = false;
        page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        app = shadowOf(page.getApplication());
        webView = page.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
    }

    @Test
    public void theAppLinkDownloadsWhenStorageIsAllowedAndOtherLinksOpenOutside() {
        app.grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(APP_LINK);
        assertTrue(Started.service(DownloadService.class));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A resource load not preceded by a tap, such as a stylesheet, finds no recorded link:
        // nothing more starts and nothing opens.
        client.onLoadResource(webView, "https://www.sportsbook.example/site.css");
        assertFalse(Started.service(DownloadService.class));
        assertNull(app.getNextStartedActivity());

        tap(OTHER_LINK);
        assertOpensOutside(OTHER_LINK);
    }

    @Test
    public void withoutStorageItAsksOnceThenOpensTheAppLinkOutside() {
        tap(APP_LINK);
        // Storage was not granted here, so the tap asks for WRITE_EXTERNAL_STORAGE; Robolectric
        // also records this request as an ACTION_REQUEST_PERMISSIONS activity start.
        PermissionsRequest asked = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, app.getNextStartedActivity().getAction());

        // The denial is returned with the request's own code and permissions, as the system would.
        page.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertOpensOutside(APP_LINK);

        tap(APP_LINK);
        assertOpensOutside(APP_LINK);
        // assertSame proves no second request was made: after a denial, the page opens the app
        // link outside straight away.
        assertSame(asked, shadowOf(page).getLastRequestedPermission());
        assertFalse(Started.service(DownloadService.class));
    }

    private void tap(String url) {
        // True means the page handles the link itself and the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        client.onLoadResource(webView, url);
    }

    private void assertOpensOutside(String url) {
        Intent viewer = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.parse(url), viewer.getData());
    }
}
