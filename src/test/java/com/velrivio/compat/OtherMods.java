package com.velrivio.compat;

import java.util.Set;

import net.neoforged.fml.ModList;

/**
 * Which other mods a test's game has. Each test class of this package runs in a JVM of its own and declares its
 * mods as the start's setting {@code bk.mods} before the game boots, so the start constructs their stand-ins.
 */
final class OtherMods {
    private OtherMods() {}

    /** Declares the mods as the start's setting does; before the class's first Session. */
    static void declare(String ids) {
        System.setProperty("bk.mods", ids);
    }

    /** The mods' probes answer as if only these were present (e.g. none), until {@link #declared()}. */
    static void present(String... ids) {
        ModList.setPresentMods(Set.of(ids));
    }

    /** The probes answer from the declared setting again. */
    static void declared() {
        ModList.setPresentMods(null);
    }

    /**
     * A compat part probes its mod once per game, at first use. One game here serves every test of the class, so
     * a test that changes what is present puts the part back to not probed.
     */
    static void unprobed(Class<?> part, String field, Object notProbed) {
        try {
            var f = part.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, notProbed);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
