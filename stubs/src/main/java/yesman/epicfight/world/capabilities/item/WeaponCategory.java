// Stand-in for Epic Fight's WeaponCategory: the category a weapon capability names.
package yesman.epicfight.world.capabilities.item;

public interface WeaponCategory {
}
