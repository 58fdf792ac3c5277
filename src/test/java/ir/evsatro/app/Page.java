package ir.evsatro.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import device.DeviceStandIns;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * The web page's side of the bridge: starts MainActivity on the device stand-ins and sends plugin
 * calls through the androidBridge channel as Capacitor's JavaScript does.
 */
final class Page {
  final MainActivity activity;
  final WebView webView;
  private int callbackId;

  Page() {
    DeviceStandIns.install();
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    webView = activity.getBridge().getWebView();
  }

  /** Sends the call and returns the reply that reaches window.Capacitor.fromNative. */
  JSONObject call(String plugin, String method, String options) throws Exception {
    return reply(send(plugin, method, options));
  }

  String send(String plugin, String method, String options) throws Exception {
    String id = String.valueOf(++callbackId);
    MessageHandler channel =
      (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
    channel.postMessage(
      new JSONObject()
        .put("callbackId", id)
        .put("pluginId", plugin)
        .put("methodName", method)
        .put("options", new JSONObject(options))
        .toString()
    );
    idle();
    return id;
  }

  JSONObject reply(String id) throws Exception {
    String script = shadowOf(webView).getLastEvaluatedJavascript();
    JSONObject reply =
      new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    assertEquals(id, reply.getString("callbackId"));
    return reply;
  }

  // Plugin calls run on Capacitor's own thread and answer on the main one.
  static void idle() {
    for (Looper looper : ShadowLooper.getAllLoopers()) {
      if (looper != Looper.getMainLooper()) {
        shadowOf(looper).idle();
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
