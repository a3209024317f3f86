package com.velrivio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Boots the mod as the start does and runs commands of its player. */
class StartTest {

    @TempDir
    Path dir;

    private String session(int permission, String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Main main = Main.start(dir.resolve("world"), permission, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        main.tick();
        for (String line : lines) main.run(line);
        main.stop();
        return bytes.toString(StandardCharsets.UTF_8);
    }

    @Test
    void infoShowsTheLevelAndWhatEarlierRunsChangedIsKept() throws Exception {
        String first = session(4, "velrivio info", "velrivio runes 5000", "velrivio levelup 3");
        assertTrue(first.contains("Lv 1  |  runes 0"), first);
        assertTrue(first.contains("Bought 3 level(s), now Lv 13"), first);
        String second = session(4, "velrivio info");
        assertTrue(second.contains("Lv 13  |  runes 2,521"), second);
    }

    @Test
    void operatorCommandsAreRefusedWithoutPermission() throws Exception {
        String out = session(0, "velrivio setlevel 5", "velrivio info");
        assertTrue(out.contains("Incorrect argument for command"), out);
        assertTrue(out.contains("Lv 1  |"), out);
        assertEquals(-1, out.indexOf("Lv 5"), out);
    }
}
