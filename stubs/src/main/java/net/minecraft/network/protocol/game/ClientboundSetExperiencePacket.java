// Stand-in for Minecraft's ClientboundSetExperiencePacket: the experience bar, total and level sent to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetExperiencePacket(float experienceProgress, int totalExperience, int experienceLevel)
        implements Packet<Object> {
}
