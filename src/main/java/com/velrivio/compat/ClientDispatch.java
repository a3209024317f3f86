package com.velrivio.compat;

import java.util.concurrent.Callable;
import java.util.function.Supplier;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * Runs code on one physical side only. The outer supplier is resolved only on that side, so the
 * client classes it names are never loaded on a dedicated server.
 */
public final class ClientDispatch {
    private ClientDispatch() {}

    /** Runs the supplied task when this is the {@code dist} side; otherwise does nothing. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (FMLEnvironment.dist == dist) {
            toRun.get().run();
        }
    }

    /**
     * The supplied call's result when this is the {@code dist} side, or null elsewhere. A checked
     * exception from the call is rethrown unchecked.
     */
    public static <T> T unsafeCallWhenOn(Dist dist, Supplier<Callable<T>> toRun) {
        if (FMLEnvironment.dist != dist) {
            return null;
        }
        try {
            return toRun.get().call();
        } catch (RuntimeException failure) {
            throw failure;
        } catch (Exception failure) {
            throw new IllegalStateException(failure);
        }
    }
}
