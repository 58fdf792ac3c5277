/*
 * Renders the home-screen streak widget from a snapshot kept in the private shared preferences
 * file PREFS, whose keys WidgetBridgePlugin writes. buildViews reads that file into one
 * RemoteViews, used both by onUpdate when the system asks for an update and by refreshAll when the
 * app pushes new data. Until a snapshot exists, detected by the presence of the title key, the
 * widget shows string-resource defaults, an unlit flame and muted colors. Tapping the widget root
 * opens MainActivity.
 */
package ir.evsatro.app;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

/**
 * Home-screen streak widget. It renders the snapshot that
 * WidgetBridgePlugin persists.
 */
public class StreakWidgetProvider extends AppWidgetProvider {

  /**
   * The file name and keys are shared with WidgetBridgePlugin; changing one side alone leaves the
   * widget reading values that are never written.
   */
  static final String PREFS = "evsatro_widget";
  static final String KEY_STREAK = "streak";
  static final String KEY_UNIT = "unit";
  static final String KEY_WEEK = "week";
  static final String KEY_TITLE = "title";
  static final String KEY_STATUS = "status";
  static final String KEY_AT_RISK = "atRisk";
  static final String KEY_LIT = "lit";

  private static final int COLOR_FG = 0xFFEEF1F7;
  private static final int COLOR_MUTED = 0xFF8B94A7;
  private static final int COLOR_AMBER = 0xFFF6B73C;

  @Override
  public void onUpdate(
    Context context,
    AppWidgetManager appWidgetManager,
    int[] appWidgetIds
  ) {
    // One RemoteViews is built and reused for every widget instance, since all instances show the
    // same snapshot.
    RemoteViews views = buildViews(context);
    for (int widgetId : appWidgetIds) {
      appWidgetManager.updateAppWidget(widgetId, views);
    }
  }

  /** Called by WidgetBridgePlugin after a fresh snapshot lands in prefs. */
  public static void refreshAll(Context context) {
    // Uses the application context when one is returned and keeps the given context otherwise.
    Context appContext = context.getApplicationContext();
    if (appContext != null) {
      context = appContext;
    }
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    if (manager == null) {
      return;
    }
    int[] widgetIds = manager.getAppWidgetIds(
      new ComponentName(context, StreakWidgetProvider.class)
    );
    // With no widget placed there is nothing to redraw, so the saved prefs stay unused until a
    // widget is added.
    if (widgetIds == null || widgetIds.length == 0) {
      return;
    }
    manager.updateAppWidget(widgetIds, buildViews(context));
  }

  static RemoteViews buildViews(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    // The bridge writes the title key on every update, even as an empty string, so its presence
    // marks that at least one snapshot has been stored.
    boolean hasSnapshot = prefs.contains(KEY_TITLE);

    String streak = text(prefs, KEY_STREAK, context.getString(R.string.widget_default_streak));
    String unit = text(prefs, KEY_UNIT, context.getString(R.string.widget_default_unit));
    // Unlike streak, unit and title, week and status keep an empty stored value instead of falling
    // back, which hides those rows through setOptionalText.
    String week = hasSnapshot
      ? prefs.getString(KEY_WEEK, "")
      : context.getString(R.string.widget_default_week);
    String title = text(prefs, KEY_TITLE, context.getString(R.string.widget_default_title));
    String status = hasSnapshot
      ? prefs.getString(KEY_STATUS, "")
      : context.getString(R.string.widget_default_status);
    boolean atRisk = hasSnapshot && prefs.getBoolean(KEY_AT_RISK, false);
    boolean lit = hasSnapshot && prefs.getBoolean(KEY_LIT, false);

    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_streak);
    views.setTextViewText(R.id.widget_streak, streak);
    views.setTextViewText(R.id.widget_unit, unit);
    views.setTextViewText(R.id.widget_title, title);
    setOptionalText(views, R.id.widget_week, week);
    setOptionalText(views, R.id.widget_status, status);
    views.setImageViewResource(
      R.id.widget_flame,
      lit ? R.drawable.ic_widget_flame : R.drawable.ic_widget_flame_off
    );
    // Lit streak = foreground; otherwise muted; at-risk status is amber.
    views.setTextColor(R.id.widget_streak, lit ? COLOR_FG : COLOR_MUTED);
    views.setTextColor(R.id.widget_status, atRisk ? COLOR_AMBER : COLOR_MUTED);
    views.setOnClickPendingIntent(R.id.widget_root, openAppIntent(context));
    return views;
  }

  private static String text(SharedPreferences prefs, String key, String fallback) {
    String value = prefs.getString(key, null);
    // Whitespace-only values count as missing, e.g. "  " shows the fallback.
    return value == null || value.trim().isEmpty() ? fallback : value;
  }

  private static void setOptionalText(RemoteViews views, int viewId, String value) {
    boolean empty = value == null || value.trim().isEmpty();
    views.setTextViewText(viewId, empty ? "" : value);
    // GONE removes the row from the layout rather than leaving blank space.
    views.setViewVisibility(viewId, empty ? View.GONE : View.VISIBLE);
  }

  private static PendingIntent openAppIntent(Context context) {
    Intent intent = new Intent(context, MainActivity.class);
    // Launcher action and category plus RESET_TASK_IF_NEEDED make a tap act like opening the app
    // from its icon, bringing an existing task forward.
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across rebuilds;
    // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and newer.
    return PendingIntent.getActivity(
      context,
      0,
      intent,
      PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
    );
  }
}
