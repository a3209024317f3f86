/*
 * Opens the picker through bkclass commands and checks its modes. It renders the picker once into
 * a GuiGraphics, then reads back the texts and item stacks that were drawn. The button then sends
 * the command of the picker's mode. The preview dresses the player, so the test also checks that
 * the held item, the Epic Fight patch and the client config are as they were after the render.
 */
package com.velrivio.client.classes;

import static org.junit.jupiter.api.Assertions.*;

import com.velrivio.Session;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.BuiltInRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import yesman.epicfight.client.world.capabilites.entitypatch.player.LocalPlayerPatch;
import yesman.epicfight.config.ClientConfig;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** The picker: its modes, its preview of stats and equipment, and the command its button sends. */
class ClassSelectionScreenTest {
    @TempDir
    Path dir;

    /**
     * Unlike ClassSelectionTest.press, this does not require the button to be active, so the test
     * can assert on active itself.
     */
    static Button button(String label) {
        return Minecraft.getInstance().screen.children().stream()
                .filter(c -> c instanceof Button b && b.getMessage().getString().equals(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label));
    }

    @Test
    void thePickerPreviewsEachClassAndSendsTheCommandOfItsMode() {
        try (Session s = new Session(dir)) {
            // After choose, a bare bkclass still opens the picker titled "Choose your origin", but
            // its button only views.
            s.run("bkclass choose vagabond");
            s.run("bkclass");
            assertEquals("Choose your origin", Minecraft.getInstance().screen.getTitle().getString());
            assertFalse(button("View only").active, "a chosen character only views the classes");

            s.run("bkclass test");
            assertEquals("Test a class", Minecraft.getInstance().screen.getTitle().getString());
            // Two steps from Wretch reach Hero, third of ten, as the "Hero  3/10" heading below
            // shows.
            button("›").onPress();
            button("›").onPress();
            // Values set here so the check after the render can tell whether the preview restored
            // the rotation fields and the compute-shader flag.
            LocalPlayerPatch patch = EpicFightCapabilities.getEntityPatch(Minecraft.getInstance().player, LocalPlayerPatch.class);
            patch.modelYRot = 33f;
            patch.modelYRotO = 44f;
            patch.useModelYRot = true;
            ClientConfig.activateComputeShader = true;
            var mainHand = Minecraft.getInstance().player.getMainHandItem();
            GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
            // One frame drawn at mouse 0,0 with no partial tick. The graphics object records what
            // was drawn.
            Minecraft.getInstance().screen.render(graphics, 0, 0, 0f);

            List<String> texts = graphics.texts().stream().map(GuiGraphics.Text::text).toList();
            // Hero's heading, level 14, Strength 15 and armor set must all be drawn, and the
            // fallback text must not be.
            assertTrue(texts.containsAll(List.of("Hero  3/10", "Level", "14", "Strength", "15", "Armor: wylder")), texts.toString());
            assertFalse(texts.contains("Character preview unavailable."), texts.toString());
            List<String> items = graphics.items().stream()
                    .map(i -> BuiltInRegistries.ITEM.getKey(i.stack().getItem()).getPath()).toList();
            assertTrue(items.contains("iron_colossal_greatsword"), items.toString());
            // Five item stacks are drawn, one of them the Hero's colossal greatsword.
            assertEquals(5, items.size(), items.toString());
            // The preview dresses the player for the render only, and leaves Epic Fight's state as it was.
            assertSame(mainHand, Minecraft.getInstance().player.getMainHandItem());
            assertEquals(List.of(33f, 44f, true, true),
                    List.of(patch.modelYRot, patch.modelYRotO, patch.useModelYRot, ClientConfig.activateComputeShader));

            // In test mode the button sends the test command, which closes the picker and selects
            // Hero.
            button("Test this class").onPress();
            assertNull(Minecraft.getInstance().screen);
            assertTrue(s.told().contains("Selected Hero."));
        }
    }
}
