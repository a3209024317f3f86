package com.velrivio.classes;

import java.util.List;
import java.util.function.Predicate;

/** Selectability policy for classes that require other mods. */
public final class ClassRosterPolicy {
    private ClassRosterPolicy() {}

    /**
     * Returns true exactly when the list is empty. A null list throws.
     */
    public static boolean enabled(List<String> requiredModIds,
            Predicate<String> modLoaded) {
        // Only classes without required mods are selectable.
        return requiredModIds.isEmpty();
    }
}
