// Stand-in for Minecraft's ServerAdvancementManager: advancements by id, read from data/<namespace>/advancement/<path>.json on the class path.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

/**
 * Loads each advancement lazily from class-path JSON on the first get and keeps only its criterion
 * names, unlike Minecraft, which loads every advancement from the data packs on reload with its
 * full definition.
 */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Optional<AdvancementHolder>> advancements = new HashMap<>();

    /** The advancement with that id, or null when no such file exists. */
    @Nullable
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.computeIfAbsent(id, ServerAdvancementManager::load).orElse(null);
    }

    private static Optional<AdvancementHolder> load(ResourceLocation id) {
        String path = "data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        ClassLoader loader = ServerAdvancementManager.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream(path)) {
            if (in == null) {
                return Optional.empty();
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                List<String> criteria = new ArrayList<>();
                if (json.has("criteria")) {
                    criteria.addAll(json.getAsJsonObject("criteria").keySet());
                }
                return Optional.of(new AdvancementHolder(id, new Advancement(criteria)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read advancement " + path, e);
        }
    }
}
