package ir.evsatro.app;

import static ir.evsatro.app.HealthWorkoutPlugin.READ_WEIGHT;
import static ir.evsatro.app.HealthWorkoutPlugin.WRITE_EXERCISE;
import static ir.evsatro.app.HealthWorkoutPlugin.WRITE_TOTAL_CALORIES;
import static ir.evsatro.app.HealthWorkoutPlugin.WRITE_WEIGHT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.health.connect.datatypes.ExerciseSessionRecord;
import android.health.connect.datatypes.TotalCaloriesBurnedRecord;

import device.ShadowHealthConnectManager;

import java.time.Instant;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;

/** Jobs 5, 6 and 7: Health Connect access and workouts, called the way the page calls them. */
@RunWith(RobolectricTestRunner.class)
public class HealthWorkoutTest {
  /**
   * The four permissions requestAccess is expected to prompt for; the test compares them as a set,
   * so their order here doesn't matter.
   */
  private static final String[] HEALTH = {
    WRITE_EXERCISE, WRITE_TOTAL_CALORIES, READ_WEIGHT, WRITE_WEIGHT,
  };
  /**
   * A one-hour workout in the lenient syntax org.json accepts (unquoted keys, single quotes),
   * which Page parses before sending; both instants are in UTC.
   */
  private static final String WORKOUT =
    "{id: '42', title: 'Legs', type: 'running', calories: 350, " +
    "start: '2026-03-29T00:30:00Z', end: '2026-03-29T01:30:00Z'}";
  private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
  private Page page;

  @Before
  public void start() {
    page = new Page();
  }

  @After
  public void restoreZone() {
    // Passing null returns the JVM to its original default zone, undoing the Berlin zone that one
    // test sets.
    TimeZone.setDefault(null);
  }

  @Test
  public void checkAccessFollowsTheGrantedPermissions() throws Exception {
    app.grantPermissions(WRITE_EXERCISE, READ_WEIGHT);

    // Flags follow assertAccess order: supported, exercise, calories, weightRead, weightWrite.
    // Granting exercise and weight-read gives true, true, false, true, false.
    assertAccess(page.call("HealthWorkout", "checkAccess", "{}"), true, true, false, true, false);
  }

  @Test
  public void requestAccessPromptsForAllFourAndAnswersWithTheOutcome() throws Exception {
    // Uses send rather than call because the reply only comes after the permission result, so the
    // callback id is kept to match it later.
    String call = page.send("HealthWorkout", "requestAccess", "{}");
    PermissionsRequest prompt = shadowOf(page.activity).getLastRequestedPermission();
    assertEquals(Set.of(HEALTH), Set.of(prompt.requestedPermissions));

    // The person grants exercise and calories and denies the rest.
    app.grantPermissions(WRITE_EXERCISE, WRITE_TOTAL_CALORIES);
    // Results are read back from the granted state, so the two granted permissions report granted
    // and the other two denied, as a real dialog would report them.
    int[] results = new int[prompt.requestedPermissions.length];
    for (int i = 0; i < results.length; i++) {
      results[i] = page.activity.checkSelfPermission(prompt.requestedPermissions[i]);
    }
    page.activity.onRequestPermissionsResult(
      prompt.requestCode,
      prompt.requestedPermissions,
      results
    );
    // Runs the plugin thread and then the main looper, so the reply to the held call reaches the
    // WebView before it is read.
    Page.idle();
    assertAccess(page.reply(call), true, true, true, false, false);
  }

  @Test
  public void requestAccessWithAllGrantedAnswersWithoutPrompt() throws Exception {
    app.grantPermissions(HEALTH);

    JSONObject access = page.call("HealthWorkout", "requestAccess", "{}");
    assertAccess(access, true, true, true, true, true);
    assertNull(shadowOf(page.activity).getLastRequestedPermission());
  }

  @Test
  public void writeSessionInsertsSessionAndCaloriesInOneCall() throws Exception {
    // In Berlin the session starts at 00:30 UTC, before the summer-time switch at 01:00 UTC, and
    // ends at 01:30 UTC, after it, so its two zone offsets differ.
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
    app.grantPermissions(WRITE_EXERCISE, WRITE_TOTAL_CALORIES);

    JSONObject reply = page.call("HealthWorkout", "writeSession", WORKOUT);
    assertTrue(reply.getJSONObject("data").getBoolean("calories"));
    assertEquals(2, ShadowHealthConnectManager.inserted().size());
    ExerciseSessionRecord session =
      (ExerciseSessionRecord) ShadowHealthConnectManager.inserted().get(0);
    assertEquals("evsatro-session-42", session.getMetadata().getClientRecordId());
    // The string type 'running' must map to this exercise constant.
    assertEquals(33, session.getExerciseType());
    assertEquals("Legs", session.getTitle());
    assertEquals(Instant.parse("2026-03-29T00:30:00Z"), session.getStartTime());
    assertEquals(Instant.parse("2026-03-29T01:30:00Z"), session.getEndTime());
    // The session crosses the switch to summer time.
    assertEquals(3600, session.getStartZoneOffset().getTotalSeconds());
    assertEquals(7200, session.getEndZoneOffset().getTotalSeconds());
    TotalCaloriesBurnedRecord kcal =
      (TotalCaloriesBurnedRecord) ShadowHealthConnectManager.inserted().get(1);
    assertEquals("evsatro-kcal-42", kcal.getMetadata().getClientRecordId());
    // The 350 in the options is kilocalories; Energy reports small calories, so 350 × 1000 =
    // 350000.
    assertEquals(350000.0, kcal.getEnergy().getInCalories(), 0.001);
  }

  @Test
  public void writeSessionWithoutCaloriePermissionWritesTheSessionAlone() throws Exception {
    app.grantPermissions(WRITE_EXERCISE);

    JSONObject reply = page.call("HealthWorkout", "writeSession", WORKOUT);
    // A missing calorie permission is not an error: the reply reports calories false and only the
    // session is inserted.
    assertFalse(reply.getJSONObject("data").getBoolean("calories"));
    assertEquals(1, ShadowHealthConnectManager.inserted().size());
  }

  @Test
  public void writeSessionRejectsWhatItCannotWrite() throws Exception {
    // Checked first with no permission at all, so the permission rejection comes before any
    // validation of a valid workout.
    assertRejected(WORKOUT, "PERMISSION", "Health Connect exercise permission is not granted.");
    app.grantPermissions(WRITE_EXERCISE);
    // A whitespace-only id counts as missing; these validation rejections carry no error code.
    assertRejected("{id: ' ', start: '2026-03-29T00:30:00Z', end: '2026-03-29T01:30:00Z'}",
      null, "id is required");
    assertRejected("{id: '42', start: '2026-03-29 00:30', end: '2026-03-29T01:30:00Z'}",
      null, "start and end must be ISO-8601 instants");
    // Equal start and end is rejected, so end must be strictly later.
    assertRejected("{id: '42', start: '2026-03-29T01:30:00Z', end: '2026-03-29T01:30:00Z'}",
      null, "end must be after start");

    ShadowHealthConnectManager.failWith(7, "Rate limited");
    assertRejected(WORKOUT, null, "Health Connect error 7: Rate limited");
    assertEquals(0, ShadowHealthConnectManager.inserted().size());
  }

  @Test
  public void withoutHealthConnectEverythingIsUnsupported() throws Exception {
    app.setSystemService(Context.HEALTHCONNECT_SERVICE, null);
    app.grantPermissions(HEALTH);

    JSONObject access = page.call("HealthWorkout", "checkAccess", "{}");
    assertAccess(access, false, false, false, false, false);
    assertRejected(WORKOUT, "UNSUPPORTED",
      "Writing workouts to Health Connect needs Android 14 or newer.");
  }

  private void assertRejected(String options, String code, String message) throws Exception {
    JSONObject reply = page.call("HealthWorkout", "writeSession", options);
    assertFalse(reply.getBoolean("success"));
    assertEquals(message, reply.getJSONObject("error").getString("message"));
    // optString falls back to null when the error has no code, so passing null asserts the code is
    // absent.
    assertEquals(code, reply.getJSONObject("error").optString("code", null));
  }

  private static void assertAccess(
    JSONObject reply,
    boolean supported,
    boolean exercise,
    boolean calories,
    boolean weightRead,
    boolean weightWrite
  ) throws Exception {
    JSONObject data = reply.getJSONObject("data");
    assertEquals(supported, data.getBoolean("supported"));
    assertEquals(exercise, data.getBoolean("exercise"));
    assertEquals(calories, data.getBoolean("calories"));
    assertEquals(weightRead, data.getBoolean("weightRead"));
    assertEquals(weightWrite, data.getBoolean("weightWrite"));
  }
}
