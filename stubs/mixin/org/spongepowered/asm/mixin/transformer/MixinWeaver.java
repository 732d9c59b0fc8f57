// Stand-in for SpongePowered Mixin's transformer: a small ASM weaver. It reads the mixin configs that
// fabric.mod.json names and applies them to the compiled classes of one directory (the build runs it over the
// stand-in game classes, as Mixin would when they load). It knows accessors, invokers, added interfaces
// (with @Implements prefixes), merged fields, methods, static initialisers and lambdas, @Inject at HEAD and
// RETURN, @Redirect of an INVOKE and @ModifyVariable of an argument at HEAD. @Pseudo targets may be absent and
// require = 0 lets a missing target method pass; every other miss fails the weave.
package org.spongepowered.asm.mixin.transformer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.commons.MethodRemapper;
import org.objectweb.asm.commons.SimpleRemapper;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class MixinWeaver implements Opcodes {
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String PSEUDO = "Lorg/spongepowered/asm/mixin/Pseudo;";
    private static final String IMPLEMENTS = "Lorg/spongepowered/asm/mixin/Implements;";
    private static final String ACCESSOR = "Lorg/spongepowered/asm/mixin/gen/Accessor;";
    private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";
    private static final String INJECT = "Lorg/spongepowered/asm/mixin/injection/Inject;";
    private static final String REDIRECT = "Lorg/spongepowered/asm/mixin/injection/Redirect;";
    private static final String MODIFY_VARIABLE = "Lorg/spongepowered/asm/mixin/injection/ModifyVariable;";
    /** Marks a woven target, so a second pass over an unchanged build leaves it alone. */
    private static final String MERGED = "Lorg/spongepowered/asm/mixin/transformer/meta/MixinMerged;";
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CIR = "org/spongepowered/asm/mixin/injection/callback/CallbackInfoReturnable";

    private final Path dir;
    private final Map<String, ClassNode> targets = new LinkedHashMap<>();
    private final Map<String, String[]> hierarchy = new HashMap<>();

    private MixinWeaver(Path dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        new MixinWeaver(Path.of(args[0])).weave();
    }

    private void weave() throws IOException {
        JsonObject mod = readJson("fabric.mod.json");
        if (!mod.has("mixins")) {
            return;
        }
        for (JsonElement entry : mod.getAsJsonArray("mixins")) {
            String configName = entry.isJsonPrimitive() ? entry.getAsString() : entry.getAsJsonObject().get("config").getAsString();
            JsonObject config = readJson(configName);
            String pkg = config.get("package").getAsString();
            // Only the "mixins" and "client" lists are woven, and client entries always are,
            // whatever the side; Mixin applies "client" entries only on the client and also reads
            // a "server" list, which this weaver never looks at.
            for (String side : List.of("mixins", "client")) {
                if (config.has(side)) {
                    for (JsonElement name : config.getAsJsonArray(side)) {
                        apply((pkg + "." + name.getAsString()).replace('.', '/'));
                    }
                }
            }
        }
        for (ClassNode target : targets.values()) {
            ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
                @Override
                protected String getCommonSuperClass(String a, String b) {
                    return commonSuperClass(a, b);
                }
            };
            target.accept(writer);
            Files.write(dir.resolve(target.name + ".class"), writer.toByteArray());
        }
    }

    private JsonObject readJson(String name) throws IOException {
        return JsonParser.parseString(Files.readString(dir.resolve(name))).getAsJsonObject();
    }

    private ClassNode read(String internalName) throws IOException {
        Path file = dir.resolve(internalName + ".class");
        if (!Files.exists(file)) {
            return null;
        }
        ClassNode node = new ClassNode();
        new ClassReader(Files.readAllBytes(file)).accept(node, 0);
        return node;
    }

    private void apply(String mixinName) throws IOException {
        ClassNode mixin = read(mixinName);
        AnnotationNode annotation = mixin == null ? null : find(mixin.invisibleAnnotations, MIXIN);
        if (annotation == null) {
            throw fail(mixinName + " is not a compiled @Mixin class");
        }
        List<String> names = new ArrayList<>();
        for (Type type : this.<Type>list(annotation, "value")) {
            names.add(type.getInternalName());
        }
        for (String name : this.<String>list(annotation, "targets")) {
            names.add(name.replace('.', '/'));
        }
        for (String name : names) {
            ClassNode target = targets.get(name);
            if (target == null) {
                target = read(name);
                if (target == null) {
                    if (find(mixin.invisibleAnnotations, PSEUDO) != null) {
                        continue;
                    }
                    throw fail("target " + name + " of " + mixinName + " is missing");
                }
                targets.put(name, target);
            }
            if (!isMerged(target, mixinName)) {
                merge(mixin, target);
                AnnotationNode mark = new AnnotationNode(MERGED);
                mark.values = new ArrayList<>(List.of("mixin", mixinName));
                target.invisibleAnnotations = target.invisibleAnnotations == null ? new ArrayList<>() : target.invisibleAnnotations;
                target.invisibleAnnotations.add(mark);
            }
        }
    }

    private static boolean isMerged(ClassNode target, String mixinName) {
        if (target.invisibleAnnotations != null) {
            for (AnnotationNode node : target.invisibleAnnotations) {
                if (node.desc.equals(MERGED) && mixinName.equals(value(node, "mixin"))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void merge(ClassNode mixin, ClassNode target) {
        if ((mixin.access & ACC_INTERFACE) != 0) {
            addInterface(target, mixin.name);
            for (MethodNode method : mixin.methods) {
                AnnotationNode accessor = find(method.invisibleAnnotations, ACCESSOR);
                AnnotationNode invoker = find(method.invisibleAnnotations, INVOKER);
                if (accessor != null) {
                    target.methods.add(accessor(target, method, (String) value(accessor, "value")));
                } else if (invoker != null) {
                    target.methods.add(invoker(target, method, (String) value(invoker, "value")));
                }
            }
            return;
        }
        mixin.interfaces.forEach(name -> addInterface(target, name));
        List<String> prefixes = new ArrayList<>();
        AnnotationNode implementsAnnotation = find(mixin.invisibleAnnotations, IMPLEMENTS);
        if (implementsAnnotation != null) {
            for (AnnotationNode iface : this.<AnnotationNode>list(implementsAnnotation, "value")) {
                addInterface(target, ((Type) value(iface, "iface")).getInternalName());
                prefixes.add((String) value(iface, "prefix"));
            }
        }
        for (FieldNode field : mixin.fields) {
            // Nothing here knows @Shadow, so every mixin field is added and one that shares a name
            // with a target field fails the weave, where Mixin would bind a @Shadow field to the
            // target's own field instead of adding it.
            if (field(target, field.name) != null) {
                throw fail(target.name + " already has a field " + field.name);
            }
            target.fields.add(field);
        }
        // The mixin's own references move to the target; its lambdas get names that cannot clash there.
        String simpleName = mixin.name.substring(mixin.name.lastIndexOf('/') + 1);
        Map<String, String> mapping = new HashMap<>();
        mapping.put(mixin.name, target.name);
        for (MethodNode method : mixin.methods) {
            if (method.name.startsWith("lambda$")) {
                mapping.put(mixin.name + "." + method.name + method.desc, "lambda$" + simpleName + "$" + method.name.substring(7));
            }
        }
        SimpleRemapper remapper = new SimpleRemapper(mapping);
        for (MethodNode method : mixin.methods) {
            // Constructors are dropped whole, so instance field initialisers written in the mixin
            // never run in the target, whereas Mixin copies those initialisers into the target's
            // constructors; abstract methods, the usual form of Mixin's @Shadow methods, are
            // simply left out.
            if (method.name.equals("<init>") || (method.access & ACC_ABSTRACT) != 0) {
                continue;
            }
            String name = remapper.mapMethodName(mixin.name, method.name, method.desc);
            MethodNode copy = new MethodNode(method.access, name, remapper.mapMethodDesc(method.desc), method.signature,
                    method.exceptions.toArray(new String[0]));
            method.accept(new MethodRemapper(copy, remapper));
            if (name.equals("<clinit>")) {
                appendToStaticInitialiser(target, copy);
                continue;
            }
            for (String prefix : prefixes) {
                if (copy.name.startsWith(prefix)) {
                    copy.name = copy.name.substring(prefix.length());
                }
            }
            if (method(target, copy.name, copy.desc) != null) {
                throw fail(target.name + " already has a method " + copy.name + copy.desc);
            }
            target.methods.add(copy);
            injectors(target, copy);
        }
    }

    private void injectors(ClassNode target, MethodNode handler) {
        for (String kind : List.of(INJECT, REDIRECT, MODIFY_VARIABLE)) {
            AnnotationNode annotation = find(handler.invisibleAnnotations, kind);
            if (annotation == null) {
                continue;
            }
            Integer require = (Integer) value(annotation, "require");
            for (String selector : this.<String>list(annotation, "method")) {
                List<MethodNode> methods = select(target, selector);
                if (methods.isEmpty()) {
                    if (require != null && require == 0) {
                        continue;
                    }
                    throw fail("no method " + selector + " in " + target.name + " for " + handler.name);
                }
                for (MethodNode method : methods) {
                    if (kind.equals(INJECT)) {
                        inject(target, method, handler, annotation);
                    } else if (kind.equals(REDIRECT)) {
                        redirect(target, method, handler, (AnnotationNode) value(annotation, "at"), require);
                    } else {
                        modifyArgument(target, method, handler, (AnnotationNode) value(annotation, "at"));
                    }
                }
            }
        }
    }

    /**
     * Selectors match by exact name, or name plus descriptor, only; Mixin also accepts
     * owner-qualified and wildcard selectors and can remap names through a refmap, none of which
     * happens here.
     */
    private static List<MethodNode> select(ClassNode target, String selector) {
        int paren = selector.indexOf('(');
        String name = paren < 0 ? selector : selector.substring(0, paren);
        String desc = paren < 0 ? null : selector.substring(paren);
        List<MethodNode> found = new ArrayList<>();
        for (MethodNode method : target.methods) {
            if (method.name.equals(name) && (desc == null || method.desc.equals(desc))) {
                found.add(method);
            }
        }
        return found;
    }

    private void inject(ClassNode target, MethodNode method, MethodNode handler, AnnotationNode annotation) {
        Boolean cancellable = (Boolean) value(annotation, "cancellable");
        for (AnnotationNode at : this.<AnnotationNode>list(annotation, "at")) {
            String point = (String) value(at, "value");
            if (point.equals("HEAD")) {
                method.instructions.insert(callback(target, method, handler, Boolean.TRUE.equals(cancellable), false));
            } else if (point.equals("RETURN")) {
                for (AbstractInsnNode insn : method.instructions.toArray()) {
                    if (insn.getOpcode() >= IRETURN && insn.getOpcode() <= RETURN) {
                        method.instructions.insertBefore(insn, callback(target, method, handler, Boolean.TRUE.equals(cancellable), true));
                    }
                }
            } else {
                // Only HEAD and RETURN are known; Mixin's @Inject also takes points such as TAIL,
                // INVOKE and FIELD, which fail the weave here.
                throw fail("@Inject at " + point + " is not supported (" + handler.name + ")");
            }
        }
    }

    /**
     * Builds the call of an @Inject handler: a fresh CallbackInfo, the target's arguments, and a return when a
     * cancellable handler cancelled. Before a return, the returned value rides in the CallbackInfoReturnable.
     */
    private InsnList callback(ClassNode target, MethodNode method, MethodNode handler, boolean cancellable, boolean atReturn) {
        Type returnType = Type.getReturnType(method.desc);
        Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
        Type[] args = Type.getArgumentTypes(method.desc);
        String info = handlerArgs[handlerArgs.length - 1].getInternalName();
        if (!info.equals(CI) && !info.equals(CIR)) {
            throw fail(handler.name + " must end with a CallbackInfo");
        }
        if (handlerArgs.length != 1 && handlerArgs.length != args.length + 1) {
            throw fail(handler.name + " does not match the arguments of " + method.name + method.desc);
        }
        InsnList code = new InsnList();
        int returnLocal = -1;
        if (atReturn && returnType.getSort() != Type.VOID) {
            returnLocal = newLocal(method, returnType);
            code.add(new VarInsnNode(returnType.getOpcode(ISTORE), returnLocal));
        }
        int infoLocal = newLocal(method, Type.getObjectType(info));
        code.add(new TypeInsnNode(NEW, info));
        code.add(new InsnNode(DUP));
        code.add(new LdcInsnNode(method.name));
        code.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
        if (info.equals(CIR) && returnLocal >= 0) {
            code.add(new VarInsnNode(returnType.getOpcode(ILOAD), returnLocal));
            box(code, returnType);
            code.add(new MethodInsnNode(INVOKESPECIAL, info, "<init>", "(Ljava/lang/String;ZLjava/lang/Object;)V"));
        } else {
            code.add(new MethodInsnNode(INVOKESPECIAL, info, "<init>", "(Ljava/lang/String;Z)V"));
        }
        code.add(new VarInsnNode(ASTORE, infoLocal));
        loadReceiver(code, method, handler);
        if (handlerArgs.length > 1) {
            loadArguments(code, method, args.length);
        }
        code.add(new VarInsnNode(ALOAD, infoLocal));
        code.add(call(target, handler));
        if (cancellable) {
            LabelNode proceed = new LabelNode();
            code.add(new VarInsnNode(ALOAD, infoLocal));
            code.add(new MethodInsnNode(INVOKEVIRTUAL, CI, "isCancelled", "()Z"));
            code.add(new JumpInsnNode(IFEQ, proceed));
            if (returnType.getSort() != Type.VOID) {
                code.add(new VarInsnNode(ALOAD, infoLocal));
                code.add(new TypeInsnNode(CHECKCAST, CIR));
                code.add(new MethodInsnNode(INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;"));
                unbox(code, returnType);
            }
            code.add(new InsnNode(returnType.getOpcode(IRETURN)));
            code.add(proceed);
        }
        if (returnLocal >= 0) {
            code.add(new VarInsnNode(returnType.getOpcode(ILOAD), returnLocal));
        }
        return code;
    }

    /** Replaces each call of the @At target in the method with a call of the handler. */
    private void redirect(ClassNode target, MethodNode method, MethodNode handler, AnnotationNode at, Integer require) {
        String reference = (String) value(at, "target");
        // Only INVOKE is handled, while Mixin's @Redirect can also target field access and object
        // creation.
        if (!"INVOKE".equals(value(at, "value"))) {
            throw fail("@Redirect needs @At(\"INVOKE\") (" + handler.name + ")");
        }
        int semicolon = reference.indexOf(';');
        int paren = reference.indexOf('(');
        String owner = reference.substring(1, semicolon);
        String name = reference.substring(semicolon + 1, paren);
        String desc = reference.substring(paren);
        int count = 0;
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            if (!(insn instanceof MethodInsnNode call) || !call.owner.equals(owner) || !call.name.equals(name) || !call.desc.equals(desc)) {
                continue;
            }
            List<Type> operands = new ArrayList<>();
            if (call.getOpcode() != INVOKESTATIC) {
                operands.add(Type.getObjectType(owner));
            }
            operands.addAll(List.of(Type.getArgumentTypes(desc)));
            Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
            Type[] args = Type.getArgumentTypes(method.desc);
            int captured = handlerArgs.length - operands.size();
            if (captured < 0 || captured > args.length || !Type.getReturnType(handler.desc).equals(Type.getReturnType(desc))) {
                throw fail(handler.name + " does not match " + reference);
            }
            InsnList code = new InsnList();
            int[] locals = new int[operands.size()];
            for (int i = 0; i < locals.length; i++) {
                locals[i] = newLocal(method, operands.get(i));
            }
            for (int i = locals.length - 1; i >= 0; i--) {
                code.add(new VarInsnNode(operands.get(i).getOpcode(ISTORE), locals[i]));
            }
            loadReceiver(code, method, handler);
            for (int i = 0; i < locals.length; i++) {
                code.add(new VarInsnNode(operands.get(i).getOpcode(ILOAD), locals[i]));
            }
            loadArguments(code, method, captured);
            code.add(call(target, handler));
            method.instructions.insertBefore(call, code);
            method.instructions.remove(call);
            count++;
        }
        // A miss is judged per selected method, so when a selector picks two overloads and one
        // lacks the call the weave fails; Mixin checks require against the handler's total count
        // of injections.
        if (count == 0 && (require == null || require != 0)) {
            throw fail("no call of " + reference + " in " + method.name + " for " + handler.name);
        }
    }

    /** Passes the one argument of the handler's type through the handler at HEAD, with a prefix of the arguments. */
    private void modifyArgument(ClassNode target, MethodNode method, MethodNode handler, AnnotationNode at) {
        // Only HEAD is supported, and only arguments are considered, picked by the handler's first
        // parameter type whatever argsOnly says; Mixin also supports ordinals, names and points
        // such as STORE and LOAD.
        if (!"HEAD".equals(value(at, "value"))) {
            throw fail("@ModifyVariable is supported at HEAD only (" + handler.name + ")");
        }
        Type[] handlerArgs = Type.getArgumentTypes(handler.desc);
        Type[] args = Type.getArgumentTypes(method.desc);
        int slot = -1;
        int index = (method.access & ACC_STATIC) != 0 ? 0 : 1;
        for (Type arg : args) {
            if (arg.equals(handlerArgs[0])) {
                if (slot >= 0) {
                    throw fail(handler.name + ": more than one argument of type " + arg);
                }
                slot = index;
            }
            index += arg.getSize();
        }
        if (slot < 0 || handlerArgs.length - 1 > args.length) {
            throw fail(handler.name + " does not match " + method.name + method.desc);
        }
        InsnList code = new InsnList();
        loadReceiver(code, method, handler);
        code.add(new VarInsnNode(handlerArgs[0].getOpcode(ILOAD), slot));
        loadArguments(code, method, handlerArgs.length - 1);
        code.add(call(target, handler));
        code.add(new VarInsnNode(handlerArgs[0].getOpcode(ISTORE), slot));
        method.instructions.insert(code);
    }

    private static MethodNode accessor(ClassNode target, MethodNode method, String fieldName) {
        FieldNode field = field(target, fieldName);
        if (field == null) {
            throw fail("no field " + fieldName + " in " + target.name + " for " + method.name);
        }
        boolean isStatic = (field.access & ACC_STATIC) != 0;
        MethodNode generated = new MethodNode(ACC_PUBLIC, method.name, method.desc, null, null);
        InsnList code = generated.instructions;
        Type fieldType = Type.getType(field.desc);
        if (!isStatic) {
            code.add(new VarInsnNode(ALOAD, 0));
        }
        if (Type.getArgumentTypes(method.desc).length == 0) {
            code.add(new FieldInsnNode(isStatic ? GETSTATIC : GETFIELD, target.name, field.name, field.desc));
            code.add(new InsnNode(fieldType.getOpcode(IRETURN)));
        } else {
            code.add(new VarInsnNode(fieldType.getOpcode(ILOAD), 1));
            code.add(new FieldInsnNode(isStatic ? PUTSTATIC : PUTFIELD, target.name, field.name, field.desc));
            code.add(new InsnNode(RETURN));
        }
        return generated;
    }

    private static MethodNode invoker(ClassNode target, MethodNode method, String methodName) {
        MethodNode invoked = method(target, methodName, method.desc);
        if (invoked == null) {
            throw fail("no method " + methodName + method.desc + " in " + target.name + " for " + method.name);
        }
        MethodNode generated = new MethodNode(ACC_PUBLIC, method.name, method.desc, null, null);
        loadReceiver(generated.instructions, invoked, invoked);
        loadArguments(generated.instructions, invoked, Type.getArgumentTypes(method.desc).length);
        generated.instructions.add(call(target, invoked));
        generated.instructions.add(new InsnNode(Type.getReturnType(method.desc).getOpcode(IRETURN)));
        return generated;
    }

    private static void loadReceiver(InsnList code, MethodNode method, MethodNode handler) {
        if ((handler.access & ACC_STATIC) == 0) {
            if ((method.access & ACC_STATIC) != 0) {
                throw fail(handler.name + " must be static for the static " + method.name);
            }
            code.add(new VarInsnNode(ALOAD, 0));
        }
    }

    private static void loadArguments(InsnList code, MethodNode method, int count) {
        int slot = (method.access & ACC_STATIC) != 0 ? 0 : 1;
        Type[] args = Type.getArgumentTypes(method.desc);
        for (int i = 0; i < count; i++) {
            code.add(new VarInsnNode(args[i].getOpcode(ILOAD), slot));
            slot += args[i].getSize();
        }
    }

    private static MethodInsnNode call(ClassNode owner, MethodNode method) {
        int opcode = (method.access & ACC_STATIC) != 0 ? INVOKESTATIC
                : (method.access & ACC_PRIVATE) != 0 ? INVOKESPECIAL
                : (owner.access & ACC_INTERFACE) != 0 ? INVOKEINTERFACE : INVOKEVIRTUAL;
        return new MethodInsnNode(opcode, owner.name, method.name, method.desc, (owner.access & ACC_INTERFACE) != 0);
    }

    private static int newLocal(MethodNode method, Type type) {
        int local = method.maxLocals;
        method.maxLocals += type.getSize();
        return local;
    }

    private static void box(InsnList code, Type type) {
        String wrapper = wrapper(type);
        if (wrapper != null) {
            code.add(new MethodInsnNode(INVOKESTATIC, wrapper, "valueOf", "(" + type.getDescriptor() + ")L" + wrapper + ";"));
        }
    }

    private static void unbox(InsnList code, Type type) {
        String wrapper = wrapper(type);
        if (wrapper == null) {
            code.add(new TypeInsnNode(CHECKCAST, type.getInternalName()));
            return;
        }
        code.add(new TypeInsnNode(CHECKCAST, wrapper));
        code.add(new MethodInsnNode(INVOKEVIRTUAL, wrapper, type.getClassName() + "Value", "()" + type.getDescriptor()));
    }

    private static String wrapper(Type type) {
        return switch (type.getSort()) {
            case Type.BOOLEAN -> "java/lang/Boolean";
            case Type.BYTE -> "java/lang/Byte";
            case Type.CHAR -> "java/lang/Character";
            case Type.SHORT -> "java/lang/Short";
            case Type.INT -> "java/lang/Integer";
            case Type.FLOAT -> "java/lang/Float";
            case Type.LONG -> "java/lang/Long";
            case Type.DOUBLE -> "java/lang/Double";
            default -> null;
        };
    }

    /** The mixin's static initialiser runs after the target's, inside the target's own, so it may set final fields. */
    private static void appendToStaticInitialiser(ClassNode target, MethodNode mixinInit) {
        MethodNode init = method(target, "<clinit>", "()V");
        if (init == null) {
            target.methods.add(mixinInit);
            return;
        }
        LabelNode end = new LabelNode();
        for (AbstractInsnNode insn : init.instructions.toArray()) {
            if (insn.getOpcode() == RETURN) {
                init.instructions.set(insn, new JumpInsnNode(GOTO, end));
            }
        }
        init.instructions.add(end);
        init.instructions.add(mixinInit.instructions);
        init.tryCatchBlocks.addAll(mixinInit.tryCatchBlocks);
    }

    private static void addInterface(ClassNode target, String name) {
        if (!target.interfaces.contains(name)) {
            target.interfaces.add(name);
        }
    }

    private static FieldNode field(ClassNode node, String name) {
        return node.fields.stream().filter(field -> field.name.equals(name)).findFirst().orElse(null);
    }

    private static MethodNode method(ClassNode node, String name, String desc) {
        return node.methods.stream().filter(m -> m.name.equals(name) && m.desc.equals(desc)).findFirst().orElse(null);
    }

    private static AnnotationNode find(List<AnnotationNode> annotations, String desc) {
        return annotations == null ? null : annotations.stream().filter(a -> a.desc.equals(desc)).findFirst().orElse(null);
    }

    private static Object value(AnnotationNode annotation, String key) {
        for (int i = 0; annotation.values != null && i < annotation.values.size(); i += 2) {
            if (annotation.values.get(i).equals(key)) {
                return annotation.values.get(i + 1);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> list(AnnotationNode annotation, String key) {
        Object value = value(annotation, key);
        return value == null ? List.of() : value instanceof List<?> values ? (List<T>) values : List.of((T) value);
    }

    /** Superclass and interface flag of a class, read from the woven directory or the classpath without loading it. */
    private String[] header(String name) {
        return hierarchy.computeIfAbsent(name, key -> {
            try {
                Path file = dir.resolve(key + ".class");
                byte[] bytes;
                if (Files.exists(file)) {
                    bytes = Files.readAllBytes(file);
                } else {
                    try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(key + ".class")) {
                        if (in == null) {
                            throw fail("cannot read " + key);
                        }
                        bytes = in.readAllBytes();
                    }
                }
                ClassReader reader = new ClassReader(bytes);
                return new String[] {reader.getSuperName(), String.valueOf((reader.getAccess() & ACC_INTERFACE) != 0)};
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private String commonSuperClass(String a, String b) {
        if (Boolean.parseBoolean(header(a)[1]) || Boolean.parseBoolean(header(b)[1])) {
            return "java/lang/Object";
        }
        List<String> chain = new ArrayList<>();
        for (String name = a; name != null; name = header(name)[0]) {
            chain.add(name);
        }
        for (String name = b; name != null; name = header(name)[0]) {
            if (chain.contains(name)) {
                return name;
            }
        }
        return "java/lang/Object";
    }

    private static IllegalStateException fail(String message) {
        return new IllegalStateException("Mixin weave failed: " + message);
    }
}
