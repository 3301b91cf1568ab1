// Stands in for the Flutter engine's MethodChannel: a named channel between the platform and Dart.
package channels;

import dart.DartMessenger;

public final class MethodChannel {
  private final DartMessenger messenger;
  private final String name;

  /**
   * codec and taskQueue are ignored here; the engine's MethodChannel encodes calls with the codec
   * and runs handlers on the queue.
   */
  public MethodChannel(DartMessenger messenger, String name, MessageCodec codec, Object taskQueue) {
    this.messenger = messenger;
    this.name = name;
  }

  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.setPlatformHandler(name, handler);
  }

  public void invokeMethod(String method, Object arguments, Result callback) {
    messenger.sendToDart(name, new MethodCall(method, arguments), callback);
  }
}
