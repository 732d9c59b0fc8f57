/*
 * Per-arm particle lists, pending timeline effects and last-emit ticks are held in static maps
 * keyed by arm. Both emit paths go through emit, which needs the arm's render root from
 * setRenderRoot, so set the root each frame before emitting or drawing; without it, effects are
 * dropped and nothing is drawn. Effects from queue wait in PENDING until emitPendingForRenderBones
 * drains them. resetArm clears particles, pending effects and emit ticks but keeps the root.
 */
package punchy.client.modelparts;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1306;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Particles of held bedrock models, kept per arm in the space of the arm's render root so they follow the
 * hand. A definition's effects ("effect@bone") are emitted at most once a tick at their bones, and a clip's
 * timeline effects when its time passes them; each particle rises for ten ticks, fading, drawn as a quad
 * facing the camera in its effect's texture (effect ns:path uses ns:textures/particle/path.png).
 */
public final class ModelPartsParticleSystem {
    private static final int LIFETIME_TICKS = 10;
    private static final float SIZE = 0.03f;
    private static final float RISE_PER_TICK = 0.5f;
    /**
     * Positions here are local to the arm's render root, not view space.
     */
    private static final Map<class_1306, List<Particle>> PARTICLES = new EnumMap<>(class_1306.class);
    /**
     * Each entry is {effect, locator}; the locator may be null.
     */
    private static final Map<class_1306, List<String[]>> PENDING = new EnumMap<>(class_1306.class);
    /**
     * Keyed by the whole "effect@bone" spec, so two bones with the same effect are tracked apart.
     */
    private static final Map<class_1306, Map<String, Long>> LAST_EMIT = new EnumMap<>(class_1306.class);
    private static final Map<class_1306, Matrix4f> RENDER_ROOT = new EnumMap<>(class_1306.class);

    private ModelPartsParticleSystem() {
    }

    private record Particle(class_2960 texture, Vector3f position, long spawnTick) {
    }

    public static void resetArm(class_1306 arm) {
        PARTICLES.remove(arm);
        PENDING.remove(arm);
        LAST_EMIT.remove(arm);
    }

    /** The arm's render root for this frame; emits and draws resolve positions against it. */
    public static void setRenderRoot(class_1306 arm, Matrix4f root) {
        RENDER_ROOT.put(arm, root);
    }

    /** A clip's timeline effect, emitted at the locator bone on the arm's next render. */
    public static void queue(class_1306 arm, String effect, String locator) {
        PENDING.computeIfAbsent(arm, ignored -> new ArrayList<>()).add(new String[] {effect, locator});
    }

    public static void emitDefinitionForRenderBones(class_310 client, class_1306 arm, Map<String, Matrix4f> renderBoneTransforms, List<String> effects) {
        long tick = client.field_1687.method_8510();
        Map<String, Long> lastEmit = LAST_EMIT.computeIfAbsent(arm, ignored -> new HashMap<>());
        for (String spec : effects) {
            // The tick is recorded even when no particle results, so a second call within the same
            // tick skips every spec.
            Long last = lastEmit.put(spec, tick);
            if (last == null || last != tick) {
                // Limit 2 splits only at the first '@': "a@b@c" gives bone "b@c". A spec without
                // '@' passes a null transform and emits nothing.
                String[] parts = spec.split("@", 2);
                emit(arm, parts[0], parts.length > 1 ? renderBoneTransforms.get(parts[1]) : null, tick);
            }
        }
    }

    public static void emitPendingForRenderBones(class_310 client, class_1306 arm, Map<String, Matrix4f> renderBoneTransforms) {
        // Removing the list means each queued effect is tried once; one whose bone is absent this
        // frame is lost.
        List<String[]> pending = PENDING.remove(arm);
        if (pending != null) {
            for (String[] effect : pending) {
                emit(arm, effect[0], effect[1] == null ? null : renderBoneTransforms.get(effect[1]), client.field_1687.method_8510());
            }
        }
    }

    private static void emit(class_1306 arm, String effect, Matrix4f boneTransform, long tick) {
        class_2960 id = class_2960.method_12829(effect);
        Matrix4f root = RENDER_ROOT.get(arm);
        if (boneTransform == null || id == null || root == null) {
            return;
        }
        // The root is copied before invert() because JOML inverts in place and the stored root is
        // still needed for drawing. The bone origin goes through the bone transform, then back
        // through the inverse root into root-local space.
        Vector3f position = new Matrix4f(root).invert().transformPosition(boneTransform.transformPosition(new Vector3f()));
        class_2960 texture = class_2960.method_60655(id.method_12836(), "textures/particle/" + id.method_12832() + ".png");
        PARTICLES.computeIfAbsent(arm, ignored -> new ArrayList<>()).add(new Particle(texture, position, tick));
    }

    public static void renderForArm(class_310 client, class_1306 arm, class_4597 buffer, class_4587 poseStack, int light) {
        List<Particle> particles = PARTICLES.get(arm);
        Matrix4f root = RENDER_ROOT.get(arm);
        if (particles == null || root == null) {
            return;
        }
        long now = client.field_1687.method_8510();
        // A particle is kept while its age is at most 10, so it lives 11 ticks: spawned at 100,
        // still drawn at 110 with alpha 0, removed at 111.
        particles.removeIf(particle -> now - particle.spawnTick() > LIFETIME_TICKS);
        Matrix4f view = new Matrix4f();
        for (Particle particle : particles) {
            float age = now - particle.spawnTick();
            // The stored position is copied so the rise is not added into it. Age 4 lifts it by
            // 2.0 in root space before the root maps it out.
            Vector3f at = root.transformPosition(new Vector3f(particle.position()).add(0.0f, age * RISE_PER_TICK, 0.0f));
            // Age 5 gives round(255 × 0.5) = 128.
            int alpha = Math.round(255 * (1.0f - age / LIFETIME_TICKS));
            class_4588 consumer = buffer.getBuffer(class_1921.method_42600(particle.texture()));
            // Each row is x offset, y offset, u, v; v is 1 at the bottom corners and 0 at the top.
            float[][] corners = {{-SIZE, -SIZE, 0, 1}, {SIZE, -SIZE, 1, 1}, {SIZE, SIZE, 1, 0}, {-SIZE, SIZE, 0, 0}};
            for (float[] corner : corners) {
                // Offsets move only x and y of the transformed point, and the identity matrix
                // leaves them as given.
                consumer.method_22918(view, at.x + corner[0], at.y + corner[1], at.z)
                    .method_1336(255, 255, 255, alpha)
                    .method_22913(corner[2], corner[3])
                    .method_22922(class_4608.field_21444)
                    .method_60803(light)
                    .method_60831(poseStack.method_23760(), 0.0f, 0.0f, 1.0f);
            }
        }
    }
}
