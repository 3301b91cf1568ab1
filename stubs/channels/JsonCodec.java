// Stands in for the Flutter engine's JSONMessageCodec: messages as JSON text.
package channels;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

/**
 * Unlike Flutter's JSONMessageCodec, this stub cannot decode.
 */
public final class JsonCodec implements MessageCodec {
  public static final JsonCodec INSTANCE = new JsonCodec();

  @Override
  public ByteBuffer encodeMessage(Object message) {
    if (message == null) {
      return null;
    }
    Object json = JSONObject.wrap(message);
    String text = json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
    return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
  }
}
