package ir.evsatro.app;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * Hosts the web app and makes the widget and Health Connect plugins available to it.
 */
public class MainActivity extends BridgeActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Plugins must be registered before super.onCreate() builds the bridge.
    registerPlugin(WidgetBridgePlugin.class);
    registerPlugin(HealthWorkoutPlugin.class);
    super.onCreate(savedInstanceState);
  }
}
