// Stand-in for Minecraft's ItemStack: item, count, damage, enchantments and data components; saves to and parses from NBT.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Writes the stack as its saved tag (an empty tag for an empty stack) and reads it back. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> buf.writeNbt(stack.saveOptional(buf.registryAccess())),
            buf -> parseOptional(buf.registryAccess(), buf.readNbt()));

    /** The component types that are saved, with their save names. */
    private static final List<Saved<?>> SAVED = List.of(
            new Saved<>("minecraft:custom_data", DataComponents.CUSTOM_DATA, CustomData::copyTag,
                    (tag, registries) -> CustomData.of(tag)),
            new Saved<>("minecraft:potion_contents", DataComponents.POTION_CONTENTS, ItemStack::savePotion,
                    (tag, registries) -> parsePotion(tag)));

    private final Item item;
    private int count;
    private int damage;
    private ItemEnchantments enchantments = ItemEnchantments.EMPTY;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new LinkedHashMap<>() : new LinkedHashMap<>(this.item.defaultComponents());
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Used up by one use, unless by a creative-mode player. */
    public void consume(int amount, LivingEntity entity) {
        if (!(entity instanceof Player player) || !player.getAbilities().instabuild) shrink(amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty() || count <= 0) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.damage = damage;
        copy.enchantments = enchantments;
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean is(TagKey<Item> tag) {
        return getItemHolder().is(tag);
    }

    public boolean is(Holder<Item> holder) {
        return getItem() == holder.value();
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    // Data components

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** Sets the component (null removes it) and returns the previous value; the shared EMPTY stack takes none. */
    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (item == null) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    // Durability

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        if (item == null) return;
        this.damage = Math.max(0, Math.min(getMaxDamage(), damage));
    }

    public boolean isDamaged() {
        return isDamageableItem() && damage > 0;
    }

    // Enchantments

    public ItemEnchantments getEnchantments() {
        return enchantments;
    }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        if (item == null) return;
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(enchantments);
        mutable.set(enchantment, Math.max(level, enchantments.getLevel(enchantment)));
        enchantments = mutable.toImmutable();
    }

    public boolean isEnchanted() {
        return !enchantments.isEmpty();
    }

    // Attribute modifiers

    /** The item's modifiers as ItemAttributeModifierEvent listeners leave them. */
    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers defaults = getItem().getDefaultAttributeModifiers();
        if (isEmpty()) return defaults;
        return NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(this, defaults)).build();
    }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getAttributeModifiers().forEach(slot, action);
    }

    // Names and use

    public Component getHoverName() {
        // Minecraft returns the stack's custom name component first when it has one, but this stub
        // always asks the item.
        return getItem().getName(this);
    }

    public String getDescriptionId() {
        return getItem().getDescriptionId(this);
    }

    public Rarity getRarity() {
        // Minecraft raises the rarity of an enchanted stack, common or uncommon to rare and rare
        // to epic, while this stub returns the item's rarity unchanged.
        return getItem().getRarity();
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public UseAnim getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    // Comparison

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!isSameItem(a, b)) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.damage == b.damage && a.enchantments.equals(b.enchantments) && a.components.equals(b.components);
    }

    // Saving

    /** {id, count, components} written into the given tag; an empty stack cannot be saved. */
    public CompoundTag save(HolderLookup.Provider registries, Tag prefix) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        CompoundTag tag = prefix instanceof CompoundTag compound ? compound : new CompoundTag();
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) throw new IllegalStateException("Cannot encode unregistered item " + item.getClass().getName());
        tag.putString("id", id.toString());
        tag.putInt("count", count);
        CompoundTag saved = new CompoundTag();
        if (damage > 0) saved.putInt("minecraft:damage", damage);
        if (!enchantments.isEmpty()) saved.put("minecraft:enchantments", saveEnchantments());
        // Minecraft saves every component that differs from the item's defaults, but this stub
        // writes only damage, enchantments and the two types listed in SAVED, so other components
        // set on the stack are lost on save.
        for (Saved<?> entry : SAVED) entry.write(this, saved);
        if (!saved.isEmpty()) tag.put("components", saved);
        return tag;
    }

    public CompoundTag save(HolderLookup.Provider registries) {
        return save(registries, new CompoundTag());
    }

    public CompoundTag saveOptional(HolderLookup.Provider registries) {
        return isEmpty() ? new CompoundTag() : save(registries);
    }

    /** The stack a saved tag describes; empty when the tag is empty or names no registered item. */
    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound) || compound.isEmpty()) return Optional.empty();
        ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) return Optional.empty();
        int count = compound.contains("count") ? compound.getInt("count") : 1;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(id), count);
        if (stack.isEmpty()) return Optional.empty();
        CompoundTag saved = compound.getCompound("components");
        stack.damage = saved.getInt("minecraft:damage");
        stack.enchantments = parseEnchantments(registries, saved.getCompound("minecraft:enchantments"));
        for (Saved<?> entry : SAVED) entry.read(stack, saved, registries);
        return Optional.of(stack);
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return parse(registries, tag).orElse(EMPTY);
    }

    private CompoundTag saveEnchantments() {
        CompoundTag levels = new CompoundTag();
        for (var entry : enchantments.entrySet()) {
            entry.getKey().unwrapKey().ifPresent(key -> levels.putInt(key.location().toString(), entry.getIntValue()));
        }
        CompoundTag tag = new CompoundTag();
        tag.put("levels", levels);
        return tag;
    }

    /** Enchantments are looked up in the given registries; ids they do not hold are dropped. */
    private static ItemEnchantments parseEnchantments(HolderLookup.Provider registries, CompoundTag tag) {
        CompoundTag levels = tag.getCompound("levels");
        if (levels.isEmpty() || registries == null) return ItemEnchantments.EMPTY;
        Optional<Registry<Enchantment>> registry = registries.lookup(Registries.ENCHANTMENT);
        if (registry.isEmpty()) return ItemEnchantments.EMPTY;
        ItemEnchantments.Mutable mutable = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        for (String key : levels.getAllKeys()) {
            ResourceLocation id = ResourceLocation.tryParse(key);
            if (id == null) continue;
            registry.get().getHolder(id).ifPresent(holder -> mutable.set(holder, levels.getInt(key)));
        }
        return mutable.toImmutable();
    }

    private static CompoundTag savePotion(PotionContents contents) {
        // Minecraft's potion contents also save a custom colour and custom effects, while this
        // stub keeps only the potion id.
        CompoundTag tag = new CompoundTag();
        contents.potion().flatMap(Holder::unwrapKey).ifPresent(key -> tag.putString("potion", key.location().toString()));
        return tag;
    }

    private static PotionContents parsePotion(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("potion"));
        if (id == null) return PotionContents.EMPTY;
        Optional<Holder<Potion>> potion = BuiltInRegistries.POTION.getHolder(id).map(h -> h);
        return new PotionContents(potion);
    }

    /** One saved component type: written when the stack's value differs from the item's default. */
    private record Saved<T>(String name, DataComponentType<T> type, Function<T, CompoundTag> writer,
                            java.util.function.BiFunction<CompoundTag, HolderLookup.Provider, T> reader) {
        void write(ItemStack stack, CompoundTag into) {
            T value = stack.get(type);
            if (value != null && !Objects.equals(value, stack.item.defaultComponents().get(type))) {
                into.put(name, writer.apply(value));
            }
        }

        void read(ItemStack stack, CompoundTag from, HolderLookup.Provider registries) {
            if (from.contains(name)) stack.set(type, reader.apply(from.getCompound(name), registries));
        }
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
