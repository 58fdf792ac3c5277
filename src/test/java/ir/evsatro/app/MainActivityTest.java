/*
 * Launches MainActivity through Page and checks the Capacitor bridge it builds: both plugins are
 * registered, the WebView loads the local origin, and the bridge's local server answers a GET for
 * the root with the app's HTML page.
 */
package ir.evsatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.getcapacitor.Bridge;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app starts as the launcher starts it. Also the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  @Test
  public void startsTheBridgeWithBothPluginsAndServesThePage() throws Exception {
    Page page = new Page();
    Bridge bridge = page.activity.getBridge();
    assertNotNull(bridge.getPlugin("WidgetBridge"));
    assertNotNull(bridge.getPlugin("HealthWorkout"));
    assertEquals("https://localhost", shadowOf(page.webView).getLastLoadedUrl());

    // The request goes to the local server directly, not through the WebView, so the page is read
    // from the response stream.
    WebResourceResponse response =
      bridge.getLocalServer().shouldInterceptRequest(get("https://localhost/"));
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    response.getData().transferTo(body);
    assertEquals("text/html", response.getMimeType());
    assertTrue(body.toString("UTF-8").contains("<title>Evsatro</title>"));
  }

  /**
   * A minimal main-frame GET with no headers, built by hand because WebResourceRequest is an
   * interface.
   */
  private static WebResourceRequest get(String url) {
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return true; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return false; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }
}
