// Stands in for the Flutter engine's MethodChannel.Result.
package channels;

public interface Result {
  void success(Object result);

  void error(String errorCode, String errorMessage, Object errorDetails);

  void notImplemented();
}
