package com.velrivio.classes;

import java.util.List;
import java.util.function.Predicate;

/** Selectability policy for classes that require other mods. */
public final class ClassRosterPolicy {
    private ClassRosterPolicy() {}

    /**
     * Returns true when every required mod is loaded, so a class without required mods always
     * is. A null list throws.
     */
    public static boolean enabled(List<String> requiredModIds,
            Predicate<String> modLoaded) {
        return requiredModIds.stream().allMatch(modLoaded);
    }
}
