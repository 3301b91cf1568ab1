package enums;

/** Enum constants kept as the ints 1 to n. */
public final class IntEnums {
  private IntEnums() {}

  /**
   * Example: count 3 gives {1, 2, 3}; count 0 gives an empty array.
   */
  public static int[] values(int count) {
    int[] values = new int[count];
    for (int i = 0; i < count; i++) {
      values[i] = i + 1;
    }
    return values;
  }

  /**
   * Inverse of values: 1 gives ordinal 0.
   */
  public static int ordinal(int value) {
    return value - 1;
  }
}
