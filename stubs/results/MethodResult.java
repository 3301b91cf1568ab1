// Stands in for the Flutter engine's reply to a platform method call: hands the outcome back to Dart.
package results;

import channels.Result;

public final class MethodResult implements Result {
  private final Result dart;

  public MethodResult(Result dart) {
    this.dart = dart;
  }

  @Override
  public void success(Object result) {
    dart.success(result);
  }

  @Override
  public void error(String errorCode, String errorMessage, Object errorDetails) {
    dart.error(errorCode, errorMessage, errorDetails);
  }

  @Override
  public void notImplemented() {
    dart.notImplemented();
  }
}
