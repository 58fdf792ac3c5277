// Stand-in for the device's Health Connect service, which can't be had here. It keeps the records
// that the app inserts and answers through the given executor; only a test's own failWith call
// makes it answer with a Health Connect error instead.
package device;

import android.health.connect.HealthConnectException;
import android.health.connect.HealthConnectManager;
import android.health.connect.InsertRecordsResponse;
import android.health.connect.datatypes.Record;
import android.os.OutcomeReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = HealthConnectManager.class, minSdk = 34)
public class ShadowHealthConnectManager {
  private static final List<Record> inserted = new ArrayList<>();
  private static HealthConnectException failure;

  @Implementation
  protected void insertRecords(
    List<Record> records,
    Executor executor,
    OutcomeReceiver<InsertRecordsResponse, HealthConnectException> callback
  ) {
    HealthConnectException error = failure;
    if (error == null) {
      inserted.addAll(records);
    }
    executor.execute(() -> {
      if (error == null) {
        callback.onResult(new InsertRecordsResponse(records));
      } else {
        callback.onError(error);
      }
    });
  }

  public static List<Record> inserted() {
    return inserted;
  }

  public static void failWith(int code, String message) {
    failure = new HealthConnectException(code, message);
  }

  // Robolectric calls no reset on a project's own shadow: DeviceStandIns does, before each start.
  static void reset() {
    inserted.clear();
    failure = null;
  }
}
