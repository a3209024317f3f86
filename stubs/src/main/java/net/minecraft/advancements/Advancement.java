// Stand-in for Minecraft's Advancement: its criteria names, all of which must be met.
package net.minecraft.advancements;

import java.util.List;

public record Advancement(List<String> criteria) {
    public Advancement {
        criteria = List.copyOf(criteria);
    }
}
