/*
 * Exposes Health Connect access checks and workout writing to the web layer as the Capacitor
 * plugin HealthWorkout. The four health permissions share one alias, so requestAccess asks for all
 * of them together, and onAccessResult, named in that request, resolves with the same access
 * snapshot that checkAccess returns. writeSession checks platform support, the exercise permission
 * and its arguments in turn, then hands off to HealthConnectWriter and resolves or rejects from
 * that writer's callback. Support means both API level 34 or newer and a present Health Connect
 * service.
 */
package ir.evsatro.app;

import android.content.pm.PackageManager;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.annotation.Permission;
import com.getcapacitor.annotation.PermissionCallback;

import java.time.Instant;

/**
 * Writes a finished workout to Health Connect.
 */
@CapacitorPlugin(
  name = "HealthWorkout",
  permissions = {
    @Permission(
      alias = HealthWorkoutPlugin.ALIAS_HEALTH,
      strings = {
        HealthWorkoutPlugin.WRITE_EXERCISE,
        HealthWorkoutPlugin.WRITE_TOTAL_CALORIES,
        HealthWorkoutPlugin.READ_WEIGHT,
        HealthWorkoutPlugin.WRITE_WEIGHT,
      }
    ),
  }
)
public class HealthWorkoutPlugin extends Plugin {
  static final String ALIAS_HEALTH = "health";
  static final String WRITE_EXERCISE =
    "android.permission.health.WRITE_EXERCISE";
  static final String WRITE_TOTAL_CALORIES =
    "android.permission.health.WRITE_TOTAL_CALORIES_BURNED";
  static final String READ_WEIGHT = "android.permission.health.READ_WEIGHT";
  static final String WRITE_WEIGHT = "android.permission.health.WRITE_WEIGHT";
  // Android 14 is API level 34; isSupported checks the level before touching the Health Connect
  // service.
  private static final int MIN_SDK = Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

  @PluginMethod
  public void checkAccess(PluginCall call) {
    call.resolve(accessState());
  }

  @PluginMethod
  public void requestAccess(PluginCall call) {
    // Nothing is requested when Health Connect is unsupported or all four permissions are already
    // held; the caller still gets the current snapshot.
    if (!isSupported() || allGranted()) {
      call.resolve(accessState());
      return;
    }
    // Capacitor finds the result handler by this string, so it must match the onAccessResult
    // method name exactly.
    requestPermissionForAlias(ALIAS_HEALTH, call, "onAccessResult");
  }

  @PermissionCallback
  private void onAccessResult(PluginCall call) {
    call.resolve(accessState());
  }

  @PluginMethod
  public void writeSession(PluginCall call) {
    if (!isSupported()) {
      call.reject(
        "Writing workouts to Health Connect needs Android 14 or newer.",
        "UNSUPPORTED"
      );
      return;
    }
    // Only the exercise permission is mandatory; a missing calorie permission just drops the
    // calorie record further down.
    if (!granted(WRITE_EXERCISE)) {
      call.reject("Health Connect exercise permission is not granted.", "PERMISSION");
      return;
    }

    String id = call.getString("id");
    if (id == null || id.trim().isEmpty()) {
      call.reject("id is required");
      return;
    }

    Instant start;
    Instant end;
    try {
      // Missing values default to an empty string, which Instant.parse rejects, so an absent start
      // or end takes the same rejection path as a malformed one.
      start = Instant.parse(call.getString("start", ""));
      end = Instant.parse(call.getString("end", ""));
    } catch (Exception error) {
      call.reject("start and end must be ISO-8601 instants", error);
      return;
    }
    // Equal instants are rejected too, so every written session has a positive duration.
    if (!end.isAfter(start)) {
      call.reject("end must be after start");
      return;
    }

    // Calories are written only when their own permission is granted.
    double calories = granted(WRITE_TOTAL_CALORIES) ? number(call, "calories") : 0;

    // This catch covers only exceptions thrown synchronously while building or submitting records;
    // failures that Health Connect reports later arrive through onError.
    try {
      HealthConnectWriter.writeSession(
        getContext(),
        id,
        call.getString("title", ""),
        start,
        end,
        call.getString("type", "strength"),
        calories,
        new HealthConnectWriter.Callback() {
          @Override
          public void onSuccess() {
            JSObject result = new JSObject();
            // Reports whether a calorie record was included, which happens only when the
            // permission was held and calories came out positive.
            result.put("calories", calories > 0);
            call.resolve(result);
          }

          @Override
          public void onError(String message) {
            call.reject(message);
          }
        }
      );
    } catch (Exception error) {
      call.reject("Health Connect write failed", error);
    }
  }

  private boolean isSupported() {
    return (
      Build.VERSION.SDK_INT >= MIN_SDK &&
      HealthConnectWriter.isAvailable(getContext())
    );
  }

  private boolean granted(String permission) {
    return getContext().checkSelfPermission(permission) ==
      PackageManager.PERMISSION_GRANTED;
  }

  private boolean allGranted() {
    return (
      granted(WRITE_EXERCISE) &&
      granted(WRITE_TOTAL_CALORIES) &&
      granted(READ_WEIGHT) &&
      granted(WRITE_WEIGHT)
    );
  }

  // When unsupported, every permission flag reads false whatever checkSelfPermission would return.
  private JSObject accessState() {
    boolean supported = isSupported();
    JSObject result = new JSObject();
    result.put("supported", supported);
    result.put("exercise", supported && granted(WRITE_EXERCISE));
    result.put("calories", supported && granted(WRITE_TOTAL_CALORIES));
    result.put("weightRead", supported && granted(READ_WEIGHT));
    result.put("weightWrite", supported && granted(WRITE_WEIGHT));
    return result;
  }

  // Accepts only a JSON number that is finite and positive; a numeric string such as "250", a
  // missing key, zero or a negative value all give 0.
  private static double number(PluginCall call, String key) {
    Object value = call.getData().opt(key);
    if (value instanceof Number) {
      double number = ((Number) value).doubleValue();
      if (!Double.isNaN(number) && !Double.isInfinite(number) && number > 0) {
        return number;
      }
    }
    return 0;
  }
}
