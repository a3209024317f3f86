// Stand-in for Minecraft's PackType: client assets or server data, and the JSON files of that kind on the class path.
package net.minecraft.server.packs;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;

/**
 * Minecraft's enum only names the pack folder; readJson is extra here and reads class-path
 * resources directly, not through a resource manager and its pack order.
 */
public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    /**
     * Every <directory>/<namespace>/<kind>/<path>.json of the packs on the class path (the mods' own
     * resources), by namespace:path; the first one found wins.
     */
    public Map<ResourceLocation, JsonObject> readJson(String kind) {
        Map<ResourceLocation, JsonObject> found = new LinkedHashMap<>();
        try {
            for (URL url : Collections.list(PackType.class.getClassLoader().getResources(directory))) {
                FileSystem jar = null;
                Path root;
                if (url.getProtocol().equals("jar")) {
                    String file = url.getPath().substring(0, url.getPath().indexOf("!/"));
                    jar = FileSystems.newFileSystem(Paths.get(new URL(file).toURI()));
                    root = jar.getPath("/" + directory);
                } else {
                    root = Paths.get(url.toURI());
                }
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String path = root.relativize(file).toString().replace('\\', '/');
                        int slash = path.indexOf('/');
                        if (slash < 0 || !path.endsWith(".json") || !path.startsWith(kind + "/", slash + 1)) continue;
                        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(path.substring(0, slash),
                                path.substring(slash + kind.length() + 2, path.length() - ".json".length()));
                        if (found.containsKey(id)) continue;
                        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                            found.put(id, JsonParser.parseReader(reader).getAsJsonObject());
                        }
                    }
                } finally {
                    if (jar != null) jar.close();
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Could not read the packs' " + directory + "/*/" + kind, e);
        }
        return found;
    }
}
