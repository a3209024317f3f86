package com.velrivio;

import host.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;

/**
 * A server started by the start on the world folder {@code dir/world}, with what its player is told collected. The
 * mod boots once per JVM, with its config in {@code config/} of the first folder used.
 */
public final class Session implements AutoCloseable {
    private final ByteArrayOutputStream told = new ByteArrayOutputStream();
    public final Main main;

    public Session(Path dir, int permission) {
        try {
            main = Main.start(dir.resolve("world"), permission, new PrintStream(told, true, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Session(Path dir) {
        this(dir, 4);
    }

    public ServerPlayer player() {
        return main.player();
    }

    /** Runs each line as the player's command and hands back what the player was told since the last call. */
    public String run(String... lines) {
        for (String line : lines) main.run(line);
        return told();
    }

    public Session tick(int ticks) {
        for (int i = 0; i < ticks; i++) main.tick();
        return this;
    }

    public String told() {
        String text = told.toString(StandardCharsets.UTF_8);
        told.reset();
        return text;
    }

    @Override
    public void close() {
        try {
            main.stop();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
