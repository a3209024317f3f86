/*
 * Computes pixel geometry for the grace screen's panel from the screen size and stat count. The
 * constructor decides once whether the tall single-column layout fits, and otherwise picks two
 * columns, a smaller top and possibly tighter rows. The accessors then derive coordinates from
 * those final fields: header rows from the panel top, footer rows from its bottom.
 */
package com.velrivio.client.grace;

/**
 * Geometry for the grace screen. A tall single-column layout is used when it fits;
 * otherwise a compact two-column layout is used, with tighter stat rows if needed.
 */
public final class GraceLayout {
    public static final int STATS_TOP_TALL = 92;
    public static final int STATS_TOP_COMPACT = 80;
    public static final int STAT_ROW_H = 13;
    public static final int STAT_ROW_H_TIGHT = 12;
    public static final int FOOTER_H = 76;
    public static final int FOOTER_RULE_UP = 70;
    public static final int PANEL_W_TALL = 308;
    public static final int PANEL_W_COMPACT_MAX = 300;

    public final boolean compact;
    public final int statsTop;
    public final int statRowH;
    public final int panelX;
    public final int panelY;
    public final int panelW;
    public final int panelH;
    public final int columnW;
    public final int columns;
    /** Rows in each stat column of the column-major fill. */
    public final int rowsPerColumn;

    /**
     * With 8 stats the tall panel needs 92 + 8*13 + 6 + 76 = 278 pixels, so a screen under 286
     * high, or under 348 wide, goes compact.
     */
    public GraceLayout(int screenWidth, int screenHeight, int statCount) {
        final int usableHeight = screenHeight - 8;
        final int neededAtTall = panelHeightFor(STATS_TOP_TALL, statCount, STAT_ROW_H);
        compact = usableHeight < neededAtTall || screenWidth < PANEL_W_TALL + 4 + 36;
        columns = compact ? 2 : 1;
        // Ceiling division: 7 stats in 2 columns give 4 rows, leaving 3 in the second column.
        rowsPerColumn = (statCount + columns - 1) / columns;

        if (!compact) {
            statsTop = STATS_TOP_TALL;
            statRowH = STAT_ROW_H;
            panelW = PANEL_W_TALL;
        } else {
            statsTop = STATS_TOP_COMPACT;
            final int needed = panelHeightFor(statsTop, rowsPerColumn, STAT_ROW_H);
            // The 12-pixel rows are used only when the compact panel would still overflow with
            // 13-pixel rows.
            statRowH = usableHeight >= needed ? STAT_ROW_H : STAT_ROW_H_TIGHT;
            panelW = Math.min(PANEL_W_COMPACT_MAX, screenWidth - 8);
        }

        panelH = panelHeightFor(statsTop, rowsPerColumn, statRowH);
        // Keeps the panel between 4 and 20 pixels from the left edge rather than fully centring
        // it.
        panelX = Math.max(4, Math.min(20, (screenWidth - panelW) / 2));
        panelY = Math.max(2, (screenHeight - panelH) / 2);
        columnW = (panelW - 24) / columns;
    }

    /**
     * The stat area starts statsTop below the panel top and is followed by a 6-pixel gap and the
     * footer.
     */
    private static int panelHeightFor(int statsTop, int rowsPerColumn, int statRowH) {
        return statsTop + rowsPerColumn * statRowH + 6 + FOOTER_H;
    }

    public int rowLevelY() { return panelY + (compact ? 28 : 34); }

    public int rowHeldY() { return panelY + (compact ? 40 : 48); }

    public int rowNeededY() { return panelY + (compact ? 52 : 60); }

    public int headerRuleY() { return panelY + (compact ? 62 : 71); }

    public int attributesHeaderY() { return panelY + statsTop - 14; }

    /**
     * Stats fill column by column: with 4 rows per column, index 5 lands on row 1 of column 1.
     */
    public int statRowY(int statIndex) { return panelY + statsTop + (statIndex % rowsPerColumn) * statRowH; }

    public int statColumnX(int statIndex) { return panelX + 12 + (statIndex / rowsPerColumn) * columnW; }

    public int arrowX(int statIndex) { return statColumnX(statIndex) + columnW - 36; }

    public int actionRowY() { return panelY + panelH - 20; }

    public int smithRowY() { return actionRowY() - 20; }

    public int buttonRowY() { return actionRowY() - 42; }

    public int footerRuleY() { return panelY + panelH - FOOTER_RULE_UP; }
}
