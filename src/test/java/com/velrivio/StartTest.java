/*
 * Starts the mod on a temporary world folder and checks what its player is told. The first test
 * opens two sessions on the same folder in turn, so the second reads what the first saved when it
 * closed. The second test starts at permission 0.
 */
package com.velrivio;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Boots the mod as the start does and runs commands of its player. */
class StartTest {

    @TempDir
    Path dir;

    @Test
    void infoShowsTheLevelAndWhatEarlierRunsChangedIsKept() {
        try (Session first = new Session(dir)) {
            first.tick(1);
            first.run("velrivio runes 5000", "velrivio levelup 3");
        }
        // Nothing is run here but info, so level 13 and the runes left over can only come from the
        // first session's saved world.
        try (Session second = new Session(dir)) {
            String info = second.run("velrivio info");
            assertTrue(info.contains("Lv 13  |  runes 2,521"), info);
        }
    }

    @Test
    void operatorCommandsAreRefusedWithoutPermission() {
        // Permission 0 gets setlevel refused as an argument error, so the same batch's info still
        // shows level 1.
        try (Session session = new Session(dir, 0)) {
            String out = session.run("velrivio setlevel 5", "velrivio info");
            assertTrue(out.contains("Incorrect argument for command"), out);
            assertTrue(out.contains("Lv 1  |"), out);
            assertFalse(out.contains("Lv 5"), out);
        }
    }
}
