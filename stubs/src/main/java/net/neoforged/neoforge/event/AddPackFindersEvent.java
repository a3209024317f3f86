// Stand-in for NeoForge's AddPackFindersEvent: collects the built-in packs mods add for one pack type, if their folder exists.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final List<PackRequest> packs = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    public void addPackFinders(ResourceLocation packLocation, PackType packType, Component packNameDisplay,
            PackSource packSource, boolean alwaysActive, Pack.Position packPosition) {
        // The pack is the folder of that path in the mod's resources (here all on the class path),
        // found by its pack.mcmeta; without it no pack is added.
        if (AddPackFindersEvent.class.getClassLoader().getResource(packLocation.getPath() + "/pack.mcmeta") == null) {
            return;
        }
        packs.add(new PackRequest(packLocation, packType, packNameDisplay, packSource, alwaysActive, packPosition));
    }

    /** The packs added so far, in order. */
    public List<PackRequest> getAddedPacks() {
        return Collections.unmodifiableList(packs);
    }

    public record PackRequest(ResourceLocation location, PackType type, Component title, PackSource source,
            boolean alwaysActive, Pack.Position position) {
    }
}
