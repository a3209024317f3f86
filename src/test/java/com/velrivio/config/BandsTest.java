/*
 * Checks Bands parsing and lookup: each line gives a range and a rate, and the first band covering
 * a level gives its rate. Malformed, reversed and negative-start lines are dropped.
 */
package com.velrivio.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class BandsTest {

    @Test
    void firstMatchingBandWinsAndBadEntriesAreSkipped() {
        Bands bands = Bands.parse(List.of("1-5:1", "3-10:2", "# note", " ", "oops", "9-4:1", "-3-5:7", "11-20:0.5"),
                "test");
        assertEquals(1.0, bands.rateAt(4), 1e-12);
        assertEquals(2.0, bands.rateAt(7), 1e-12);
        assertEquals(0.5, bands.rateAt(15), 1e-12);
        // past the last band its rate goes on; below every band nothing
        assertEquals(0.5, bands.rateAt(40), 1e-12);
        assertEquals(0.0, bands.rateAt(0), 1e-12);
        assertEquals(0.0, Bands.parse(List.of("junk", "5:1"), "test").rateAt(5), 1e-12);
    }

    @Test
    void totalSumsLevelsUpToTheCapInEitherDirection() {
        Bands up = Bands.parse(List.of("1-2:1", "3-10:2"), "up");
        // Levels 1 to 4 give 1 + 1 + 2 + 2 = 6. The sum to 50 stops at the cap of 10, and a
        // negative cap bounds a negative sum the same way.
        assertEquals(6.0, up.total(4, 100), 1e-12);
        assertEquals(10.0, up.total(50, 10), 1e-12);
        assertEquals(0.0, up.total(0, 10), 1e-12);
        assertEquals(0.0, up.total(3, 0), 1e-12);
        Bands down = Bands.parse(List.of("1-10:-1"), "down");
        assertEquals(-2.0, down.total(2, -3), 1e-12);
        assertEquals(-3.0, down.total(8, -3), 1e-12);
    }
}
