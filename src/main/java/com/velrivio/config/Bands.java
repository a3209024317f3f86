package com.velrivio.config;

import com.velrivio.VelriVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses a band-list config value into three parallel arrays so the per-level
 * math runs on plain ints and doubles.
 *
 * <p>Each entry is {@code "start-end:rate"}, inclusive on both ends. Blank
 * entries and entries starting with {@code #} are ignored. Bands may overlap;
 * the FIRST matching band wins.
 *
 * <p>Bad entries are LOGGED and skipped, never thrown.
 */
public final class Bands {

    private final int[] lo;
    private final int[] hi;
    private final double[] rate;

    private Bands(int[] lo, int[] hi, double[] rate) {
        this.lo = lo;
        this.hi = hi;
        this.rate = rate;
    }

    /** @param what Names the config entry in the log. */
    public static Bands parse(List<? extends String> entries, String what) {
        List<int[]> ranges = new ArrayList<>();
        List<Double> rates = new ArrayList<>();
        for (String raw : entries) {
            String entry = raw.trim();
            if (entry.isEmpty() || entry.startsWith("#")) {
                continue;
            }
            try {
                int colon = entry.lastIndexOf(':');
                int dash = entry.indexOf('-');
                // The dash is found from the left and the colon from the right, so a negative
                // lower bound has no leading form; "-3-5:1" splits at the first dash and fails to
                // parse.
                if (colon < 0 || dash < 0 || dash > colon) {
                    throw new IllegalArgumentException("expected lo-hi:rate");
                }
                int from = Integer.parseInt(entry.substring(0, dash).trim());
                int to = Integer.parseInt(entry.substring(dash + 1, colon).trim());
                double r = Double.parseDouble(entry.substring(colon + 1).trim());
                if (to < from) {
                    throw new IllegalArgumentException("lastLevel is below firstLevel");
                }
                ranges.add(new int[]{from, to});
                rates.add(r);
            } catch (RuntimeException e) {
                VelriVio.LOGGER.error("Bad band '{}' in {}: {}. Skipping it.", raw, what, e.getMessage());
            }
        }
        if (ranges.isEmpty()) {
            VelriVio.LOGGER.error("{} has no usable bands; it will scale nothing.", what);
            // Empty arrays make rateAt return 0 for every level, so total is always 0.
            return new Bands(new int[0], new int[0], new double[0]);
        }
        int n = ranges.size();
        int[] los = new int[n];
        int[] his = new int[n];
        double[] rs = new double[n];
        for (int i = 0; i < n; i++) {
            los[i] = ranges.get(i)[0];
            his[i] = ranges.get(i)[1];
            rs[i] = rates.get(i);
        }
        return new Bands(los, his, rs);
    }

    /**
     * Rate for one level. A level past the last band inherits the last band's
     * rate; a level matching no band otherwise contributes nothing.
     */
    public double rateAt(int level) {
        if (rate.length == 0) {
            return 0.0;
        }
        for (int i = 0; i < lo.length; i++) {
            if (level >= lo[i] && level <= hi[i]) {
                return rate[i];
            }
        }
        // Only levels above the LAST listed band's upper end inherit; with unsorted bands that end
        // need not be the highest.
        return level > hi[hi.length - 1] ? rate[rate.length - 1] : 0.0;
    }

    /**
     * Sums the rate of every level from 1 to {@code gap}, stopping early at
     * {@code max}.
     *
     * @param max Cap. A NEGATIVE cap bounds a negative total from below.
     */
    public double total(int gap, double max) {
        // A zero or negative gap sums nothing, so the cap is never applied.
        if (gap <= 0) {
            return 0.0;
        }
        double sum = 0.0;
        for (int level = 1; level <= gap; level++) {
            sum += rateAt(level);
            // Early out once the running total has reached the cap, in either
            // direction.
            if (max >= 0 ? sum >= max : sum <= max) {
                return max;
            }
        }
        // A zero cap falls on the non-negative side, so any positive rate returns 0 at level 1.
        return max >= 0 ? Math.min(sum, max) : Math.max(sum, max);
    }
}
