/*
 * Builds Health Connect records for one finished workout and inserts them asynchronously through
 * the platform HealthConnectManager. writeSession always creates an exercise session record from
 * start to end, typed by sessionType. It adds a total-calories record over the same span only when
 * calories is positive, and both records take their zone offsets from the system zone. The insert
 * outcome reaches the caller through the nested Callback, on the main executor, as either
 * onSuccess or one formatted error message. isAvailable lets callers test for the manager before
 * writing.
 */
package ir.evsatro.app;

import android.content.Context;
import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.InsertRecordsResponse;
import android.health.connect.datatypes.ExerciseSessionRecord;
import android.health.connect.datatypes.ExerciseSessionType;
import android.health.connect.datatypes.Metadata;
import android.health.connect.datatypes.Record;
import android.health.connect.datatypes.TotalCaloriesBurnedRecord;
import android.health.connect.datatypes.units.Energy;
import android.os.OutcomeReceiver;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes exercise sessions and burned calories through the platform
 * Health Connect API (Android 14 and newer).
 */
final class HealthConnectWriter {
  private HealthConnectWriter() {}

  /**
   * Catches Throwable rather than Exception, so an Error raised while looking up the service also
   * yields false instead of propagating.
   */
  static boolean isAvailable(Context context) {
    try {
      return context.getSystemService(HealthConnectManager.class) != null;
    } catch (Throwable ignored) {
      return false;
    }
  }

  static void writeSession(
    Context context,
    String id,
    String title,
    Instant start,
    Instant end,
    String type,
    double calories,
    Callback callback
  ) {
    // The manager is looked up again rather than assumed from isAvailable, so a null result is
    // reported through the callback and nothing is inserted.
    HealthConnectManager healthConnectManager =
      context.getSystemService(HealthConnectManager.class);
    if (healthConnectManager == null) {
      callback.onError("Health Connect is unavailable on this device.");
      return;
    }

    // Offsets are taken separately for start and end from the system default zone, so a session
    // crossing a daylight-saving change records two different offsets.
    ZoneId zone = ZoneId.systemDefault();
    ZoneOffset startOffset = zone.getRules().getOffset(start);
    ZoneOffset endOffset = zone.getRules().getOffset(end);

    // Client record ids are built from the caller's id, one per record kind. For example, id "42"
    // gives "evsatro-session-42" here and "evsatro-kcal-42" below.
    Metadata sessionMetadata = new Metadata.Builder()
      .setClientRecordId("evsatro-session-" + id)
      .build();
    ExerciseSessionRecord.Builder sessionBuilder =
      new ExerciseSessionRecord.Builder(
        sessionMetadata,
        start,
        end,
        sessionType(type)
      )
        .setStartZoneOffset(startOffset)
        .setEndZoneOffset(endOffset);
    // Blank or whitespace-only titles are left unset rather than stored as empty text.
    if (title != null && !title.trim().isEmpty()) {
      sessionBuilder.setTitle(title);
    }

    List<Record> records = new ArrayList<>();
    records.add(sessionBuilder.build());

    // Zero or negative calories add no calorie record; callers pass kilocalories while
    // Energy.fromCalories takes calories, hence the factor of 1000, e.g. 250 becomes 250000.
    if (calories > 0) {
      Metadata kcalMetadata = new Metadata.Builder()
        .setClientRecordId("evsatro-kcal-" + id)
        .build();
      records.add(
        new TotalCaloriesBurnedRecord.Builder(
          kcalMetadata,
          start,
          end,
          Energy.fromCalories(calories * 1000.0)
        )
          .setStartZoneOffset(startOffset)
          .setEndZoneOffset(endOffset)
          .build()
      );
    }

    // Both records go in a single insert; the receiver runs on the main executor, so Callback
    // methods are invoked on the main thread.
    healthConnectManager.insertRecords(
      records,
      context.getMainExecutor(),
      new OutcomeReceiver<InsertRecordsResponse, HealthConnectException>() {
        @Override
        public void onResult(InsertRecordsResponse response) {
          callback.onSuccess();
        }

        @Override
        public void onError(HealthConnectException exception) {
          callback.onError(
            "Health Connect error " +
            exception.getErrorCode() +
            ": " +
            exception.getMessage()
          );
        }
      }
    );
  }

  // Maps the app's workout type to a Health Connect exercise session type value.
  static int sessionType(String type) {
    // Null and any unlisted string both fall back to strength training; matching is exact and
    // case-sensitive, so "Walking" also maps to strength.
    if (type == null) return ExerciseSessionType.EXERCISE_SESSION_TYPE_STRENGTH_TRAINING;
    switch (type) {
      case "walking":
        return ExerciseSessionType.EXERCISE_SESSION_TYPE_WALKING;
      case "running":
        return ExerciseSessionType.EXERCISE_SESSION_TYPE_RUNNING;
      case "treadmill":
        return ExerciseSessionType.EXERCISE_SESSION_TYPE_RUNNING_TREADMILL;
      case "biking":
        return ExerciseSessionType.EXERCISE_SESSION_TYPE_BIKING_STATIONARY;
      case "stairs":
        return ExerciseSessionType.EXERCISE_SESSION_TYPE_STAIR_CLIMBING_MACHINE;
      case "elliptical":
        return ExerciseSessionType.EXERCISE_SESSION_TYPE_ELLIPTICAL;
      case "rowing":
        return ExerciseSessionType.EXERCISE_SESSION_TYPE_ROWING_MACHINE;
      case "hiit":
        return ExerciseSessionType.EXERCISE_SESSION_TYPE_HIGH_INTENSITY_INTERVAL_TRAINING;
      case "strength":
        return ExerciseSessionType.EXERCISE_SESSION_TYPE_STRENGTH_TRAINING;
      case "other":
        return ExerciseSessionType.EXERCISE_SESSION_TYPE_OTHER_WORKOUT;
      default:
        return ExerciseSessionType.EXERCISE_SESSION_TYPE_STRENGTH_TRAINING;
    }
  }

  /**
   * Reports a write's outcome; onError carries a readable message, either the unavailable notice
   * or the Health Connect error code followed by the exception message.
   */
  interface Callback {
    void onSuccess();
    void onError(String message);
  }
}
