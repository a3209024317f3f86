// Stand-in for Epic Fight's CapabilityItem: an item stack's weapon capability and its category.
package yesman.epicfight.world.capabilities.item;

public class CapabilityItem {
    private final WeaponCategory category;

    public CapabilityItem(WeaponCategory category) {
        this.category = category;
    }

    public WeaponCategory getWeaponCategory() {
        return category;
    }

    /** The categories a weapon type can name. */
    public enum WeaponCategories implements WeaponCategory {
        SWORD, GREATSWORD, SPEAR, TACHI
    }
}
