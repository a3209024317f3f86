/*
 * Checks that the mod's JSON data files refer only to registered blocks and items, and that three
 * armour enchantments are set up as ordinary non-treasure enchantments. It also checks that
 * everything the player sees comes out as translated text. The data checks walk the JSON with
 * small helpers that resolve classpath files and pull out id-like values. The display check
 * renders commands, screens, the HUD, the creative tab and advancement titles and descriptions,
 * gathering their text into one string. That string must contain no raw translation key, because a
 * key with no translation renders as the key itself.
 */
package com.velrivio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrivio.client.LevelHud;
import com.velrivio.client.grace.CombatStatsScreen;
import com.velrivio.client.grace.GraceHubScreen;
import com.velrivio.client.grace.GraceScreen;
import com.velrivio.registry.ModBlocks;
import com.velrivio.registry.ModCreativeTab;
import com.velrivio.registry.ModEnchantments;

import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.enchantment.Enchantment;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's data files name what the mod registers, and what the player is shown is text, not keys. */
class ResourcesTest {

    @TempDir
    Path dir;

    /**
     * getResource returns null for a missing file, so this throws and fails the test; callers use
     * it both to load files and as a bare existence check.
     */
    private static Path resource(String path) throws URISyntaxException {
        return Paths.get(ResourcesTest.class.getClassLoader().getResource(path).toURI());
    }

    /**
     * Fails unless the file's top-level JSON is an object.
     */
    private static JsonObject json(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * Sorted so files are visited in a stable order; the try closes the directory stream.
     */
    private static List<Path> files(String path) throws IOException, URISyntaxException {
        try (Stream<Path> list = Files.list(resource(path))) {
            return list.sorted().toList();
        }
    }

    /** Every "name"/"Name"/"id" value anywhere in the JSON, with the key's value. */
    private static void ids(JsonElement json, List<String> out) {
        if (json.isJsonObject()) {
            json.getAsJsonObject().entrySet().forEach(entry -> {
                // A matching key whose value is an object or array is descended into rather than
                // recorded, and primitive values under any other key are skipped. For example,
                // {"Name":"bk_levels:x"} adds "bk_levels:x".
                if (List.of("name", "Name", "id").contains(entry.getKey()) && entry.getValue().isJsonPrimitive()) {
                    out.add(entry.getValue().getAsString());
                } else {
                    ids(entry.getValue(), out);
                }
            });
        } else if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(element -> ids(element, out));
        }
    }

    @Test
    void dataFilesNameRegisteredBlocksAndItems() throws Exception {
        try (Session session = new Session(dir)) {
            List<String> blocks = new ArrayList<>();
            List<String> items = new ArrayList<>();
            // Block names come from the configured features, which is how ore blocks reach world
            // generation.
            for (Path file : files("data/bk_levels/worldgen/configured_feature")) ids(json(file), blocks);
            // The biome modifiers add placed features, which place configured features.
            for (Path file : files("data/bk_levels/neoforge/biome_modifier")) {
                JsonElement features = json(file).get("features");
                // A modifier's features may be one string or an array; a single string is wrapped
                // so both cases loop the same way.
                for (JsonElement id : features.isJsonArray() ? features.getAsJsonArray() : List.of(features)) {
                    String placed = ResourceLocation.parse(id.getAsString()).getPath();
                    String configured = json(resource("data/bk_levels/worldgen/placed_feature/" + placed + ".json")).get("feature").getAsString();
                    // The result is discarded; the call only fails when the configured feature
                    // named by the placed feature has no file.
                    resource("data/bk_levels/worldgen/configured_feature/" + ResourceLocation.parse(configured).getPath() + ".json");
                }
            }
            // Blocks listed in these vanilla tags count as mineable even if no feature generates
            // them.
            for (String tag : List.of("data/minecraft/tags/block/mineable/pickaxe.json", "data/minecraft/tags/block/needs_stone_tool.json")) {
                json(resource(tag)).getAsJsonArray("values").forEach(value -> blocks.add(value.getAsString()));
            }
            for (Path file : files("data/bk_levels/advancement/progression")) ids(json(file), items);
            // The root names the tab's background, one of the game's own.
            String background = json(resource("data/bk_levels/advancement/progression/root.json"))
                    .getAsJsonObject("display").get("background").getAsString();
            assertTrue(background.startsWith("minecraft:textures/gui/advancements/backgrounds/"), background);
            // Each ore block has its loot table, which names registered items.
            int ores = 0;
            for (var ore : ModBlocks.allOres()) {
                ResourceLocation id = ore.getId();
                ores++;
                // Each ore must either be generated or be in a mining tag, and its loot table adds
                // its item names to the later registry check.
                assertTrue(blocks.contains(id.toString()), id + " is neither generated nor mineable");
                ids(json(resource("data/bk_levels/loot_table/blocks/" + id.getPath() + ".json")), items);
            }
            // Pins the ore count at 14, so adding or removing an ore means updating this number.
            assertEquals(14, ores);
            for (String block : blocks) assertTrue(BuiltInRegistries.BLOCK.containsKey(ResourceLocation.parse(block)), block);
            for (String item : items) assertTrue(BuiltInRegistries.ITEM.containsKey(ResourceLocation.parse(item)), item);
        }
    }

    @Test
    void toughHeartyAndSkilledAreTheOldClasssArmourEnchantmentsFoundLikeAnyNonTreasureOne() throws Exception {
        try (Session session = new Session(dir)) {
            var enchantments = session.player().server.registryAccess().<Enchantment>registryOrThrow(Registries.ENCHANTMENT);
            // Vanilla's table, trade, loot and mob-equipment tags each take in #minecraft:non_treasure.
            String nonTreasure = json(resource("data/minecraft/tags/enchantment/non_treasure.json")).get("values").toString();
            for (var key : List.of(ModEnchantments.TOUGH, ModEnchantments.HEARTY, ModEnchantments.SKILLED)) {
                assertEquals(4, enchantments.getHolderOrThrow(key).value().maxLevel());
                JsonObject enchantment = json(resource("data/bk_levels/enchantment/" + key.location().getPath() + ".json"));
                assertEquals("#minecraft:enchantable/armor", enchantment.get("supported_items").getAsString());
                // Compared as Gson's compact text, so the file must give base before
                // per_level_above_first and use these exact numbers.
                assertEquals("{\"base\":5,\"per_level_above_first\":9}", enchantment.get("min_cost").toString());
                assertEquals("{\"base\":25,\"per_level_above_first\":9}", enchantment.get("max_cost").toString());
                assertTrue(nonTreasure.contains(key.location().toString()), nonTreasure);
            }
        }
    }

    @Test
    void whatThePlayerIsShownIsTextNotKeys() throws Exception {
        try (Session session = new Session(dir)) {
            // Ticks are run before and after the commands so that messages sent on later ticks
            // also reach session.told().
            session.tick(40);
            StringBuilder shown = new StringBuilder(session.run("velrivio info", "velrivio stats", "velrivio moblevel",
                    "velrivio levelup", "velrivio runes 20000", "velrivio levelup 2", "velrivio stat vigor 1",
                    "velrivio stat luck 99", "velrivio respec", "velrivio regear all", "bkclass", "bkclass choose nobody"));
            session.tick(20);
            shown.append(session.told());

            Minecraft minecraft = Minecraft.getInstance();
            BlockPos grace = new BlockPos(0, 64, 0);
            // Each screen is opened, rendered once at the origin, and the text it drew is
            // collected.
            for (Screen screen : List.of(new GraceHubScreen(grace), new GraceScreen(grace), new CombatStatsScreen(null))) {
                minecraft.setScreen(screen);
                GuiGraphics graphics = new GuiGraphics(minecraft);
                screen.render(graphics, 0, 0, 0f);
                graphics.texts().forEach(text -> shown.append(text.text()).append('\n'));
            }
            minecraft.setScreen(null);
            GuiGraphics hud = new GuiGraphics(minecraft);
            LevelHud.OVERLAY.render(hud, DeltaTracker.ZERO);
            hud.texts().forEach(text -> shown.append(text.text()).append('\n'));

            CreativeModeTab tab = ModCreativeTab.TAB.get();
            tab.buildContents(new CreativeModeTab.ItemDisplayParameters(true, null));
            // More than 60 items is required so that an empty or barely filled tab cannot pass the
            // key check.
            assertTrue(tab.getDisplayItems().size() > 60);
            shown.append(tab.getDisplayName().getString()).append('\n');
            tab.getDisplayItems().forEach(stack -> shown.append(stack.getHoverName().getString()).append('\n'));
            for (Path file : files("data/bk_levels/advancement/progression")) {
                JsonObject display = json(file).getAsJsonObject("display");
                for (String part : List.of("title", "description")) {
                    // Advancement titles and descriptions are resolved through the loaded
                    // translations, so a missing entry shows up as a bk_levels. key.
                    shown.append(Component.translatable(display.getAsJsonObject(part).get("translate").getAsString()).getString()).append('\n');
                }
            }
            String text = shown.toString();
            assertTrue(text.contains("Lv "), text);
            // Any text still starting with the mod's key prefix means a translation is missing
            // somewhere the player can see it.
            assertFalse(text.contains("bk_levels."), text);
        }
    }
}
