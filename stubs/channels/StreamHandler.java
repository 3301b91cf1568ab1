// Stands in for the Flutter engine's EventChannel.StreamHandler.
package channels;

public interface StreamHandler {
  void onListen(Object arguments, EventSink events);

  void onCancel();
}
