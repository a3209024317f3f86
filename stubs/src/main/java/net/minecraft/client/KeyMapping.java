// Stand-in for Minecraft's KeyMapping: a named key binding with held state.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;

public class KeyMapping {
    private final String name;
    private final IKeyConflictContext keyConflictContext;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private boolean isDown;

    public KeyMapping(String name, IKeyConflictContext keyConflictContext, InputConstants.Type type, int keyCode,
                      String category) {
        this.name = name;
        this.keyConflictContext = keyConflictContext;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    public String getName() {
        return name;
    }

    /** Held, and its conflict context active (an in-game key is inactive while a screen is open). */
    public boolean isDown() {
        return isDown && keyConflictContext.isActive();
    }

    /** Presses or releases the key, as the keyboard handler does. */
    public void setDown(boolean down) {
        this.isDown = down;
    }
}
