/*
 * Holds the latest flask charge counts received from the server for client display; clear resets
 * them when the client logs out.
 */
package com.velrivio.client;

import com.velrivio.net.SyncFlaskPacket;

/** Client-side echo of the Estus Flask charges. */
public final class ClientFlaskState {
    private static int charges;
    private static int maxCharges = 1;

    private ClientFlaskState() {}

    public static void accept(SyncFlaskPacket packet) {
        charges = packet.charges();
        // maxCharges is kept at 1 or more so fillRatio never divides by zero.
        maxCharges = Math.max(1, packet.maxCharges());
    }

    public static void clear() {
        charges = 0;
        maxCharges = 1;
    }

    public static int charges() { return charges; }
    public static int maxCharges() { return maxCharges; }

    /** 0..1 fill ratio of the flask. */
    public static float fillRatio() {
        if (charges <= 0) return 0f;
        // Capped at 1 in case charges exceed the maximum; for example, 3 of 4 gives 0.75.
        return Math.min(1f, (float) charges / maxCharges);
    }
}
