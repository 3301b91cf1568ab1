package platform;

public final class PlatformValues {
  private PlatformValues() {}

  /** 1 for "Brightness.light", 2 for "Brightness.dark"; any other name throws unchecked. */
  public static int parseBrightness(String name) {
    // A null name throws NullPointerException from the string switch, not
    // IllegalArgumentException.
    switch (name) {
      case "Brightness.light":
        return 1;
      case "Brightness.dark":
        return 2;
      default:
        throw new IllegalArgumentException("No such Brightness: " + name);
    }
  }
}
