// Stand-in for Minecraft's Player: inventory, abilities, food, experience and menus; records what the player is told.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** One line the player was told: chat ({@code overlay} false) or the action bar. */
    public record Message(Component text, boolean overlay) {
    }

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    private int score;
    private final List<Message> messages = new ArrayList<>();
    @Nullable
    private Consumer<Message> messageListener;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    @Override
    public float getEyeHeight() {
        // The height is fixed whatever the pose, while the game's player lowers its eyes when
        // crouching or swimming.
        return 1.62F;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public FoodData getFoodData() {
        return foodData;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    @Override
    public boolean isSpectator() {
        // This is always false, while in the game the client and server players decide it from
        // their game mode.
        return false;
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    public int getPermissionLevel() {
        return 0;
    }

    /** Mining speed with the held item: bare-hand speed 1 (no tool speeds here), a fifth when airborne. */
    public float getDigSpeed(net.minecraft.world.level.block.state.BlockState state, @Nullable BlockPos pos) {
        // The block state and position are ignored, so haste, mining fatigue and being underwater
        // change nothing, unlike the game's calculation.
        float speed = 1.0F;
        if (!onGround()) speed /= 5.0F;
        return speed;
    }

    /** Every skin layer is shown. */
    public boolean isModelPartShown(PlayerModelPart part) {
        // The game instead reads the skin layers the player's client chose.
        return true;
    }

    // --- messages ---------------------------------------------------------------------------

    /** Shows the text in chat or (overlay) on the action bar; recorded in {@link #receivedMessages()}. */
    public void displayClientMessage(Component text, boolean overlay) {
        Message message = new Message(text, overlay);
        messages.add(message);
        if (messageListener != null) messageListener.accept(message);
    }

    public void sendSystemMessage(Component text) {
        displayClientMessage(text, false);
    }

    /** Everything this player has been told, oldest first. */
    public List<Message> receivedMessages() {
        return List.copyOf(messages);
    }

    /** Called with each new message as it is told (null to stop). */
    public void setMessageListener(@Nullable Consumer<Message> listener) {
        this.messageListener = listener;
    }

    // --- equipment --------------------------------------------------------------------------

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            case BODY -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.setItem(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            case BODY -> {
            }
        }
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    /** Throws the stack into the world in front of the player; null for an empty stack. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        // The item spawns with no motion and includeThrowerName is ignored, whereas the game
        // tosses the item forward and records the thrower when asked.
        ItemEntity entity = new ItemEntity(level(), getX(), getEyePosition().y() - 0.3, getZ(), stack);
        entity.setPickUpDelay(40);
        level().addFreshEntity(entity);
        return entity;
    }

    // --- menus ------------------------------------------------------------------------------

    /** Opens the provider's menu as the current container menu; empty when it gives none. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        // The game's base player returns empty here, and only its server player opens menus and
        // tells the client.
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        int id = nextContainerId();
        AbstractContainerMenu menu = provider.createMenu(id, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(id);
    }

    private int containerCounter;

    protected int nextContainerId() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    public void closeContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // --- experience -------------------------------------------------------------------------

    /** Points toward the next level: 7 + 2L below level 15, 37 + 5(L - 15) below 30, 112 + 9(L - 30) above. */
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        if (experienceLevel >= 15) return 37 + (experienceLevel - 15) * 5;
        return 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int points) {
        increaseScore(points);
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = (int) Math.max(0, Math.min(Integer.MAX_VALUE, (long) totalExperience + points));
        while (experienceProgress < 0.0F) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + lost / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    /** Enchanting pays its level cost. */
    public void onEnchantmentPerformed(ItemStack stack, int levels) {
        // Only the levels are taken, while the game's player also rerolls its enchantment seed.
        giveExperienceLevels(-levels);
    }

    public void increaseScore(int amount) {
        score += amount;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    // --- statistics (kept by server players) --------------------------------------------------

    public void awardStat(Stat<?> stat, int amount) {
    }

    public void resetStat(Stat<?> stat) {
    }

    // --- ticking and saving -----------------------------------------------------------------

    @Override
    public void tick() {
        // Hunger is not ticked here, unlike the game's player, which updates its food data each
        // tick on the server.
        super.tick();
        if (!level().isClientSide && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The ender chest contents and enchantment seed are neither saved nor loaded, though the
        // game's player keeps both under EnderItems and XpSeed.
        tag.put("Inventory", inventory.save(registryAccess(), new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("Score", score);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(registryAccess(), tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        score = tag.getInt("Score");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }
}
