// Stands in for the Flutter engine's BasicMessageChannel.Reply.
package channels;

public interface Reply {
  void reply(Object reply);
}
