package com.velrivio.compat;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.neoforged.fml.ModList;

/** What other mods bring at start, for tests that declare them present. */
final class OtherMods {
    private OtherMods() {}

    static void present(String... ids) {
        ModList.setPresentMods(Set.of(ids));
    }

    /**
     * A compat part probes its mod once per game, at first use. One game here serves every test, so a test
     * that starts "a game with the mod present" puts the part back to not probed.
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

    /** An attribute the mod registers and gives every player, as its EntityAttributeModificationEvent does. */
    static Attribute attribute(String namespace, String path, double base) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, path);
        if (BuiltInRegistries.ATTRIBUTE.containsKey(id)) return BuiltInRegistries.ATTRIBUTE.get(id);
        Attribute attribute = Registry.register(BuiltInRegistries.ATTRIBUTE, id,
                new RangedAttribute("attribute." + namespace + "." + path, base, 0, 1_000_000));
        DefaultAttributes.add(EntityType.PLAYER, BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute), base);
        return attribute;
    }
}
