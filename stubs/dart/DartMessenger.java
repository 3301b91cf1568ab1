// Stands in for the Flutter engine's messenger: the platform's and the Dart side's handlers by channel.
package dart;

import channels.MethodCall;
import channels.MethodCallHandler;
import channels.Result;
import java.util.HashMap;
import java.util.Map;
import results.MethodResult;

public final class DartMessenger {
  private final Map<String, MethodCallHandler> platformHandlers = new HashMap<>();
  private final Map<String, MethodCallHandler> dartHandlers = new HashMap<>();

  public void setPlatformHandler(String channel, MethodCallHandler handler) {
    platformHandlers.put(channel, handler);
  }

  /** Dart's side registers the handler that the platform's calls on channel reach. */
  public void setDartHandler(String channel, MethodCallHandler handler) {
    dartHandlers.put(channel, handler);
  }

  /** Dart's side sends call to the platform's handler; the outcome comes back to reply. */
  public void send(String channel, MethodCall call, Result reply) {
    deliver(platformHandlers.get(channel), call, new MethodResult(reply));
  }

  /** The platform sends call to Dart's handler; the outcome comes back to reply. */
  public void sendToDart(String channel, MethodCall call, Result reply) {
    deliver(dartHandlers.get(channel), call, reply);
  }

  private static void deliver(MethodCallHandler handler, MethodCall call, Result reply) {
    if (handler == null) {
      reply.notImplemented();
    } else {
      handler.onMethodCall(call, reply);
    }
  }
}
