// Stands in for the Flutter engine's EventChannel.EventSink.
package channels;

/**
 * Only success exists here; the engine's EventSink also has error and endOfStream.
 */
public interface EventSink {
  void success(Object event);
}
