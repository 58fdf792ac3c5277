// Stand-ins for what a device has and Robolectric doesn't: an installed WebView, which Capacitor's
// bridge checks before it loads the page, and the Health Connect service that the app's own
// getSystemService call finds. Install them before the app starts.
package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.health.connect.HealthConnectManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

public final class DeviceStandIns {
  private DeviceStandIns() {}

  public static void install() {
    PackageInfo webView = new PackageInfo();
    webView.packageName = "com.android.webview";
    webView.versionName = "130.0.6723.58";
    ShadowWebView.setCurrentWebViewPackage(webView);
    shadowOf(RuntimeEnvironment.getApplication()).setSystemService(
      Context.HEALTHCONNECT_SERVICE,
      Shadow.newInstanceOf(HealthConnectManager.class)
    );
    ShadowHealthConnectManager.reset();
  }
}
