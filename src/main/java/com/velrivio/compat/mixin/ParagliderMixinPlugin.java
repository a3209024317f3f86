/*
 * Gates two Paraglider mixins, letting each apply only if the installed Paraglider has the shape
 * they depend on. shouldApplyMixin accepts just two target/mixin pairs. For those pairs it probes
 * once and caches the result in compatible. The probe reads the raw bytes of three Paraglider
 * classes with ASM and checks class access and method signatures. If the classes are absent the
 * mixins are skipped silently. A mismatch or any read failure logs a warning and also skips them.
 */
package com.velrivio.compat.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/** Enables Paraglider mixins only when the installed API has the shape they expect. */
public final class ParagliderMixinPlugin implements IMixinConfigPlugin {
    /**
     * These class names are matched against targetClassName and also turned into resource paths
     * for the bytecode probe.
     */
    static final String STAMINA = "tictim.paraglider.api.stamina.Stamina";
    static final String IMPLEMENTATION = "tictim.paraglider.impl.stamina.BotWStamina";
    static final String FACTORY = "tictim.paraglider.impl.stamina.BotWStaminaFactory";
    /**
     * This is the return-type part of a method descriptor, appended to each expected signature
     * below.
     */
    private static final String RETURN_STAMINA = "Ltictim/paraglider/api/stamina/Stamina;";

    /**
     * null means not yet probed. After the first probe it holds the cached verdict for every later
     * call.
     */
    private Boolean compatible;

    @Override public void onLoad(String mixinPackage) {}
    @Override public String getRefMapperConfig() { return null; }
    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}
    @Override public List<String> getMixins() { return null; }
    @Override public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}
    @Override public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {}

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // && binds tighter than ||, so this accepts exactly two pairings: the stamina mixin on
        // BotWStamina, and the factory mixin on BotWStaminaFactory. Any other combination returns
        // false without probing.
        boolean known = IMPLEMENTATION.equals(targetClassName)
                && mixinClassName.equals("com.velrivio.compat.mixin.ParagliderStaminaMixin")
                || FACTORY.equals(targetClassName)
                && mixinClassName.equals("com.velrivio.compat.mixin.ParagliderStaminaFactoryMixin");
        if (!known) return false;
        if (compatible == null) compatible = probe();
        return compatible;
    }

    private boolean probe() {
        try {
            ClassNode api = read(STAMINA);
            ClassNode implementation = read(IMPLEMENTATION);
            ClassNode factory = read(FACTORY);
            // A missing class file means Paraglider is not present in that form. That returns
            // false with no warning.
            if (api == null || implementation == null || factory == null) return false;
            boolean supported = supported(api, implementation, factory);
            if (!supported) warn("the installed API differs from Forge Paraglider 20.1.4");
            return supported;
        } catch (IOException | RuntimeException | LinkageError failure) {
            warn("its API bytecode could not be inspected: " + failure);
            return false;
        }
    }

    /**
     * Maps the dotted name to a resource path. For example, tictim.paraglider.api.stamina.Stamina
     * becomes tictim/paraglider/api/stamina/Stamina.class. The bytes are read through this
     * plugin's class loader without loading the class itself. It returns null when no such
     * resource exists.
     */
    private ClassNode read(String name) throws IOException {
        try (InputStream input = getClass().getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (input == null) return null;
            ClassNode node = new ClassNode();
            // Only class headers and method signatures are inspected, so method bodies, debug data
            // and frames are skipped.
            new ClassReader(input).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return node;
        }
    }

    /**
     * All three classes must be public. Stamina must declare a public static get(Player) returning
     * Stamina, plus public instance stamina(), maxStamina() and setStamina(int). Each required
     * implementation or factory method must be concrete. createLocalClientInstance is optional: if
     * no method of that name exists the check passes. If one exists, it must take a LocalPlayer; a
     * factory declaring only createLocalClientInstance(Player) fails.
     */
    static boolean supported(ClassNode api, ClassNode implementation, ClassNode factory) {
        if (api == null || implementation == null || factory == null || (api.access & Opcodes.ACC_PUBLIC) == 0
                || (implementation.access & Opcodes.ACC_PUBLIC) == 0 || (factory.access & Opcodes.ACC_PUBLIC) == 0) {
            return false;
        }
        return method(api, "get", "(Lnet/minecraft/world/entity/player/Player;)" + RETURN_STAMINA, true)
                && method(api, "stamina", "()I", false)
                && method(api, "maxStamina", "()I", false)
                && method(api, "setStamina", "(I)V", false)
                && concreteMethod(implementation, "maxStamina", "()I")
                && concreteMethod(factory, "createServerInstance",
                "(Lnet/minecraft/server/level/ServerPlayer;)" + RETURN_STAMINA)
                && concreteMethod(factory, "createRemoteInstance",
                "(Lnet/minecraft/world/entity/player/Player;)" + RETURN_STAMINA)
                && (factory.methods.stream().noneMatch(m -> m.name.equals("createLocalClientInstance"))
                || concreteMethod(factory, "createLocalClientInstance",
                "(Lnet/minecraft/client/player/LocalPlayer;)" + RETURN_STAMINA));
    }

    /**
     * Only methods declared directly in the node are searched; inherited ones are not seen. The
     * method must be public, and its static flag must equal isStatic.
     */
    private static boolean method(ClassNode node, String name, String descriptor, boolean isStatic) {
        return node.methods.stream().anyMatch(m -> m.name.equals(name) && m.desc.equals(descriptor)
                && (m.access & Opcodes.ACC_PUBLIC) != 0 && ((m.access & Opcodes.ACC_STATIC) != 0) == isStatic);
    }

    /**
     * This requires a public instance method with the exact descriptor that is neither abstract
     * nor native.
     */
    private static boolean concreteMethod(ClassNode node, String name, String descriptor) {
        return method(node, name, descriptor, false) && node.methods.stream()
                .anyMatch(m -> m.name.equals(name) && m.desc.equals(descriptor)
                        && (m.access & (Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE)) == 0);
    }

    private static void warn(String reason) {
        LoggerFactory.getLogger("BK Levels Paraglider")
                .warn("Paraglider Endurance capacity disabled because {}; its original maximum remains.", reason);
    }
}
