// Stand-in for Armaments' (er_animations) ERWeapons: the entry point that applies its weapon presets.
package com.er.gameasset;

import java.util.Map;

public final class ERWeapons {
    private ERWeapons() {}

    public static void apply(Map<?, ?> presets) {
    }
}
