/*
 * Decides whether an entity or item stack is excluded by matching its registry id against config
 * lists of mod namespaces, exact ids and '#'-prefixed tags. The lists are parsed into one cached
 * Tables record on the first lookup and reused until invalidate() clears it, so the next lookup
 * rebuilds from the current config. Each check tests namespace, then exact id, then every tag in
 * turn.
 */
package com.velrivio.util;

import com.velrivio.config.BKConfig;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Blacklist {
    private Blacklist() {}

    private record Tables(Set<ResourceLocation> entityIds, Set<TagKey<EntityType<?>>> entityTags,
                          Set<ResourceLocation> itemIds, Set<TagKey<Item>> itemTags, Set<String> namespaces) {}
    /**
     * Volatile so a table stored by one thread is visible to others; threads racing on a null
     * cache may each build one, and the last write stays.
     */
    private static volatile Tables cache;

    public static void invalidate() { cache = null; }

    private static Tables tables() {
        // Reading the field once into a local keeps a concurrent invalidate() from turning the
        // returned value into null between the check and the return.
        Tables t = cache;
        if (t != null) return t;

        Set<ResourceLocation> entityIds = new HashSet<>();
        Set<TagKey<EntityType<?>>> entityTags = new HashSet<>();
        Set<ResourceLocation> itemIds = new HashSet<>();
        Set<TagKey<Item>> itemTags = new HashSet<>();
        Set<String> namespaces = new HashSet<>(BKConfig.COMMON.blacklistedMods.get());
        for (String raw : BKConfig.COMMON.blacklistedEntities.get())
            parse(raw, entityIds, id -> entityTags.add(TagKey.create(Registries.ENTITY_TYPE, id)));
        for (String raw : BKConfig.COMMON.blacklistedItems.get())
            parse(raw, itemIds, id -> itemTags.add(TagKey.create(Registries.ITEM, id)));

        t = new Tables(entityIds, entityTags, itemIds, itemTags, namespaces);
        cache = t;
        return t;
    }

    /** Entries starting with '#' are tags; anything else is a plain id. Unparseable entries are skipped. */
    private static void parse(String raw, Set<ResourceLocation> ids, Consumer<ResourceLocation> asTag) {
        String entry = raw.trim();
        if (entry.isEmpty()) return;
        boolean tag = entry.startsWith("#");
        // For example "#minecraft:raiders" becomes a tag and "minecraft:zombie" a plain id, while
        // text tryParse rejects yields null and is dropped.
        ResourceLocation id = ResourceLocation.tryParse(tag ? entry.substring(1) : entry);
        if (id == null) return;
        if (tag) asTag.accept(id); else ids.add(id);
    }

    public static boolean isBlacklisted(Entity entity) {
        // A null entity counts as blacklisted, whereas a null or empty stack below does not.
        if (entity == null) return true;
        Tables t = tables();

        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // A type with no registry key is never treated as blacklisted.
        if (id == null) return false;
        if (t.namespaces().contains(id.getNamespace())) return true;
        if (t.entityIds().contains(id)) return true;
        for (TagKey<EntityType<?>> tag : t.entityTags())
            if (entity.getType().is(tag)) return true;
        return false;
    }

    public static boolean isBlacklisted(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        Tables t = tables();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) return false;
        if (t.namespaces().contains(id.getNamespace())) return true;
        if (t.itemIds().contains(id)) return true;
        for (TagKey<Item> tag : t.itemTags())
            if (stack.is(tag)) return true;
        return false;
    }

    public static boolean isBlacklistedNamespace(String namespace) {
        return tables().namespaces().contains(namespace);
    }
}
