// Stand-in for FML's Dist: the physical side a class or handler belongs to.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
