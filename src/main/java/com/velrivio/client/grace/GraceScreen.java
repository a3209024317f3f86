package com.velrivio.client.grace;

import com.velrivio.client.ClientLevelState;
import com.velrivio.combat.CombatStats;
import com.velrivio.config.BKConfig;
import com.velrivio.level.RuneCurve;
import com.velrivio.net.GraceActionPacket;
import com.velrivio.registry.ModAttributes;
import com.velrivio.stat.Stat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The grace screen: the level panel at the top, the attribute columns below,
 * and a footer with the grace's actions.
 *
 * Raises beyond the held stat points cost runes along the rune curve, and the
 * staged raises preview their cost against the held runes live.
 */
public class GraceScreen extends Screen {

    // Palette — the screen's colors in one place.
    private static final int PANEL_FILL  = 0xE0141714;
    private static final int PANEL_EDGE  = 0xFF4B4C3D;
    private static final int RULE        = 0xFF7C7654;
    private static final int HEADER      = 0xE0C88C;
    private static final int LABEL       = 0xB0A484;
    private static final int VALUE_DIM   = 0x8F8672;
    private static final int VALUE       = 0xF2E9D0;
    private static final int CHANGED     = 0xFFE08A;
    private static final int RED         = 0xE0503C;
    private static final int ARROW       = 0x8F8672;

    private GraceLayout layout;
    private boolean compact;
    private int statRowH;
    private int columnW;

    /** The grace this screen is speaking for, to address back in our packets. */
    private final BlockPos gracePos;
    /** The screen to return to, when the grace is a detour rather than home. */
    private final Screen parent;
    /** The deltas awaiting the confirm of the footer. */
    private int pendingLevels = 0;
    private final int[] pendingRaises = new int[Stat.VALUES.length];
    private final FlatButton[] statDown = new FlatButton[Stat.VALUES.length];
    private final FlatButton[] statUp = new FlatButton[Stat.VALUES.length];
    private FlatButton confirmButton;
    private FlatButton backButton;
    private FlatButton stashButton;
    private int stashPage = 0;

    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    public GraceScreen(BlockPos gracePos) {
        this(gracePos, null);
    }

    public GraceScreen(BlockPos gracePos, Screen parent) {
        super(Component.translatable("screen.bk_levels.grace"));
        this.gracePos = gracePos;
        this.parent = parent;
    }

    @Override
    protected void init() {
        layOut();

        for (Stat stat : Stat.VALUES) {
            // The lambdas below capture this copy of the ordinal, since a loop variable cannot be
            // captured.
            final int i = stat.ordinal();
            int arrowY = statRowY(i) - 3;
            int rightX = statColumnX(i) + columnW - 18;
            int leftX = rightX - 18;
            statDown[i] = addRenderableWidget(new FlatButton(leftX, arrowY, 14, 12,
                    Component.literal("<"), b -> {
                // Lowering never goes below zero.
                if (pendingRaises[i] > 0) pendingRaises[i]--;
            }));
            statUp[i] = addRenderableWidget(new FlatButton(rightX, arrowY, 14, 12,
                    Component.literal(">"), b -> pendingRaises[i]++));
        }

        // The pending panel: confirm or back away.
        int pendingY = actionRowY() - 42;
        confirmButton = addRenderableWidget(new FlatButton(panelX + 12, pendingY, 104, 16,
                Component.translatable("screen.bk_levels.grace.confirm"), b -> {
            // The packet gets a copy of the raises, so zeroing the staged array below leaves the
            // sent values untouched.
            PacketDistributor.sendToServer(GraceActionPacket.confirm(
                    gracePos, pendingLevels, pendingRaises.clone()));
            pendingLevels = 0;
            Arrays.fill(pendingRaises, 0);
        }));
        backButton = addRenderableWidget(new FlatButton(panelX + panelW - 116, pendingY, 104, 16,
                Component.translatable("screen.bk_levels.grace.back"), b -> onClose()));

        // A grace screen opened with a parent only offers the attribute raises.
        if (parent != null) return;

        int rowY = actionRowY();
        int x = panelX + 12;
        x = actionButton(x, rowY, 32, "screen.bk_levels.grace.rest", () -> {
            PacketDistributor.sendToServer(GraceActionPacket.simple(GraceActionPacket.Action.REST, gracePos));
            onClose();
        });

        // The stash: one button to open the active page, thin arrows to flip
        // between the configured pages.
        addRenderableWidget(new FlatButton(x, rowY, 10, 14, Component.literal("‹"), b -> {
            // The arrows keep the page within 0 to stashPages - 1.
            if (stashPage > 0) stashPage--;
        }));
        // Each advance is the button's width plus a one-pixel gap (10 + 1, 52 + 1), with a wider
        // gap (10 + 4) before the next group.
        x += 11;
        stashButton = addRenderableWidget(new FlatButton(x, rowY, 52, 14, Component.empty(), b ->
                PacketDistributor.sendToServer(GraceActionPacket.openStash(gracePos, stashPage))));
        x += 53;
        addRenderableWidget(new FlatButton(x, rowY, 10, 14, Component.literal("›"), b -> {
            if (stashPage < BKConfig.COMMON.stashPages.get() - 1) stashPage++;
        }));
        x += 14;

        x = actionButton(x, rowY, 42, "screen.bk_levels.grace.travel",
                () -> minecraft.setScreen(new GraceTeleportScreen(this, gracePos)));
        actionButton(x, rowY, 50, "screen.bk_levels.grace.respec", () ->
                PacketDistributor.sendToServer(GraceActionPacket.simple(GraceActionPacket.Action.RESPEC, gracePos)));

        // Reforging is its own screen; here we only hand the request over.
        int smithY = actionRowY() - 20;
        // This button's width of panelW - 104 ends it at panelX + panelW - 92, four pixels left of
        // the combat status button at panelW - 88.
        actionButton(panelX + 12, smithY, panelW - 104, "screen.bk_levels.grace.smith", () ->
                PacketDistributor.sendToServer(GraceActionPacket.simple(GraceActionPacket.Action.OPEN_SMITH, gracePos)));
        addRenderableWidget(new FlatButton(panelX + panelW - 88, smithY, 76, 14,
                Component.literal("Combat status"), b -> minecraft.setScreen(new CombatStatsScreen(this))));
    }

    /** A small footer button; returns the x where the next one starts. */
    private int actionButton(int x, int y, int w, String key, Runnable action) {
        addRenderableWidget(new FlatButton(x, y, w, 14,
                Component.translatable(key), b -> action.run()));
        return x + w + 4;
    }

    /** The current panel's layout, resolved by {@link GraceLayout}. */
    private void layOut() {
        layout = new GraceLayout(width, height, Stat.VALUES.length);
        compact = layout.compact;
        statRowH = layout.statRowH;
        columnW = layout.columnW;
        panelX = layout.panelX;
        panelY = layout.panelY;
        panelW = layout.panelW;
        panelH = layout.panelH;
    }

    /* The current panel's metrics delegate to GraceLayout. */
    private int rowLevelY() { return layout.rowLevelY(); }
    private int rowHeldY() { return layout.rowHeldY(); }
    private int rowNeededY() { return layout.rowNeededY(); }
    private int headerRuleY() { return layout.headerRuleY(); }
    private int attributesHeaderY() { return layout.attributesHeaderY(); }
    private int statRowY(int i) { return layout.statRowY(i); }
    private int statColumnX(int i) { return layout.statColumnX(i); }
    /** The footer row with the grace's own actions, below the attribute columns. */
    private int actionRowY() { return panelY + panelH - 20; }

    private int level() {
        // Without a player the level reads as 1, so the cost helpers still have a level to price
        // from.
        return minecraft == null || minecraft.player == null ? 1 : minecraft.player.experienceLevel;
    }

    /** The staged raises covered by the stat points already held; these cost no runes. */
    private int freeRaises() {
        // Held points cover staged raises first. For example, 5 staged against 3 held points gives
        // 3 free raises.
        return Math.min(raisesTotal(), ClientLevelState.statPoints());
    }

    /** The paid part of the staged raises — what the runes will be charged for. */
    private int paidRaises() {
        // Continuing the example, 5 staged minus 3 free leaves 2 paid raises, each of which is one
        // more level.
        return raisesTotal() - freeRaises();
    }

    /** The rune cost of what is staged, against our curve. */
    private long pendingCost() {
        // Only paid raises are priced. At level 10 with 2 paid raises, the cost runs from level 10
        // to level 12.
        return RuneCurve.costBetween(level(), level() + paidRaises());
    }

    /** The rune pool left over after the paid pending levels. */
    private long xpAfter() {
        // This can go negative while raises are staged; tick drops raises until it no longer does.
        return ClientLevelState.runes() - pendingCost();
    }

    /**
     * The rune cost of the next paid level, or 0 while free points remain
     * or the next level is past the cap.
     */
    private long nextIncrementCost() {
        // While held points exceed the staged raises, the next raise is free. When they are equal,
        // the next raise is the first paid one.
        if (ClientLevelState.statPoints() > raisesTotal()) return 0;
        int next = level() + paidRaises() + 1;
        if (next > RuneCurve.maxLevel()) return 0;
        // This is the price of that single next level, not the total from the current level.
        return RuneCurve.costToReach(next);
    }

    private int raisesTotal() {
        int total = 0;
        for (int raise : pendingRaises) total += raise;
        return total;
    }

    /** The free stat points not yet staged. */
    private int pointsAvailable() {
        // This is floored at zero, because staged raises can exceed the held points once runes pay
        // for the rest.
        return Math.max(0, ClientLevelState.statPoints() - raisesTotal());
    }

    /** Reconciles the staged raises against the current state and refreshes the buttons. */
    @Override
    public void tick() {
        int level = level();
        int cap = RuneCurve.maxLevel();
        int statBase = BKConfig.COMMON.statBaseValue.get();
        int maxStat = BKConfig.COMMON.statMaxValue.get();

        // Shrink raises that would overshoot the stat maximum.
        for (Stat stat : Stat.VALUES) {
            int i = stat.ordinal();
            // Headroom is the room left under the maximum after the base and the allocated points.
            // If it is negative, the raise is cleared to 0 instead.
            int headroom = maxStat - (statBase + ClientLevelState.allocated(stat));
            if (pendingRaises[i] > headroom) pendingRaises[i] = Math.max(0, headroom);
        }

        boolean dropped;
        // Each pass removes one point from the highest-ordinal stat that has a raise. Passes
        // repeat until the cost is covered and the level stays within the cap, or nothing is
        // staged. For example, with 2 held points, runes for 1 level and 4 staged, one pass brings
        // it to 3 staged and 1 paid, and the loop stops.
        do {
            // Unaffordable and beyond-cap raises drop starting from the rightmost stat
            dropped = false;
            if (raisesTotal() > 0
                    && (pendingCost() > ClientLevelState.runes()
                        || level + paidRaises() > cap)) {
                for (int i = pendingRaises.length - 1; i >= 0; i--) {
                    if (pendingRaises[i] > 0) {
                        pendingRaises[i]--;
                        dropped = true;
                        break;
                    }
                }
            }
        } while (dropped);

        // Raising stays possible if a free point is left, or if the next paid level stays under
        // the cap and the runes cover both the staged cost and that level's cost.
        boolean nextAffordable = ClientLevelState.statPoints() > raisesTotal()
                || (level + paidRaises() < cap
                    && ClientLevelState.runes() >= pendingCost() + nextIncrementCost());

        for (Stat stat : Stat.VALUES) {
            int i = stat.ordinal();
            int shown = statBase + ClientLevelState.allocated(stat) + pendingRaises[i];
            // Each up arrow also stops once the shown value reaches the stat maximum.
            statUp[i].active = nextAffordable && shown < maxStat;
            statDown[i].active = pendingRaises[i] > 0;
        }

        // Only paid raises add levels; raises covered by free points leave the level unchanged.
        pendingLevels = paidRaises();
        confirmButton.active = raisesTotal() > 0;
        backButton.active = true;
        // A smaller page count must not leave the view past the end.
        int pages = BKConfig.COMMON.stashPages.get();
        // Pulls the page back to the last one when the configured count has shrunk under it.
        if (stashPage >= pages) stashPage = pages - 1;
        if (stashButton != null) {
            stashButton.setMessage(Component.translatable(
                    "screen.bk_levels.grace.stash_page", stashPage + 1, pages));
        }
    }

    /** No background: the world stays visible behind the panel. */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, PANEL_FILL);
        edge(graphics);
        renderCurrentCombatStatus(graphics);

        graphics.drawString(font, title, panelX + 12, panelY + 8, HEADER);
        rule(graphics, panelY + 20);

        // Level panel: the current level compares against the staged one,
        // and held runes drop by our curve's price of those levels.
        int level = level();
        // The level and rune rows show a before-and-after only when a paid level is staged.
        boolean pending = pendingLevels > 0;
        row(graphics, rowLevelY(), Component.translatable("screen.bk_levels.grace.row_level"),
                championSuffix(String.valueOf(level)),
                pending ? String.valueOf(level + pendingLevels) : null,
                pending ? CHANGED : VALUE);
        long held = ClientLevelState.runes();
        row(graphics, rowHeldY(), Component.translatable("screen.bk_levels.grace.row_held"),
                format(held),
                pending ? format(xpAfter()) : null, VALUE);

        // The cost of the next paid level; a dash when none is due.
        long needed = nextIncrementCost();
        // Affordability is judged against the runes left after the staged cost, not against all
        // the held runes.
        boolean affordable = needed > 0 && xpAfter() >= needed;
        row(graphics, rowNeededY(),
                Component.translatable("screen.bk_levels.grace.row_needed"),
                needed == 0 ? "—" : format(needed),
                null,
                // Nothing due reads dim; an unaffordable cost reads red.
                needed == 0 ? VALUE_DIM : (affordable ? VALUE : RED));

        rule(graphics, headerRuleY());
        Component attributesHeading = Component.translatable("screen.bk_levels.grace.attributes",
                pointsAvailable());
        graphics.drawString(font, attributesHeading, panelX + 12, attributesHeaderY(), HEADER);

        int statBase = BKConfig.COMMON.statBaseValue.get();
        for (Stat stat : Stat.VALUES) {
            int i = stat.ordinal();
            int current = statBase + ClientLevelState.allocated(stat);
            boolean bumped = pendingRaises[i] > 0;
            // Compact layouts use the short stat name.
            String name = compact ? shortName(stat) : stat.displayName();
            String bonus = bonusSuffix(stat, current);
            // A staged row shows the bonus only on the target value, so the modifier is not
            // printed twice.
            String from = bumped ? String.valueOf(current) : current + bonus;
            String to = bumped ? (current + pendingRaises[i]) + bonus : null;
            if (bumped && compact) {            // compact rows leave out the bonus
                from = String.valueOf(current);
                to = String.valueOf(current + pendingRaises[i]);
            }

            // A row with a staged raise, or under the cursor, lights up.
            int rowX = statColumnX(i), rowY = statRowY(i);
            // The hover band uses the same bounds as the highlight fill: from 3 pixels above the
            // row to statRowH below that point.
            if (bumped || (mouseX >= rowX && mouseX < rowX + columnW
                    && mouseY >= rowY - 3 && mouseY < rowY + statRowH - 3)) {
                graphics.fill(rowX - 3, rowY - 3,
                        rowX + columnW - 2, rowY + statRowH - 3, 0x504B4C3D);
            }
            statRow(graphics, statColumnX(i), statRowY(i),
                    Component.literal(name),
                    from, to, bumped ? CHANGED : VALUE);
        }

        rule(graphics, actionRowY() - 50);
        if (parent != null) {
            graphics.drawWordWrap(font, Component.translatable("screen.bk_levels.grace.choose_attributes"),
                    panelX + 12, actionRowY() - 18, panelW - 24, LABEL);
        }

        // Widgets draw after the panel fill so the buttons sit on top of it, and the tooltip draws
        // last so it is over everything.
        super.render(graphics, mouseX, mouseY, partialTick);
        renderStatTooltip(graphics, mouseX, mouseY);
    }

    /** The combat figures reported by the server, shown beside the panel when there is room. */
    private void renderCurrentCombatStatus(GuiGraphics graphics) {
        int statusX = panelX + panelW + 12;
        // The side panel is at most 280 wide and is skipped entirely when less than 190 of space
        // remains to the right.
        int statusW = Math.min(280, width - statusX - 20);
        if (statusW < 190) return;

        graphics.fill(statusX, panelY, statusX + statusW, panelY + panelH, PANEL_FILL);
        graphics.fill(statusX, panelY, statusX + statusW, panelY + 1, PANEL_EDGE);
        graphics.fill(statusX, panelY + panelH - 1, statusX + statusW, panelY + panelH, PANEL_EDGE);
        graphics.drawString(font, "Current status", statusX + 12, panelY + 8, HEADER);
        graphics.fill(statusX + 8, panelY + 20, statusX + statusW - 8, panelY + 21, RULE);

        CombatStats combat = ClientLevelState.combat();
        // A non-positive health counts as no report received yet from the server.
        if (combat.health() <= 0) {
            graphics.drawString(font, "Waiting for server status", statusX + 12, panelY + 34, VALUE_DIM);
            return;
        }

        String[] labels = {
                "Max health",
                combat.customDefense() ? "Attribute attack rating" : "Melee attack rating",
                "Weapon stat scaling",
                "Armor",
                "Armor toughness",
                "Armor reduction / 10",
                "Armor reduction / 30",
                "Resistance reduction"
        };
        String[] values = {
                statusNumber(combat.health()),
                statusNumber(combat.attack()),
                statusPercent(combat.scaling() - 1.0F),
                statusNumber(combat.armor()),
                statusNumber(combat.toughness()),
                statusPercent(combat.armorDr10()),
                statusPercent(combat.armorDr30()),
                statusPercent(combat.resistance())
        };
        for (int i = 0; i < labels.length; i++) {
            // The eight rows sit 17 pixels apart, and the last one starts at panelY + 153, above
            // the rule at 177.
            int y = panelY + 34 + i * 17;
            String value = values[i];
            int valueX = statusX + statusW - 12 - font.width(value);
            // The label is cut to fit left of its right-aligned value, but never to less than 20
            // pixels.
            String label = font.plainSubstrByWidth(labels[i], Math.max(20, valueX - statusX - 20));
            graphics.drawString(font, label, statusX + 12, y, LABEL);
            graphics.drawString(font, value, valueX, y, VALUE);
        }
        graphics.fill(statusX + 8, panelY + 177, statusX + statusW - 8, panelY + 178, RULE);
        graphics.drawWordWrap(font, Component.literal("Current gear; updates after Confirm."),
                statusX + 12, panelY + 185, statusW - 24, VALUE_DIM);
        if (panelH >= 260) {
            graphics.drawWordWrap(font, Component.literal(
                            "Full swing before criticals and defense. Final damage depends on the target and hit."),
                    statusX + 12, panelY + 218, statusW - 24, VALUE_DIM);
        }
    }

    private static String statusNumber(float value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static String statusPercent(float value) {
        // NaN marks a figure that is not computed here, and it reads "External" instead of a
        // percentage.
        return Float.isNaN(value) ? "External"
                : String.format(Locale.ROOT, "%.1f%%", value * 100.0F);
    }

    /** Hovering a stat row's label shows what the stat does. */
    private void renderStatTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        for (Stat stat : Stat.VALUES) {
            int i = stat.ordinal();
            int x = statColumnX(i);
            // Only the row's left part counts; clear of the raise arrows
            if (mouseX < x || mouseX > x + columnW - 40) continue;
            int y = statRowY(i);
            if (mouseY < y - 2 || mouseY >= y + statRowH - 3) continue;
            graphics.renderComponentTooltip(font, statTooltip(stat), mouseX, mouseY);
            return;
        }
    }

    private List<Component> statTooltip(Stat stat) {
        // Each variant states the stat's weight against the config where one
        // governs it, so a tuned pack reads true.
        Component body = switch (stat) {
            case VIGOR -> Component.translatable("tooltip.bk_levels.stat.vigor",
                    trim(BKConfig.COMMON.healthPerVigor.get()));
            case ENDURANCE -> Component.translatable("tooltip.bk_levels.stat.endurance",
                    trim(BKConfig.COMMON.staminaPerEndurance.get()));
            case MIND -> BKConfig.COMMON.mindManaEnabled.get()
                    ? Component.translatable("tooltip.bk_levels.stat.mind_active",
                            trim(BKConfig.COMMON.manaPerMind.get()))
                    : Component.translatable("tooltip.bk_levels.stat.mind",
                            trim(BKConfig.COMMON.manaPerMind.get()));
            case STRENGTH -> Component.translatable("tooltip.bk_levels.stat.strength");
            case DEXTERITY -> Component.translatable("tooltip.bk_levels.stat.dexterity");
            case FAITH -> Component.translatable("tooltip.bk_levels.stat.faith");
            case INTELLIGENCE -> Component.translatable("tooltip.bk_levels.stat.intelligence");
            case ARCANE -> Component.translatable("tooltip.bk_levels.stat.arcane");
        };
        // Vigor and Mind carry no requirement line.
        String requirement = switch (stat) {
            case ENDURANCE, STRENGTH, DEXTERITY, FAITH, INTELLIGENCE, ARCANE ->
                    "tooltip.bk_levels.stat.req." + stat.id();
            default -> null;
        };
        List<Component> lines = new ArrayList<>(3);
        if (compact) {
            // Compact rows show only the short name, so the tooltip names the stat
            lines.add(Component.literal(stat.displayName()).withStyle(ChatFormatting.GOLD));
        }
        int current = BKConfig.COMMON.statBaseValue.get() + ClientLevelState.allocated(stat);
        lines.add(Component.literal("Current: " + current + bonusSuffix(stat, current))
                .withStyle(ChatFormatting.GRAY));
        if (pendingRaises[stat.ordinal()] > 0) {
            lines.add(Component.literal("Pending base: " + (current + pendingRaises[stat.ordinal()]))
                    .withStyle(ChatFormatting.GOLD));
        }
        lines.add(body.copy().withStyle(ChatFormatting.GRAY));
        if (requirement != null) {
            lines.add(Component.translatable(requirement).withStyle(ChatFormatting.DARK_GRAY));
        }
        return lines;
    }

    /** Whole values drop the trailing zero, so 2.0 reads 2. */
    private static String trim(double value) {
        // For example, 2.0 reads "2" and 2.5 reads "2.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** A full-width row of the level panel. */
    private void row(GuiGraphics graphics, int y, Component label,
                     String from, String to, int toColor) {
        line(graphics, panelX + 12, y, panelW - 24, label, from, to, toColor);
    }

    /** A row in one of the attribute columns. */
    private void statRow(GuiGraphics graphics, int x, int y,
                         Component label, String from, String to, int toColor) {
        line(graphics, x, y, columnW, label, from, to, toColor);
    }

    private void line(GuiGraphics graphics, int x, int y, int width,
                      Component label, String from, String to, int toColor) {
        graphics.drawString(font, label, x, y, LABEL);
        // Values end 40 pixels short of the row's right edge, leaving the arrow buttons uncovered.
        int right = x + width - 40; // clear of the raise arrows on the current line
        if (to == null) {
            graphics.drawString(font, from, right - font.width(from), y, toColor);
            return;
        }
        // The rise right-aligned as a unit — "20 →" reads as one ending
        // whether the digits are one or two wide.
        String full = from + " → " + to;
        int textX = right - font.width(full);
        graphics.drawString(font, from, textX, y, VALUE_DIM);
        graphics.drawString(font, " → ", textX + font.width(from), y, VALUE_DIM);
        graphics.drawString(font, to, textX + font.width(from + " → "), y, toColor);
    }

    /** The compact panel's stat label. */
    private static String shortName(Stat stat) {
        return switch (stat) {
            case VIGOR -> "VIG";
            case ENDURANCE -> "END";
            case MIND -> "MND";
            case STRENGTH -> "STR";
            case DEXTERITY -> "DEX";
            case FAITH -> "FTH";
            case INTELLIGENCE -> "INT";
            case ARCANE -> "ARC";
        };
    }

    /**
     * The effective attribute over the resting base, as the digit reads — a
     * bonus of 10 renders (+10); zero (the common case) is empty.
     */
    private String bonusSuffix(Stat stat, int base) {
        LocalPlayer player = minecraft == null ? null : minecraft.player;
        if (player == null) return "";
        AttributeInstance instance = player.getAttribute(ModAttributes.of(stat));
        if (instance == null) return "";
        // The live attribute is rounded before the comparison. For example, 24.6 over a base of 20
        // gives " (+5)", and a lower value gives a signed negative such as " (-3)".
        int modifiers = (int) Math.round(instance.getValue()) - base;
        if (modifiers == 0) return "";
        return modifiers > 0 ? " (+" + modifiers + ")" : " (" + modifiers + ")";
    }

    /** The level digits with the champion level appended as "(+N)" when there is one. */
    private String championSuffix(String digits) {
        int champion = ClientLevelState.championLevel();
        return champion > 0 ? digits + " (+" + champion + ")" : digits;
    }

    private static String format(long value) {
        // Digit grouping follows the default locale, so 12345 reads "12,345" in English locales.
        return String.format("%,d", value);
    }

    private void rule(GuiGraphics graphics, int y) {
        graphics.fill(panelX + 8, y, panelX + panelW - 8, y + 1, RULE);
    }

    private void edge(GuiGraphics graphics) {
        int r = panelX + panelW;
        int b = panelY + panelH;
        graphics.fill(panelX, panelY, r, panelY + 1, PANEL_EDGE);
        graphics.fill(panelX, b - 1, r, b, PANEL_EDGE);
        graphics.fill(panelX, panelY, panelX + 1, b, PANEL_EDGE);
        graphics.fill(r - 1, panelY, r, b, PANEL_EDGE);
    }

    /**
     * Returns to the parent screen if there is one; otherwise closes the
     * screen and leaves the grace session.
     */
    @Override
    public void onClose() {
        if (parent != null) {
            // Going back to the parent keeps the grace session open; only a screen without a
            // parent leaves the session.
            minecraft.setScreen(parent);
            return;
        }
        super.onClose();
        GraceSession.leave();
    }

    /** The world keeps running under the grace screen. */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
