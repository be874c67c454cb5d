package com.google.zxing.b.b;

/**
 * Utility methods for encoding.
 *
 */
public final class d {

  /**
   * Mask pattern helper methods.
   * @param maskPattern
   *          the mask pattern
   * @param x
   *          The X position to check for masking.
   * @param y
   *          The Y position to check for masking.
   * @return true if masked x, y coordinate
   * @throws IllegalArgumentException if maskPattern is out of range
   */
  public static boolean a(int maskPattern, int x, int y) {
    if (!f.h(maskPattern)) {
      throw new IllegalArgumentException("Invalid mask pattern");
    }

    int intermediate, temp;
    // The default branch throws for any pattern outside 0..7.
    switch (maskPattern) {
      case 0:
        intermediate = (x + y) & 0x1;
        break;
      case 1:
        intermediate = y & 0x1; 
        break;
      case 2:
        intermediate = x % 3;
        break;
      case 3:
        intermediate = (x + y) % 3;
        break;
      case 4:
        // For non-negative y, y >>> 1 equals y / 2.
        intermediate = ((y >>> 1) + (x / 3)) & 0x1;
        break;  
      case 5:
        temp = x * y;
        intermediate = (temp % 3) + (temp & 0x1);
        break;
      case 6:
        temp = x * y;
        intermediate = ((temp % 3) + (temp & 0x1)) & 0x1;
        break;
      case 7:
        intermediate = ((x * y) % 3 + ((x + y) & 1)) & 1;
        break;
      default:
        throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
    }
    // A cell is masked only when the formula gives 0. For example, pattern 0 at (1,0) gives 1, so
    // that cell is not masked.
    return intermediate == 0x00;
  }

  /**
   * Applies the penalty rule 1 and returns the penalty. Find repetitive cells with the same color and
   * give penalty to them. Example: 00000 or 11111.
   */
  public static int a(b_2 matrix) {
    // Horizontal and vertical runs are scored separately and then summed.
    return a(matrix, true) + a(matrix, false);
  }

  /**
   * Applies the penalty rule 2 and returns the penalty. Find 2x2 blocks with the same color and give
   * penalty to them.
   */
  public static int b(b_2 matrix) {
    	byte[][] array = matrix.c();
    	int width = matrix.b();
    	int height = matrix.a();
    	int penalty = 0;
    	// Both loops stop one short of the edge so the 2x2 block stays in bounds. Overlapping
    	// blocks each count, so a uniform 3x3 area scores 4 x 3 = 12.
    	for (int y = 0; y < height - 1; y++) {
    		for (int x = 0; x < width - 1; x++) {
    			int value = array[y][x];
    			if (value == array[y][x + 1] &&
    			value == array[y + 1][x] &&
    			value == array[y + 1][x + 1]) {
    				penalty += 3 ;
    			}
    		}
    	}
    return penalty;
  }

  /**
   * Applies the penalty rule 3 and returns the penalty. Find runs of 1:1:3:1:1 starting with a dark
   * module and having four light modules on one side.
   */
  public static int c(b_2 matrix) {
    	byte[][] array = matrix.c();
    	int width = matrix.b();
    	int height = matrix.a();
    	int penalty = 0;
    	for (int y = 0; y < height; y++) {
    		for (int x = 0; x < width; x++) {
    			// This matches 1011101 with four 0s after it or before it. The bounds checks come
    			// first, so no index leaves the row. Each match adds 40.
    			if (x + 6 < width &&
    			array[y][x] == 1 && // span begin
    			array[y][x + 1] == 0 &&
    			array[y][x + 2] == 1 &&
    			// 1:1:3:1:1
    			array[y][x + 3] == 1 &&
    			array[y][x + 4] == 1 &&
    			array[y][x + 5] == 0 &&
    			array[y][x + 6] == 1 && (
    			(x + 10 < width &&
    			// 0:0:0:0
    			array[y][x + 7] == 0 &&
    			array[y][x + 8] == 0 &&
    			array[y][x + 9] == 0 &&
    			array[y][x + 10] == 0) ||
    			// 0:0:0:0
    			(x - 4 >= 0 &&
    			array[y][x - 1] == 0 &&
    			array[y][x - 2] == 0 &&
    			array[y][x - 3] == 0 &&
    			array[y][x - 4] == 0))) {
    				penalty += 40;
    			}
    			// The same test runs down the column and is scored independently of the row test.
    			if (y + 6 < height &&
    			array[y][x] == 1 && // span begin
    			array[y + 1][x] == 0 &&
    			array[y + 2][x] == 1 &&
    			// 1:1:3:1:1
    			array[y + 3][x] == 1 &&
    			array[y + 4][x] == 1 &&
    			array[y + 5][x] == 0 &&
    			array[y + 6][x] == 1 && (
    			(y + 10 < height &&
    			// 0:0:0:0
    			array[y + 7][x] == 0 &&
    			array[y + 8][x] == 0 &&
    			array[y + 9][x] == 0 &&
    			array[y + 10][x] == 0) ||
    			// 0:0:0:0
    			(y - 4 >= 0 &&
    			array[y - 1][x] == 0 &&
    			array[y - 2][x] == 0 &&
    			array[y - 3][x] == 0 &&
    			array[y - 4][x] == 0))) {
    				penalty += 40;
    			}
    		}
    	}
    	return penalty;
  }

  /**
   * Applies the penalty rule 4 and returns the penalty. Calculate the ratio of dark cells and give
   * penalty if the ratio is far from 50%. It gives 10 penalty for 5% distance.
   */
  public static int d(b_2 matrix) {
	    byte[][] array = matrix.c();
	    int width = matrix.b();
	    int height = matrix.a();
	    int numDarkCells = 0;
	    for (int y = 0; y < height; y++) {
	        for (int x = 0; x < width; x++) {
	          if (array[y][x] == 1) {
	            numDarkCells += 1;
	          }
	        }
	    }
	    // The cast truncates before abs is applied. For example, 270 dark cells of 441 is 61.2%,
	    // which gives 11, then 11 / 5 = 2, so the penalty is 20. A 0x0 matrix yields NaN, which
	    // casts to 0.
	    int fivePercentVariances = Math.abs((int)((double)numDarkCells / (double) (matrix.a() * matrix.b()) * 100 - 50)) / 5;
	    return fivePercentVariances * 10;
  }

  /**
   * Helper function for penalty rule 1. We need this for doing this calculation in both
   * vertical and horizontal orders respectively.
   */
  private static int a(b_2 matrix, boolean isHorizontal) {
    int lastValue = -1;
    int currentRun = 0;
    int penalty = 0;
    // A horizontal scan walks each of the height rows across width cells; a vertical scan swaps
    // the two.
    int length = isHorizontal ? matrix.a() : matrix.b();
    int max = isHorizontal ? matrix.b() : matrix.a();
    byte[][] array = matrix.c();
    
    for (int i = 0; i < length; i++) {
      // lastValue carries over between lines, but with currentRun at 0 the first cell counts as 1
      // either way.
      currentRun = 0;
      for (int j = 0; j < max; j++) {
        int value = isHorizontal ? array[i][j] : array[j][i];
        if (value == lastValue) {
          currentRun++;
          // A run of 5 costs 3 and each further cell costs 1, so a run of 7 costs 5.
          if (currentRun == 5) {
            penalty += 3;
          } else if (currentRun > 5) {
            penalty++;
          }
        } else {
          currentRun = 1;
          lastValue = value;
        }
      }
    }
    return penalty;
  }

}
