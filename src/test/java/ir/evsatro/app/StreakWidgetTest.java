/*
 * Checks the home-screen streak widget end to end. The WidgetBridge plugin's update call stores a
 * snapshot in the evsatro_widget preferences, the placed StreakWidgetProvider widget redraws from
 * it, and a tap on the widget opens the app. Each test starts a Page and places one widget through
 * the AppWidgetManager shadow, then reads the widget's views back by id to check text, visibility,
 * flame drawable and colors.
 */
package ir.evsatro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Jobs 2, 3 and 4: the page's snapshot, the placed widget that draws it, and its tap. */
@RunWith(RobolectricTestRunner.class)
public class StreakWidgetTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private ShadowAppWidgetManager widgets;
  private Page page;
  private int widgetId;

  @Before
  public void placeWidget() {
    page = new Page();
    widgets = shadowOf(AppWidgetManager.getInstance(app));
    // createWidget has the provider draw the widget once, so its defaults show before any update
    // call.
    widgetId = widgets.createWidget(StreakWidgetProvider.class, R.layout.widget_streak);
  }

  @Test
  public void updateStoresAllSevenKeysAndRefreshesThePlacedWidget() throws Exception {
    assertTrue(
      page.call("WidgetBridge", "update", "{streak: '12', title: 'Streak', lit: true}")
        .getBoolean("success")
    );

    // Omitted fields are stored blank, not left out.
    SharedPreferences prefs = app.getSharedPreferences("evsatro_widget", Context.MODE_PRIVATE);
    // A TreeMap sorts the keys so the string is stable; the omitted unit, week and status are
    // stored empty and atRisk as false.
    assertEquals(
      "{atRisk=false, lit=true, status=, streak=12, title=Streak, unit=, week=}",
      new TreeMap<>(prefs.getAll()).toString()
    );
    // The update call itself redraws the placed widget; the test triggers no separate refresh.
    assertEquals("12", text(R.id.widget_streak));
  }

  @Test
  public void drawsDefaultsThenEachSnapshot() throws Exception {
    // The manifest registers the provider with its widget info.
    Intent update =
      new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
    // The first matching receiver must be the provider, queried with its metadata so the
    // widget-info resource can be checked.
    ResolveInfo receiver = app.getPackageManager()
      .queryBroadcastReceivers(update, PackageManager.GET_META_DATA)
      .get(0);
    assertEquals(StreakWidgetProvider.class.getName(), receiver.activityInfo.name);
    assertEquals(
      R.xml.streak_widget_info,
      receiver.activityInfo.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER)
    );

    assertEquals(app.getString(R.string.widget_default_streak), text(R.id.widget_streak));
    assertEquals(app.getString(R.string.widget_default_unit), text(R.id.widget_unit));
    assertEquals(app.getString(R.string.widget_default_title), text(R.id.widget_title));
    assertEquals(app.getString(R.string.widget_default_week), text(R.id.widget_week));
    assertEquals(app.getString(R.string.widget_default_status), text(R.id.widget_status));
    // Unlit look: the off flame, with one shared color for both streak and status.
    assertLook(R.drawable.ic_widget_flame_off, 0xFF8B94A7, 0xFF8B94A7);

    page.call(
      "WidgetBridge",
      "update",
      "{streak: '4', unit: 'days', week: ' ', title: 'Week 2', status: 'Train today', " +
      "atRisk: true, lit: true}"
    );
    assertEquals("4", text(R.id.widget_streak));
    assertEquals("Week 2", text(R.id.widget_title));
    // A week of only a space hides the row instead of showing it blank.
    assertEquals(View.GONE, view(R.id.widget_week).getVisibility());
    assertEquals(View.VISIBLE, view(R.id.widget_status).getVisibility());
    // lit true switches to the lit flame and gives status a color of its own.
    assertLook(R.drawable.ic_widget_flame, 0xFFEEF1F7, 0xFFF6B73C);

    page.call("WidgetBridge", "update", "{streak: '', title: '', status: 'Done'}");
    // Blank streak and title fall back to their defaults once a snapshot exists too.
    assertEquals(app.getString(R.string.widget_default_streak), text(R.id.widget_streak));
    assertEquals(app.getString(R.string.widget_default_title), text(R.id.widget_title));
    // lit is omitted in this snapshot, so the look returns to unlit.
    assertLook(R.drawable.ic_widget_flame_off, 0xFF8B94A7, 0xFF8B94A7);
  }

  @Test
  public void tapOpensMainActivityLikeTheLauncher() {
    view(R.id.widget_root).performClick();

    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    assertEquals(Intent.ACTION_MAIN, opened.getAction());
    assertTrue(opened.hasCategory(Intent.CATEGORY_LAUNCHER));
  }

  /**
   * The flame is identified by the resource it was created from, read through the drawable's
   * shadow.
   */
  private void assertLook(int flame, int streakColor, int statusColor) {
    ImageView flameView = (ImageView) view(R.id.widget_flame);
    assertEquals(flame, shadowOf(flameView.getDrawable()).getCreatedFromResId());
    assertEquals(streakColor, ((TextView) view(R.id.widget_streak)).getCurrentTextColor());
    assertEquals(statusColor, ((TextView) view(R.id.widget_status)).getCurrentTextColor());
  }

  private View view(int id) {
    // Views come from the shadow's copy of the placed widget, so each read shows the latest drawn
    // state.
    return widgets.getViewFor(widgetId).findViewById(id);
  }

  private String text(int id) {
    return ((TextView) view(id)).getText().toString();
  }
}
