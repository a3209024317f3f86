/*
 * Picks a fallback item id for a chosen starting weapon. A blank id gives none, vanilla swords and
 * the shield map to themselves, and ids containing "colossal" or ending in ":zweihander" map to
 * the colossal greatsword. All other ids are chosen by weapon family.
 */
package com.velrivio.classes;

/** Fallback selection for starting weapons by weapon family. */
public final class StartingLoadoutPolicy {
    private StartingLoadoutPolicy() {}

    public static String fallbackFor(String selectedId, String family) {
        if (selectedId == null || selectedId.isBlank()) return "";
        if (selectedId.startsWith("minecraft:")
                && (selectedId.endsWith("_sword") || selectedId.equals("minecraft:shield"))) {
            return selectedId;
        }
        if (selectedId.contains("colossal") || selectedId.endsWith(":zweihander")) {
            return "bk_levels:iron_colossal_greatsword";
        }
        // A null family is treated as "". An empty or unknown family falls to the colossal
        // greatsword; for example, family "katana" gives "minecraft:iron_sword".
        return switch (family == null ? "" : family) {
            case "sword", "katana" -> "minecraft:iron_sword";
            case "greatsword" -> "bk_levels:iron_greatsword";
            case "curved_greatsword" -> "bk_levels:iron_curved_greatsword";
            default -> "bk_levels:iron_colossal_greatsword";
        };
    }
}
