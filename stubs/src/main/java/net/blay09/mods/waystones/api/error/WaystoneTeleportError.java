// Stand-in for Waystones' WaystoneTeleportError: why a waystone teleport was refused.
package net.blay09.mods.waystones.api.error;

public class WaystoneTeleportError {
    private final String translationKey;

    public WaystoneTeleportError(String translationKey) {
        this.translationKey = translationKey;
    }

    public String getTranslationKey() {
        return translationKey;
    }
}
