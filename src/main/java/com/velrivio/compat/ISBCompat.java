/*
 * Hooks Iron's Spellbooks into the stat system. It verifies the needed API by reflection, then
 * registers handlers that cancel casts whose stat requirement the caster doesn't meet, raise spell
 * damage from the caster's stats, and list spell requirements in container tooltips. A requirement
 * is an explicit per-spell override or a formula over rarity and cast level. The failed flag is
 * shared by all handlers: once a LinkageError sets it at runtime, each handler returns at once.
 */
package com.velrivio.compat;

import com.velrivio.VelriVio;
import com.velrivio.config.BKConfig;
import com.velrivio.spell.SpellRules;
import com.velrivio.stat.Stat;
import com.velrivio.stat.Stats;
import com.velrivio.util.Blacklist;

import io.redspace.ironsspellbooks.api.events.SpellDamageEvent;
import io.redspace.ironsspellbooks.api.events.SpellPreCastEvent;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * The compat touchpoints into Iron's Spellbooks. The handlers are registered ONLY behind an
 * {@code ModList} presence check and an API verification, so the mod runs without ISB.
 * Spell casts are gated by stat requirements and spell damage scales with the caster's stats.
 */
public final class ISBCompat {

    /**
     * Volatile so a failure recorded on one thread is seen by handlers on others; nothing resets
     * it.
     */
    private static volatile boolean failed = false;

    /**
     * Only the first LinkageError is logged; later ones just keep the flag set.
     */
    private static void fail(LinkageError error) {
        if (!failed) {
            VelriVio.LOGGER.warn("Iron's Spellbooks API rejected leveling integration; spell gates/scaling disabled: {}", error.toString());
        }
        failed = true;
    }

    private ISBCompat() {
    }

    /** Registers ISB event handlers when ISB is present and exposes the expected API. */
    public static void registerIfPresent() {
        if (!ModList.get().isLoaded("irons_spellbooks")) {
            return;
        }
        // Each lookup throws if a class, method, constructor or field the handlers use is missing,
        // so Handlers is registered only after all of them resolve; loading with false skips
        // static initialization.
        try {
            ClassLoader loader = ISBCompat.class.getClassLoader();
            Class<?> preCast = Class.forName("io.redspace.ironsspellbooks.api.events.SpellPreCastEvent", false, loader);
            for (String method : new String[] {"getSpellId", "getSchoolType", "getSpellLevel", "getCastSource"}) {
                preCast.getMethod(method);
            }
            Class<?> damage = Class.forName("io.redspace.ironsspellbooks.api.events.SpellDamageEvent", false, loader);
            damage.getMethod("getSpellDamageSource");
            Class<?> container = Class.forName("io.redspace.ironsspellbooks.api.spells.ISpellContainer", false, loader);
            container.getMethod("get", ItemStack.class);
            container.getMethod("mustEquip");
            container.getMethod("isSpellWheel");
            Class<?> selection = Class.forName("io.redspace.ironsspellbooks.api.magic.SpellSelectionManager", false, loader);
            selection.getConstructor(Player.class);
            selection.getMethod("getAllSpells");
            Class<?> option = Class.forName("io.redspace.ironsspellbooks.api.magic.SpellSelectionManager$SelectionOption", false, loader);
            option.getField("slot");
            option.getField("spellData");
            NeoForge.EVENT_BUS.register(Handlers.class);
            VelriVio.LOGGER.info("Iron's Spellbooks API verified — spell requirements/scaling enabled.");
        } catch (ReflectiveOperationException error) {
            // A missing member sets failed and logs directly here, since fail only accepts a
            // LinkageError.
            failed = true;
            VelriVio.LOGGER.warn("Iron's Spellbooks API unavailable; its native spells remain usable: {}", error.toString());
        } catch (LinkageError error) {
            fail(error);
        }
    }

    /** Whether a damage source comes from Iron's Spellbooks (its class is in the ISB package). */
    public static boolean isSpellDamage(DamageSource source) {
        // A null source is not spell damage; the test rests only on the package prefix of the
        // source's runtime class.
        return source != null
                && source.getClass().getName().startsWith("io.redspace.ironsspellbooks");
    }

    public static final class Handlers {

        private Handlers() {
        }

        /** Blocks casting an ISB spell when the caster doesn't meet its requirement. */
        @SubscribeEvent
        public static void gate(SpellPreCastEvent event) {
            if (failed) return;
            try {
            Player player = event.getEntity();
            // Casts are gated on the logical server only; a null caster returns.
            if (player == null || player.level().isClientSide) {
                return;
            }
            // Until the config spec is loaded, the spell rules are not consulted and nothing is
            // gated.
            if (!BKConfig.SPEC.isLoaded()) {
                return;
            }
            SpellRules.Values rules = SpellRules.values();
            if (!rules.enabled()) {
                return;
            }
            // MOB casts are the mob's own spell AI; command and sourceless casts are not gated either.
            CastSource castSource = event.getCastSource();
            if (castSource == CastSource.MOB || castSource == CastSource.COMMAND || castSource == CastSource.NONE) {
                return;
            }

            // Scroll casts are gated only when gateScrolls is on; the remaining player sources
            // continue.
            if (castSource == CastSource.SCROLL && !rules.gateScrolls()) {
                return;
            }
            // An unparsable spell id, a weapon-art namespace or a blacklisted namespace means no
            // gate.
            ResourceLocation id = ResourceLocation.tryParse(event.getSpellId());
            if (id == null || SpellRequirementPolicy.isWeaponArt(id.getNamespace())
                    || Blacklist.isBlacklistedNamespace(id.getNamespace())) {
                return;
            }
            // Only SWORD casts are matched against the player's spell selection for an
            // inscription.
            if (castSource == CastSource.SWORD && isWeaponInscriptionCast(player, event)) {
                // Inscription spells are weapon profile, not character spell mastery.
                return;
            }
            // Schools without a mapped stat are not gated.
            Stat stat = SpellRules.statFor(event.getSchoolType().getId());
            if (stat == null) {
                return;
            }
            // Example: a requirement of 20 against an effective stat of 18 cancels the cast; a
            // requirement of 0 or less never gates.
            int required = requirementOf(id, event.getSpellLevel(), rules);
            if (required <= 0) {
                return;
            }
            // Cancelling stops the cast, and the true argument sends the message to the action bar
            // instead of chat.
            if (Stats.effective(player, stat) < required) {
                event.setCanceled(true);
                player.displayClientMessage(
                        Component.translatable("message.bk_levels.spell_unmet", required,
                                        stat.displayName())
                                .withStyle(ChatFormatting.RED), true);
            }
            } catch (LinkageError error) { fail(error); }
        }

        /**
         * True when any of the player's spell options is judged a weapon cast by
         * SpellRequirementPolicy, given the cast source, the option's slot and both spell ids;
         * options with null spell data or spell are skipped.
         */
        private static boolean isWeaponInscriptionCast(Player player, SpellPreCastEvent event) {
            SpellSelectionManager selections = new SpellSelectionManager(player);
            for (SpellSelectionManager.SelectionOption selection : selections.getAllSpells()) {
                if (selection != null && selection.spellData != null && selection.spellData.getSpell() != null
                        && SpellRequirementPolicy.isWeaponCast(
                                event.getCastSource().name(), selection.slot, event.getSpellId(),
                                selection.spellData.getSpell().getSpellId())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Scales outgoing spell damage by a multiplier computed from the player's
         * scaling stats and the school's grade; only multipliers above 1 are applied.
         */
        @SubscribeEvent
        public static void scale(SpellDamageEvent event) {
            if (failed) return;
            try {
            if (!BKConfig.SPEC.isLoaded()) {
                return;
            }
            SpellRules.Values rules = SpellRules.values();
            if (!rules.enabled()) {
                return;
            }
            DamageSource source = event.getSpellDamageSource();
            // Only damage whose causing entity is a server-side player is scaled; mob and other
            // spell damage passes through.
            if (!(source.getEntity() instanceof Player player) || player.level().isClientSide) {
                return;
            }
            AbstractSpell spell = event.getSpellDamageSource().spell();
            if (spell == null) {
                return;
            }
            ResourceLocation spellId = ResourceLocation.tryParse(spell.getSpellId());
            // A spell id that fails to parse is still scaled; only a parsed, blacklisted namespace
            // stops it.
            if (spellId != null && Blacklist.isBlacklistedNamespace(spellId.getNamespace())) {
                return;
            }
            ResourceLocation school = spell.getSchoolType().getId();
            // SpellRules derives the multiplier from the school's scaling stats, the player's
            // effect points in each of them, the school's grade and Stats.base().
            double multiplier = SpellRules.damageMultiplier(
                    SpellRules.scalingStatsFor(school),
                    stat -> Stats.effectPoints(player, stat),
                    SpellRules.gradeFor(school), Stats.base());
            // Multipliers of 1 or less are ignored, so this scaling never lowers spell damage.
            if (multiplier <= 1.0D) {
                return;
            }
            // Example: 10 damage with a multiplier of 1.25 becomes 12.5.
            event.setAmount(event.getAmount() * (float) multiplier);
            } catch (LinkageError error) { fail(error); }
        }

        /**
         * Static and never reset, so after one failure tooltips stay off until the game restarts.
         */
        private static boolean tooltipBroken = false;

        /** Lists the stat requirements of the spells held by a spell container. */
        @SubscribeEvent
        public static void tooltip(ItemTooltipEvent event) {
            if (failed) return;
            try {
            if (tooltipBroken) {
                return;
            }
            // Exception is caught here, while a LinkageError, being an Error, reaches the outer
            // catch and sets failed instead.
            try {
                appendSpellDemands(event);
            } catch (Exception error) {
                // A tooltip must never be the reason an item can't be read: disable it for
                // the session and report the failure.
                tooltipBroken = true;
                VelriVio.LOGGER.error("Spell requirement tooltip failed and is disabled for this session — item: {}",
                        event.getItemStack(), error);
            }
            } catch (LinkageError error) { fail(error); }
        }

        private static void appendSpellDemands(ItemTooltipEvent event) {
            // Requirement lines need a loaded config, the weapon tooltip setting and enabled spell
            // rules.
            if (!BKConfig.SPEC.isLoaded()) {
                return;
            }
            if (!BKConfig.COMMON.weaponShowTooltip.get()) {
                return;
            }
            SpellRules.Values rules = SpellRules.values();
            if (!rules.enabled()) {
                return;
            }
            ItemStack stack = event.getItemStack();
            // isSpellContainer is checked before get, so plain items return early.
            if (stack.isEmpty() || !ISpellContainer.isSpellContainer(stack)) {
                return;
            }
            ISpellContainer container = ISpellContainer.get(stack);
            if (container == null || container.isEmpty()) {
                return;
            }
            if (SpellRequirementPolicy.isWeaponInscription(container.mustEquip(), container.isSpellWheel())) {
                // Weapon inscriptions are weapon profile; their spells are not gated.
                return;
            }
            // Containers that are neither equipped nor a spell wheel (scrolls) are listed
            // only when scroll casts are gated.
            if (!container.mustEquip() && !container.isSpellWheel() && !rules.gateScrolls()) {
                return;
            }
            SpellSlot[] slots = container.getAllSpells();
            // Counted from active spells, not slots: with two or more active spells, each line is
            // prefixed with its spell's name.
            boolean several = container.getActiveSpellCount() > 1;
            // Without a player every requirement reads as met.
            Player player = event.getEntity();
            // Each remaining slot adds one line; null slots, null spells, weapon arts, blacklisted
            // namespaces, unmapped schools and requirements of 0 or less are skipped.
            for (SpellSlot slot : slots) {
                if (slot == null) {
                    continue;
                }
                AbstractSpell spell = slot.getSpell();
                if (spell == null) {
                    continue;
                }
                ResourceLocation id = ResourceLocation.tryParse(spell.getSpellId());
                // Weapon arts are weapon verbs, not spell mastery; blacklisted spells are not gated.
                if (id != null && (SpellRequirementPolicy.isWeaponArt(id.getNamespace())
                        || Blacklist.isBlacklistedNamespace(id.getNamespace()))) {
                    continue;
                }
                ResourceLocation school = spell.getSchoolType().getId();
                Stat stat = SpellRules.statFor(school);
                if (stat == null) {
                    continue;
                }
                // The slot's stored level stands in for the cast level that gate receives from the
                // cast event.
                int required = requirementOf(spell, slot.getLevel(), rules);
                if (required <= 0) {
                    continue;
                }
                boolean met = player == null || Stats.effective(player, stat) >= required;
                // The demand is white when met, red when not yet met.
                MutableComponent demand = Component.literal(stat.shortName() + " " + required)
                        .withStyle(met ? ChatFormatting.WHITE : ChatFormatting.RED);
                // The colored demand is passed as an argument into the translated gray line.
                MutableComponent line = Component.translatable("tooltip.bk_levels.weapon_requires", demand)
                        .withStyle(ChatFormatting.GRAY);
                if (several) {
                    // With several spells, each line names its spell.
                    line = Component.translatable(spell.getComponentId())
                            .withStyle(ChatFormatting.DARK_GRAY)
                            .append(Component.literal(" — ").withStyle(ChatFormatting.DARK_GRAY))
                            .append(line);
                }
                event.getToolTip().add(line);
            }
        }

        private static int requirementOf(ResourceLocation spellId, int castLevel, SpellRules.Values rules) {
            // Resolves the id through SpellRegistry and applies the same rule as the tooltip path,
            // so a cast and a tooltip compute one requirement.
            return requirementOf(SpellRegistry.getSpell(spellId), castLevel, rules);
        }

        /** Explicit override, else the formula for the spell's rarity at the cast level. */
        private static int requirementOf(AbstractSpell spell,
                                         int castLevel, SpellRules.Values rules) {
            // Overrides are keyed by the spell's parsed id; a negative override is raised to 0,
            // which callers treat as no requirement.
            ResourceLocation spellId = ResourceLocation.tryParse(spell.getSpellId());
            if (spellId != null) {
                Integer override = rules.requirements().get(spellId);
                if (override != null) {
                    return Math.max(0, override);
                }
            }
            // Without an override, the rarity at this cast level gives the tier by ordinal, and
            // SpellRules.requirement combines it with the rarity base, the per-level step,
            // Stats.base() + 5 and the cap.
            int tier = spell.getRarity(castLevel).ordinal();
            return SpellRules.requirement(tier, castLevel, rules.rarityBase(),
                    rules.perCastLevel(), Stats.base() + 5, rules.cap());
        }
    }
}
