/*
 * Tests the starter armour sets inside a live Session: putting pieces on the player, reading their
 * armour value and Endurance requirements, checking the warnings the player is told, and baking
 * each set's client models from its look JSON. The helpers piece, equip and carryThenWear turn the
 * id strings from StarterArmor.armorPieceIds into registered items, run the session for a second
 * of ticks and return the messages told since the last drain. Each test opens its own Session on
 * the temporary directory. The one test that changes BKConfig puts the old value back in a finally
 * block.
 */
package com.velrivio.starterarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrivio.Session;
import com.velrivio.config.BKConfig;
import com.velrivio.starterarmor.client.ArmourModels;
import com.velrivio.starterarmor.client.ContinuousBodyWeights;
import com.velrivio.stat.Stat;
import com.velrivio.weapon.ArmorRequirements;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.HashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** §11: the starter sets, what they ask of Endurance, and their client models. */
class StarterArmorJobTest {
    /**
     * Matched by substring, and counted in one test, so a single warning can be told apart from
     * one repeated every tick.
     */
    private static final String UNMET = "Your stats are too low for this armour.";
    /**
     * Slot order used by equip; a slot a set has no piece for is skipped there rather than looked
     * up.
     */
    private static final List<EquipmentSlot> SLOTS =
            List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

    /**
     * JUnit gives each test method a new temporary directory, so the worlds of different tests
     * don't share files.
     */
    @TempDir
    Path dir;

    /**
     * Looks up the piece's id string for the slot and resolves it in the item registry; only slots
     * present in armorPieceIds(set) are valid, which is why equip checks containsKey before
     * calling this.
     */
    private static Item piece(String set, EquipmentSlot slot) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.parse(StarterArmor.armorPieceIds(set).get(slot)));
    }

    /**
     * Overwrites each slot the set has a piece for but leaves other slots as they were, so a set
     * without a helmet keeps whatever helmet was already worn.
     */
    private static String equip(Session s, String set) {
        ServerPlayer player = s.player();
        for (EquipmentSlot slot : SLOTS) {
            if (!StarterArmor.armorPieceIds(set).containsKey(slot)) continue;
            player.setItemSlot(slot, new ItemStack(piece(set, slot)));
        }
        // A second of ticks before reading messages; the assertions rely on the requirement check
        // having run in that window.
        s.tick(20);
        return s.told();
    }

    /** The set's piece carried a second (its gear level is stamped, as carried gear's is), then put on. */
    private static String carryThenWear(Session s, String set, EquipmentSlot slot) {
        // Inventory slot 9 is a carried slot, not an armour slot, so the piece spends its first
        // second as carried gear.
        s.player().getInventory().setItem(9, new ItemStack(piece(set, slot)));
        s.tick(20);
        // removeItemNoUpdate empties slot 9 and returns that same stack, so the worn piece is the
        // one stamped while carried, not a fresh stack.
        s.player().setItemSlot(slot, s.player().getInventory().removeItemNoUpdate(9));
        s.tick(20);
        return s.told();
    }

    @Test
    void aStarterSetIsWornAndWarnsUntilEnduranceMeetsIt() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            // One tick and a drain clear the session's startup messages, so later message checks
            // see only what the armour caused.
            s.tick(1);
            s.told();
            // the heavy Wylder set: 3 + 8 + 6 + 3 armour, Endurance 20 asked of a player with 10
            String told = equip(s, "wylder");
            // The full armour total shows the pieces still count while their Endurance requirement
            // is unmet; only a warning is given.
            assertEquals(20.0, player.getAttributeValue(Attributes.ARMOR), 1e-6);
            assertTrue(told.contains(UNMET), told);
            // The chest is asked for its texture with a null layer and innerModel false; the whole
            // set resolves to one texture named after the set.
            assertEquals(ResourceLocation.parse("bk_levels:textures/models/armor/wylder.png"),
                    ((ArmorItem) piece("wylder", EquipmentSlot.CHEST)).getArmorTexture(player.getItemBySlot(EquipmentSlot.CHEST),
                            player, EquipmentSlot.CHEST, null, false));
            // a knight_ds chestplate (Endurance 20) warns once when put on, not on every tick
            assertEquals(1, carryThenWear(s, "knight_ds", EquipmentSlot.CHEST).split(UNMET, -1).length - 1);
            // the light bandit set asks nothing
            assertFalse(equip(s, "bandit").contains(UNMET));
            // Buys three levels with runes and puts ten points into Endurance; the test expects
            // this to lift Endurance from 10 to the 20 knight_ds asks.
            s.run("velrivio runes 5000", "velrivio levelup 3", "velrivio stat endurance 10");
            s.tick(20);
            // Drains the level-up messages so the next check sees only what the chestplate causes.
            s.told();
            assertFalse(carryThenWear(s, "knight_ds", EquipmentSlot.CHEST).contains(UNMET));
        }
    }

    @Test
    void fortyThreePiecesInElevenSetsOfThreeWeights() {
        try (Session s = new Session(dir)) {
            // 11 sets of four slots would be 44 pieces; 43 means exactly one slot is empty across
            // all sets, the black_leather helmet checked next.
            assertEquals(11, StarterArmor.SETS.size());
            assertEquals(43, StarterArmor.ALL.size());
            assertFalse(StarterArmor.armorPieceIds("black_leather").containsKey(EquipmentSlot.HEAD));
            Set<ResourceLocation> materials = new HashSet<>();
            for (String set : StarterArmor.SETS) {
                for (EquipmentSlot slot : StarterArmor.armorPieceIds(set).keySet()) {
                    StarterArmorItem item = (StarterArmorItem) piece(set, slot);
                    // Collects the registry key of each piece's material; the assertion after the
                    // loop requires exactly the three weight materials and nothing more.
                    materials.add(BuiltInRegistries.ARMOR_MATERIAL.getKey(item.getMaterial().value()));
                    Map<Stat, Integer> asked = ArmorRequirements.of(new ItemStack(item));
                    // Only three sets ask anything of the wearer; every other set must ask for
                    // nothing at all, not merely for zero.
                    switch (set) {
                        case "wylder", "knight_ds" -> assertEquals(Map.of(Stat.ENDURANCE, 20), asked, set);
                        case "sellsword" -> assertEquals(Map.of(Stat.ENDURANCE, 16), asked, set);
                        default -> assertEquals(Map.of(), asked, set);
                    }
                }
            }
            assertEquals(Set.of(ResourceLocation.parse("bk_levels:starter_armor_light"),
                    ResourceLocation.parse("bk_levels:starter_armor_medium"),
                    ResourceLocation.parse("bk_levels:starter_armor_heavy")), materials);
        }
    }

    /**
     * Measures how wide a model part is along x: visit walks every cube with its accumulated pose,
     * each vertex is moved into model space, and the distance between the smallest and largest x
     * is returned. A part with no vertices gives negative infinity.
     */
    private static float width(ModelPart layer) {
        // A two-slot array because the lambda can only capture effectively final locals, yet the
        // bounds must change.
        float[] x = {Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY};
        layer.visit(new PoseStack(), (pose, path, index, cube) -> {
            for (ModelPart.Polygon polygon : cube.polygons) {
                for (ModelPart.Vertex vertex : polygon.vertices) {
                    // JOML's transformPosition writes its result into its argument, so the vertex
                    // position is copied first to leave the model untouched.
                    float at = pose.pose().transformPosition(new Vector3f(vertex.pos)).x;
                    x[0] = Math.min(x[0], at);
                    x[1] = Math.max(x[1], at);
                }
            }
        });
        return x[1] - x[0];
    }

    @Test
    void armourModelsAreBuiltFromEachSetsLook() throws Exception {
        // Turns EquipmentSlot names into the piece names bakeGeometry uses as map keys.
        Map<String, String> pieceNames = Map.of("HEAD", "helmet", "CHEST", "chestplate", "LEGS", "leggings", "FEET", "boots");
        for (String set : StarterArmor.SETS) {
            Map<String, HumanoidModel<?>> models;
            // Each set's look is read from the classpath; if the file is missing the stream is
            // null and the InputStreamReader constructor throws.
            try (Reader look = new InputStreamReader(getClass().getClassLoader()
                    .getResourceAsStream("assets/bk_levels/looks/" + set + ".json"), StandardCharsets.UTF_8)) {
                models = ArmourModels.bakeGeometry(JsonParser.parseReader(look).getAsJsonObject());
            }
            Set<String> expected = new HashSet<>();
            // The baked models must match the set's pieces exactly, so black_leather must produce
            // no helmet model.
            StarterArmor.armorPieceIds(set).keySet().forEach(slot -> expected.add(pieceNames.get(slot.name())));
            assertEquals(expected, models.keySet(), set);

            HumanoidModel<?> chest = models.get("chestplate");
            ModelPart normal = chest.rightArm.getChild("armour_fit");
            ModelPart slim = chest.rightArm.getChild("armour_fit_slim");
            // the normal sleeve shows, the slim one is collapsed until a slim-skinned wearer asks
            assertEquals(1.0F, normal.xScale);
            // Checked before being reset on the next line, so the part's default scale is what is
            // asserted.
            assertEquals(0.0001F, slim.xScale);
            // width includes the part's own scale through visit, so the slim sleeve is opened to
            // full size before measuring; collapsed, its width would be almost zero.
            slim.xScale = slim.yScale = slim.zScale = 1.0F;
            // The slim sleeve must be three quarters as wide as the normal one, within 0.01.
            assertEquals(0.75F, width(slim) / width(normal), 0.01F, set);

            // body cubes take Epic Fight's continuous weights, capes do not
            List<Boolean> body = new ArrayList<>();
            List<Boolean> capes = new ArrayList<>();
            // Sorts each body cube by whether its part path contains "_cape_" and records whether
            // that cube needs continuous body weights.
            chest.body.visit(new PoseStack(), (pose, path, index, cube) ->
                    (path.contains("_cape_") ? capes : body).add(ArmourModels.needsContinuousBodyWeights(cube)));
            assertFalse(body.isEmpty());
            assertTrue(body.stream().allMatch(b -> b), set);
            assertTrue(capes.stream().noneMatch(b -> b), set);
            // Exactly these three sets have capes; every other set must have none.
            assertEquals(set.equals("spellblade") || set.equals("knight_ds") || set.equals("sellsword"), !capes.isEmpty(), set);

            // while Epic Fight transforms a body cube it gets a weight; sleeves keep Epic Fight's own
            List<ModelPart.Cube> cubes = new ArrayList<>();
            // Collects the body's non-cape cubes in visit order.
            chest.body.visit(new PoseStack(), (pose, path, index, cube) -> {
                if (!path.contains("_cape_")) cubes.add(cube);
            });
            // Arm cubes are inserted at the front, so index 0 is an arm cube and the last index is
            // a body cube; the earlier non-empty check on body makes that last index valid.
            chest.rightArm.visit(new PoseStack(), (pose, path, index, cube) -> cubes.add(0, cube));
            // weight is expected to give a value only between begin and end, and only when the
            // cube passed to begin is a body cube.
            ContinuousBodyWeights.begin(new PoseStack(), cubes.get(cubes.size() - 1));
            assertNotNull(ContinuousBodyWeights.weight(15), set);
            ContinuousBodyWeights.end();
            // After end the same query gives null again, so no state from the body cube is left
            // behind.
            assertNull(ContinuousBodyWeights.weight(15));
            ContinuousBodyWeights.begin(new PoseStack(), cubes.get(0));
            assertNull(ContinuousBodyWeights.weight(15));
            ContinuousBodyWeights.end();
        }
        // Checked outside the loop with no begin pending; the two ends are exact and the middle
        // value is checked within 0.001.
        assertEquals(0.0F, ContinuousBodyWeights.chestWeight(10));
        assertEquals(0.245F, ContinuousBodyWeights.chestWeight(15), 0.001F);
        assertEquals(1.0F, ContinuousBodyWeights.chestWeight(30));
    }

    @Test
    void theClientAsksEachPieceForItsSetModelAndStarterArmourCoversSkinLayers() {
        try (Session s = new Session(dir)) {
            ServerPlayer player = s.player();
            // Every registered starter piece must carry its own client item extension rather than
            // the shared default.
            for (var holder : StarterArmor.ALL) {
                assertNotSame(IClientItemExtensions.DEFAULT, IClientItemExtensions.of(holder.get()));
            }
            // HumanoidModel's constructor looks up these seven children by name, so each is given
            // an empty part to build a bare vanilla model.
            ModelPart empty = new ModelPart(List.of(), Map.of());
            Map<String, ModelPart> joints = new HashMap<>();
            for (String joint : List.of("head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg")) {
                joints.put(joint, empty);
            }
            HumanoidModel<?> vanilla = new HumanoidModel<>(new ModelPart(List.of(), joints));
            ItemStack helmet = new ItemStack(piece("wylder", EquipmentSlot.HEAD));
            // Asked for the main hand, which is not an armour slot, the extension must hand back
            // the very model it was given.
            assertSame(vanilla, IClientItemExtensions.of(helmet)
                    .getHumanoidArmorModel(Minecraft.getInstance().player, helmet, EquipmentSlot.MAINHAND, vanilla));

            // A black_leather chestplate and bandit boots only; the assertions below record which
            // skin layers this pair hides.
            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(piece("black_leather", EquipmentSlot.CHEST)));
            player.setItemSlot(EquipmentSlot.FEET, new ItemStack(piece("bandit", EquipmentSlot.FEET)));
            assertFalse(SkinLayerVisibility.covered(player, PlayerModelPart.HAT));
            assertTrue(SkinLayerVisibility.covered(player, PlayerModelPart.JACKET));
            assertTrue(SkinLayerVisibility.covered(player, PlayerModelPart.LEFT_SLEEVE));
            assertTrue(SkinLayerVisibility.covered(player, PlayerModelPart.RIGHT_PANTS_LEG));
            assertFalse(SkinLayerVisibility.covered(player, PlayerModelPart.CAPE));
        }
    }

    @Test
    void otherArmourAsksEnduranceByItsSetValueWhileRequirementsAreOn() {
        // Saved before the session so the finally block can restore it whatever the test does.
        boolean on = BKConfig.COMMON.armorRequirements.get();
        try (Session s = new Session(dir)) {
            Map<String, Integer> asked = new HashMap<>();
            // A plain ArmorItem is built on each weight's material to see what armour outside the
            // starter sets asks; getOrDefault turns "asks nothing" into 0.
            for (String weight : StarterArmor.WEIGHTS) {
                ArmorMaterial material = BuiltInRegistries.ARMOR_MATERIAL.get(ResourceLocation.parse("bk_levels:starter_armor_" + weight));
                ArmorItem plain = new ArmorItem(BuiltInRegistries.ARMOR_MATERIAL.wrapAsHolder(material), ArmorItem.Type.BOOTS, new Item.Properties());
                asked.put(weight, ArmorRequirements.of(new ItemStack(plain)).getOrDefault(Stat.ENDURANCE, 0));
            }
            // set values 12, 16 and 20 on the line through the knee (20, 20): 12 is under the floor of 15
            assertEquals(Map.of("light", 0, "medium", 16, "heavy", 20), asked);
            // With requirements switched off even the wylder chestplate, which otherwise asks
            // Endurance 20, asks nothing.
            BKConfig.COMMON.armorRequirements.set(false);
            assertEquals(Map.of(), ArmorRequirements.of(new ItemStack(piece("wylder", EquipmentSlot.CHEST))));
        } finally {
            BKConfig.COMMON.armorRequirements.set(on);
        }
    }
}
