package example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import channels.MethodCall;
import channels.Result;
import dart.DartMessenger;
import java.util.HashMap;
import java.util.Map;

/** What Dart's side gets back from one call to the platform. */
public final class Outcome implements Result {
  /**
   * Each callback sets this last, so a reader that sees it true also sees the fields written
   * before it.
   */
  public volatile boolean received;
  public Object value;
  public String errorCode;
  public boolean notImplemented;

  /** Sends a call as Dart does, letting the main looper run until its outcome arrives. */
  public static Outcome call(DartMessenger messenger, String channel, String method, Object arguments)
      throws InterruptedException {
    Outcome outcome = new Outcome();
    messenger.send(channel, new MethodCall(method, arguments), outcome);
    // Waits at most 500 rounds of about 10 ms, roughly 5 s; on timeout received stays false and
    // the outcome is still returned.
    for (int i = 0; i < 500 && !outcome.received; i++) {
      // Replies posted to the main looper only run when it is idled.
      shadowOf(getMainLooper()).idle();
      Thread.sleep(10);
    }
    return outcome;
  }

  /** The arguments of a call that names a key and a value. */
  public static Map<String, Object> entry(String key, Object value) {
    Map<String, Object> arguments = new HashMap<>();
    arguments.put("key", key);
    arguments.put("value", value);
    return arguments;
  }

  @Override
  public void success(Object result) {
    value = result;
    received = true;
  }

  @Override
  public void error(String code, String message, Object details) {
    errorCode = code;
    value = message;
    received = true;
  }

  @Override
  public void notImplemented() {
    notImplemented = true;
    received = true;
  }

  @Override
  public String toString() {
    return notImplemented ? "notImplemented" : errorCode != null ? "error " + errorCode + ": " + value : "success " + value;
  }
}
