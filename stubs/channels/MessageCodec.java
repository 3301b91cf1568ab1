// Stands in for the Flutter engine's MessageCodec.
package channels;

import java.nio.ByteBuffer;

/**
 * Only encoding exists here; the engine's MessageCodec also declares decodeMessage.
 */
public interface MessageCodec {
  ByteBuffer encodeMessage(Object message);
}
