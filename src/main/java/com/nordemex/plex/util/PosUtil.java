/*
 * Stateless geometry helpers for an overlap test between two boxes and the straight-line distance
 * between two integer points.
 */
package com.nordemex.plex.util;

public class PosUtil {

    public static boolean rectCollision(float x1_width, float x2_width, float y1_height, float y2_height, float x1, float x2, float y1, float y2) {

        // Centre distances are compared against the summed extents on each axis, so widths and
        // heights act as half-extents around x1/y1 and x2/y2.
        float dx = Math.abs(x1 - x2);
        float dy = Math.abs(y1 - y2);

        // The comparisons are strict, so boxes whose edges exactly touch do not count as
        // colliding.
        if (dx < x1_width + x2_width) {
            if (dy < y1_height + y2_height) {
                return true;
            }
        }

        return false;
    }

    /**
     * The arguments are ordered x1, x2, y1, y2, not as point pairs. For (0,3) and (4,0) the result
     * is sqrt(16+9) = 5.0.
     */
    public static double twoPositionDistance(int x1, int x2, int y1, int y2) {

        return Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }
}
