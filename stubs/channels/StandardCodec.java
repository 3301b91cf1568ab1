// Stands in for the Flutter engine's StandardMessageCodec: a binary form, here Java serialization.
package channels;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;

public final class StandardCodec implements MessageCodec {
  public static final StandardCodec INSTANCE = new StandardCodec();

  @Override
  public ByteBuffer encodeMessage(Object message) {
    if (message == null) {
      return null;
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Java serialization, unlike Flutter's own type-tagged StandardMessageCodec format.
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      out.writeObject(message);
    } catch (IOException e) {
      throw new IllegalArgumentException("Unsupported value: " + message, e);
    }
    return ByteBuffer.wrap(bytes.toByteArray());
  }
}
