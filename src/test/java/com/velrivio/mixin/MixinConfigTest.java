/*
 * Checks the mixin setup against the compiled classes. The test parses
 * META-INF/neoforge.mods.toml, opens each JSON mixin config it lists, and reads every listed mixin
 * class with ASM without method bodies. It asserts that each class carries @Mixin and is listed
 * once under the right side, that it implements the interfaces it adds, and that the members its
 * annotations name exist on real classes. Each mixin's config, first target and plugin go into one
 * map, which must be complete before the later checks read it. Those checks scan three packages
 * for unlisted mixins or orphan plugins, and ask every plugin's shouldApplyMixin about every
 * listed mixin.
 */
package com.velrivio.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/** The mixin configs declared by the mod descriptor: what they list, what the mixins name, what each plugin accepts. */
class MixinConfigTest {
    private static final ClassLoader LOADER = MixinConfigTest.class.getClassLoader();
    /**
     * These are resource paths in slash form, resolved on the classpath and turned into dotted
     * class names when scanned.
     */
    private static final List<String> PACKAGES = List.of("com/velrivio/mixin", "com/velrivio/starterarmor/mixin",
            "com/velrivio/compat/mixin");

    /**
     * config is the JSON resource name, target is the first class the mixin applies to, and plugin
     * is that config's plugin or null.
     */
    private record Listed(String config, String target, IMixinConfigPlugin plugin) {}

    private static ClassNode node(String className) throws Exception {
        try (InputStream in = LOADER.getResourceAsStream(className.replace('.', '/') + ".class")) {
            assertNotNull(in, className + " is not compiled");
            ClassNode node = new ClassNode();
            // SKIP_CODE is enough because only annotations, field names and method names are read.
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            return node;
        }
    }

    private static AnnotationNode annotation(List<AnnotationNode> annotations, Class<?> type) {
        // ASM leaves the annotation list null when a member has none, so null is treated as
        // absent.
        if (annotations == null) return null;
        return annotations.stream().filter(a -> a.desc.equals(Type.getDescriptor(type))).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode annotation, String name) {
        // ASM keeps an annotation's elements as one flat list of alternating name and value, so
        // the loop steps by 2 and returns the entry after a matching name.
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(name)) return annotation.values.get(i + 1);
        }
        return null;
    }

    private static boolean declares(Class<?> type, String member) {
        // Searches the class and its superclasses by name only, ignoring parameter types and
        // interfaces.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            if (Stream.of(c.getDeclaredMethods()).anyMatch(m -> m.getName().equals(member))
                    || Stream.of(c.getDeclaredFields()).anyMatch(f -> f.getName().equals(member))) return true;
        }
        return false;
    }

    /** The members a mixin member's annotations name in its target: shadows, accessors, injected methods and @At targets. */
    private static List<String[]> named(String target, List<AnnotationNode> annotations, String memberName) {
        // Each pair holds a dotted owner class name and a member name, later checked with
        // declares.
        List<String[]> out = new ArrayList<>();
        if (annotations == null) return out;
        for (AnnotationNode a : annotations) {
            String type = Type.getType(a.desc).getClassName();
            // A @Shadow member names itself in the target.
            if (type.endsWith(".Shadow")) out.add(new String[] {target, memberName});
            // An @Accessor names its target field through its value element.
            if (type.endsWith(".Accessor")) out.add(new String[] {target, (String) value(a, "value")});
            // Only annotations from the injection package, such as @Inject or @Redirect, go on to
            // the method and @At handling.
            if (!type.startsWith("org.spongepowered.asm.mixin.injection.")) continue;
            // Method selectors may carry a descriptor; everything from the first '(' is dropped,
            // leaving the bare name.
            for (Object method : (List<?>) value(a, "method")) out.add(new String[] {target, ((String) method).split("\\(")[0]});
            Object at = value(a, "at");
            // at may hold one annotation or a list of them, so a single one is wrapped to share
            // the loop.
            for (Object each : at instanceof List<?> list ? list : List.of(at)) {
                String point = (String) value((AnnotationNode) each, "target");
                // Worked case: "Lnet/minecraft/world/entity/Entity;tick()V" gives the owner
                // "net.minecraft.world.entity.Entity" and the name "tick", cut at the first '(' or
                // ':'.
                if (point != null) out.add(new String[] {point.substring(1, point.indexOf(';')).replace('/', '.'),
                        point.substring(point.indexOf(';') + 1).split("[(:]")[0]});
            }
        }
        return out;
    }

    @Test
    void configsListEveryMixinOnceWithTargetsThatExistAndEachPluginTakesOnlyItsOwn() throws Exception {
        Config descriptor;
        try (var in = new InputStreamReader(LOADER.getResourceAsStream("META-INF/neoforge.mods.toml"), StandardCharsets.UTF_8)) {
            descriptor = new TomlParser().parse(in);
        }
        Map<String, Listed> listed = new HashMap<>();
        // Each [[mixins]] table in the descriptor names one JSON config resource through its
        // config key.
        for (Config declared : descriptor.<List<Config>>get("mixins")) {
            String name = declared.get("config");
            JsonObject config;
            try (var in = new InputStreamReader(LOADER.getResourceAsStream(name), StandardCharsets.UTF_8)) {
                config = JsonParser.parseReader(in).getAsJsonObject();
            }
            IMixinConfigPlugin plugin = null;
            if (config.has("plugin")) {
                // The plugin is built through its public no-argument constructor, as the mixin
                // system would do.
                plugin = (IMixinConfigPlugin) Class.forName(config.get("plugin").getAsString()).getConstructor().newInstance();
                // As if the other mod were installed with the expected API: the probe's cached answer is yes.
                Field compatible = plugin.getClass().getDeclaredField("compatible");
                compatible.setAccessible(true);
                compatible.set(plugin, Boolean.TRUE);
            }
            // A config may list mixins under the common, client and server arrays, and each side
            // present is checked.
            for (String side : List.of("mixins", "client", "server")) {
                if (!config.has(side)) continue;
                for (JsonElement entry : config.getAsJsonArray(side)) {
                    String mixin = config.get("package").getAsString() + "." + entry.getAsString();
                    ClassNode node = node(mixin);
                    AnnotationNode annotation = annotation(node.invisibleAnnotations, org.spongepowered.asm.mixin.Mixin.class);
                    assertNotNull(annotation, mixin + " carries no @Mixin");
                    Object targets = value(annotation, "targets");
                    // A string targets entry is used when present, otherwise the first class
                    // literal in value; only this first target is checked.
                    String target = targets != null ? (String) ((List<?>) targets).get(0)
                            : ((Type) ((List<?>) value(annotation, "value")).get(0)).getClassName();
                    // Map.put returns the earlier entry, so a mixin listed twice in any config or
                    // side fails here.
                    assertNull(listed.put(mixin, new Listed(name, target, plugin)), mixin + " is listed twice");
                    // A mixin belongs under client exactly when its target's name has a .client.
                    // package.
                    assertEquals(target.contains(".client."), side.equals("client"), mixin + " is listed under " + side);
                    // The interfaces a mixin adds to its target are implemented by it.
                    Class<?> type = Class.forName(mixin, false, LOADER);
                    for (Class<?> added : type.getInterfaces()) {
                        for (java.lang.reflect.Method method : added.getMethods()) {
                            // getMethod also finds inherited methods. A concrete mixin fails if
                            // the public method it answers with is abstract, and interface mixins
                            // are exempt.
                            assertFalse(java.lang.reflect.Modifier.isAbstract(type.getMethod(method.getName(),
                                    method.getParameterTypes()).getModifiers()) && !type.isInterface(), mixin + " lacks " + method);
                        }
                    }
                    // @Pseudo mixins may target classes that are absent, so their named members
                    // are not looked up.
                    if (annotation(node.invisibleAnnotations, org.spongepowered.asm.mixin.Pseudo.class) != null) continue;
                    List<String[]> members = new ArrayList<>();
                    for (FieldNode field : node.fields) members.addAll(named(target, field.invisibleAnnotations, field.name));
                    for (MethodNode method : node.methods) members.addAll(named(target, method.invisibleAnnotations, method.name));
                    for (String[] member : members) {
                        // Class.forName with false loads the owner without running its static
                        // initializers.
                        assertTrue(declares(Class.forName(member[0], false, LOADER), member[1]),
                                mixin + " names " + member[0] + "." + member[1]);
                    }
                }
            }
        }
        // Every compiled mixin class of the three packages is listed, and every plugin there is some config's plugin.
        for (String pkg : PACKAGES) {
            // The package is resolved to a directory URI, so this scan reads class files from the
            // filesystem.
            try (Stream<Path> files = Files.list(Paths.get(LOADER.getResource(pkg).toURI()))) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    String mixin = pkg.replace('/', '.') + "." + file.getFileName().toString().replace(".class", "");
                    ClassNode node = node(mixin);
                    // Only classes carrying @Mixin must appear in a config, so helper classes in
                    // these packages pass.
                    if (annotation(node.invisibleAnnotations, org.spongepowered.asm.mixin.Mixin.class) != null) {
                        assertTrue(listed.containsKey(mixin), mixin + " is in no config");
                    }
                    // The interface list holds internal slash names, hence getInternalName for the
                    // comparison.
                    if (node.interfaces.contains(Type.getInternalName(IMixinConfigPlugin.class))) {
                        assertTrue(listed.values().stream().anyMatch(entry -> entry.plugin() != null
                                && entry.plugin().getClass().getName().equals(mixin)), mixin + " is no config's plugin");
                    }
                }
            }
        }
        // A plugin accepts exactly the mixins of its own config, on their targets.
        for (Listed owner : listed.values()) {
            if (owner.plugin() == null) continue;
            // Mixins sharing one plugin are visited once per listed owner, and each pass runs the
            // same exact-match check.
            listed.forEach((mixin, entry) -> assertEquals(entry.config().equals(owner.config()),
                    owner.plugin().shouldApplyMixin(entry.target(), mixin), owner.config() + " on " + mixin));
            // No plugin may apply any mixin to the vanilla player class.
            listed.forEach((mixin, entry) -> assertEquals(false,
                    owner.plugin().shouldApplyMixin("net.minecraft.world.entity.player.Player", mixin), mixin + " on Player"));
        }
    }
}
