package com.google.zxing.b.b;

/**
 * <p>A class which wraps a 2D array of bytes. The default usage is signed. If you want to use it as a
 * unsigned container, it's up to you to do byteValue &amp; 0xff at each location.</p>
 */
public final class b_2 {

  // cells, indexed [y][x]
  private final byte[][] a;
  // width
  private final int b;
  // height
  private final int c;

  /**
   * Cells start at 0. Rows are allocated per height, so indexing is always [y][x].
   */
  public b_2(int width, int height) {
    a = new byte[height][width];
    b = width;
    c = height;
  }

  public int a() {
    return c;
  }

  public int b() {
    return b;
  }

  public byte a(int x, int y) {
    return a[y][x];
  }

  public byte[][] c() {
    return a;
  }

  /**
   * The int is narrowed to a byte, so 256 stores 0 and 255 stores -1.
   */
  public void a(int x, int y, int value) {
    a[y][x] = (byte) value;
  }
  
  public void a(int x, int y, boolean value) {
    a[y][x] = (byte) (value ? 1 : 0);
  }

  public void a(byte value) {
    for (int y = 0; y < c; ++y) {
      for (int x = 0; x < b; ++x) {
        a[y][x] = value;
      }
    }
  }

  @Override
  public String toString() {
    // Each cell prints as two characters, and any value other than 0 or 1 prints as two spaces.
    StringBuffer result = new StringBuffer(2 * b * c + 2);
    for (int y = 0; y < c; ++y) {
      for (int x = 0; x < b; ++x) {
        switch (a[y][x]) {
          case 0:
            result.append(" 0");
            break;
          case 1:
            result.append(" 1");
            break;
          default:
            result.append("  ");
            break;
        }
      }
      result.append('\n');
    }
    return result.toString();
  }

}
