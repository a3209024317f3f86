package com.velrivio.client.grace;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Opens a grace: begins the grace session and presents its hub.
 */
public final class GraceScreenOpener {
    private GraceScreenOpener() {}

    /** Enter the grace at {@code gracePos} and present its hub. */
    public static void open(BlockPos gracePos) {
        // The session is begun before the hub screen is set, so it is already in place when that
        // screen opens.
        GraceSession.begin(gracePos);
        Minecraft.getInstance().setScreen(new GraceHubScreen(gracePos));
    }
}
