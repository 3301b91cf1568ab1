// Stands in for the Flutter engine's BinaryReply: takes an encoded reply.
package dart;

import java.nio.ByteBuffer;

public interface BinaryReply {
  void reply(ByteBuffer reply);
}
