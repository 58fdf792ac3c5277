/*
 * Takes a widget snapshot from the web layer as the Capacitor plugin WidgetBridge, stores it in
 * StreakWidgetProvider's preferences file and then asks the provider to redraw every placed
 * widget. Each call overwrites all seven keys, so a field left out of the call is stored as an
 * empty string or false rather than keeping its earlier value.
 */
package ir.evsatro.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/**
 * One-way bridge: the app pushes small display strings and flags
 * here and the home-screen widget renders them.
 */
@CapacitorPlugin(name = "WidgetBridge")
public class WidgetBridgePlugin extends Plugin {

  @PluginMethod
  public void update(PluginCall call) {
    try {
      Context context = getContext();
      SharedPreferences.Editor editor = context
        .getSharedPreferences(StreakWidgetProvider.PREFS, Context.MODE_PRIVATE)
        .edit();
      editor.putString(StreakWidgetProvider.KEY_STREAK, call.getString("streak", ""));
      editor.putString(StreakWidgetProvider.KEY_UNIT, call.getString("unit", ""));
      editor.putString(StreakWidgetProvider.KEY_WEEK, call.getString("week", ""));
      editor.putString(StreakWidgetProvider.KEY_TITLE, call.getString("title", ""));
      editor.putString(StreakWidgetProvider.KEY_STATUS, call.getString("status", ""));
      // Boolean.TRUE.equals turns a null result into false instead of failing on unboxing.
      editor.putBoolean(
        StreakWidgetProvider.KEY_AT_RISK,
        Boolean.TRUE.equals(call.getBoolean("atRisk", false))
      );
      editor.putBoolean(
        StreakWidgetProvider.KEY_LIT,
        Boolean.TRUE.equals(call.getBoolean("lit", false))
      );
      // apply() updates the in-memory prefs at once, so the refresh below sees them.
      editor.apply();

      // The call resolves only after the redraw, so a failure there rejects the call even though
      // the prefs are already saved.
      StreakWidgetProvider.refreshAll(context);
      call.resolve();
    } catch (Exception error) {
      call.reject("Widget update failed", error);
    }
  }
}
