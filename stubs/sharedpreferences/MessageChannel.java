// Stands in for the Flutter engine's BasicMessageChannel: a channel with its codec.
package sharedpreferences;

import channels.MessageCodec;

public final class MessageChannel {
  public final MessageCodec codec;

  public MessageChannel(MessageCodec codec) {
    this.codec = codec;
  }
}
