// Stand-in for Waystones' WaystoneTeleportError: why a waystone teleport was refused.
package net.blay09.mods.waystones.api.error;

public class WaystoneTeleportError {
    public WaystoneTeleportError(String translationKey) {
    }
}
