/*
 * Gates the Epic Fight body-weights mixin behind a one-time check of Epic Fight's bytecode. On the
 * first eligible shouldApplyMixin call, probe reads the chest transformer and its weight class as
 * class nodes without loading them. It then confirms that bakeCube, a static getYClipWeight and a
 * three-float weight constructor exist with the expected descriptors. The result is cached in
 * compatible, so later calls reuse it without reading bytecode again. A missing Epic Fight makes
 * probe return false quietly, while a differing API or a failed inspection logs a warning and also
 * disables the mixin.
 */
package com.velrivio.starterarmor.mixin;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.MixinService;

/**
 * Enables the torso conversion only when Epic Fight still exposes the bytecode surface the mixin depends upon. A failed
 * probe disables our optional Epic Fight bridge and lets ordinary vanilla-armour conversion continue unchanged
 */
public final class EpicFightStarterArmorPlugin implements IMixinConfigPlugin {

    private static final String TARGET = "yesman.epicfight.api.client.model.transformer.VanillaModelTransformer"
            + "$ChestPartTransformer";
    private static final String WEIGHT = TARGET + "$VertexWeight";
    /**
     * Must stay identical to the descriptor written in each EpicFightBodyWeightsMixin injector, or
     * the probe and the injections would disagree.
     */
    private static final String BAKE_DESCRIPTOR = "(Lcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lyesman/epicfight/api/client/model/MeshPartDefinition;"
            + "Lnet/minecraft/client/model/geom/ModelPart$Cube;Ljava/util/List;Ljava/util/Map;"
            + "Lyesman/epicfight/api/client/model/transformer/HumanoidModelTransformer$PartTransformer"
            + "$IndexCounter;)V";

    /**
     * null means not probed yet. Once set, it holds the probe result for every later call.
     */
    private Boolean compatible;

    @Override
    public void onLoad(final String mixinPackage) {}

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(final String targetClassName, final String mixinClassName) {
        // Every target other than the chest transformer, and every mixin other than the
        // body-weights one, is rejected, so this plugin's config can apply nothing else.
        if (!TARGET.equals(targetClassName) || !mixinClassName.endsWith(".EpicFightBodyWeightsMixin")) {
            return false;
        }
        if (compatible == null) {
            compatible = probe();
        }
        return compatible;
    }

    private boolean probe() {
        try {
            // Looking up the class file as a resource is a cheap presence test. When it is absent,
            // no class node is requested at all.
            if (getClass().getClassLoader().getResource(TARGET.replace('.', '/') + ".class") == null) {
                return false;
            }
            final IClassBytecodeProvider bytecode = MixinService.getService().getBytecodeProvider();
            // false asks for the untransformed class node, so the methods are checked as Epic
            // Fight ships them.
            final ClassNode target = bytecode.getClassNode(TARGET, false);
            final ClassNode weight = bytecode.getClassNode(WEIGHT, false);
            // All three checks must match, because the mixin targets bakeCube and getYClipWeight.
            // The (FFF)V constructor is the weight class's three-float constructor.
            final boolean supported = target.methods.stream()
                    .anyMatch(method -> method.name.equals("bakeCube")
                            && method.desc.equals(BAKE_DESCRIPTOR))
                    && target.methods.stream()
                    .anyMatch(method -> method.name.equals("getYClipWeight")
                            && method.desc.equals("(F)L" + WEIGHT.replace('.', '/') + ";")
                            && (method.access & Opcodes.ACC_STATIC) != 0)
                    && weight.methods.stream()
                    .anyMatch(method -> method.name.equals("<init>") && method.desc.equals("(FFF)V"));
            if (!supported) {
                warn("the installed Epic Fight API differs from the supported torso converter", null);
            }
            return supported;
        } catch (final ClassNotFoundException absentEpicFight) {
            return false;
        } catch (final Exception | LinkageError failure) {
            warn("the Epic Fight torso converter could not be inspected", failure);
            return false;
        }
    }

    private static void warn(final String reason, final Throwable failure) {
        // SLF4J treats the trailing Throwable as the exception to log. With null, only the
        // formatted message is written.
        LoggerFactory.getLogger("BK Levels starter armor").warn("{}; keeping ordinary armor conversion.", reason,
                failure);
    }

    @Override
    public void acceptTargets(final Set<String> myTargets, final Set<String> otherTargets) {}

    @Override
    public List<String> getMixins() {
        // null adds no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName,
            final IMixinInfo mixinInfo) {}

    @Override
    public void postApply(final String targetClassName, final ClassNode targetClass, final String mixinClassName,
            final IMixinInfo mixinInfo) {}
}
