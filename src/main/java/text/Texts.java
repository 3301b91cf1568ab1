package text;

public final class Texts {
  private Texts() {}

  public static String concat(String a, String b) {
    return a + b;
  }
}
