// Stands in for the Flutter engine's incoming message handler of a BasicMessageChannel.
package sharedpreferences;

public final class ChannelHolder {
  public final MessageChannel channel;

  public ChannelHolder(MessageChannel channel) {
    this.channel = channel;
  }
}
