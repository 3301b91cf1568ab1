// Stands in for the Flutter engine's MethodCall: a method name and its arguments.
package channels;

import java.util.Map;
import org.json.JSONObject;

public final class MethodCall {
  public final String method;
  public final Object arguments;

  public MethodCall(String method, Object arguments) {
    this.method = method;
    this.arguments = arguments;
  }

  /** The argument under key, from a Map or JSONObject; null when there is none. */
  @SuppressWarnings("unchecked")
  public <T> T argument(String key) {
    if (arguments instanceof Map) {
      return (T) ((Map<?, ?>) arguments).get(key);
    }
    if (arguments instanceof JSONObject) {
      return (T) ((JSONObject) arguments).opt(key);
    }
    // Other argument types give null in this stub, unlike the engine's MethodCall, which throws
    // ClassCastException.
    return null;
  }
}
