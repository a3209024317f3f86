/*
 * Sizes and places the grace hub panel from the screen size and its button count.
 */
package com.velrivio.client.grace;

public record GraceHubLayout(int x, int y, int width, int height, int rowHeight) {
    public static GraceHubLayout of(int screenWidth, int screenHeight, int rows) {
        // Row height is clamped to 12..23. For height 300 and 9 rows, it is 23, giving a panel
        // height of 283 and y 8.
        int row = Math.max(12, Math.min(23, (screenHeight - 88) / Math.max(1, rows)));
        int height = 76 + rows * row;
        return new GraceHubLayout(12, Math.max(4, (screenHeight - height) / 2),
                Math.min(248, screenWidth - 24), height, row);
    }

    public int rowY(int index) { return y + 62 + index * rowHeight; }
}
