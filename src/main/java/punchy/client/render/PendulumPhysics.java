package punchy.client.render;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1306;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Pendulum bones of held models: each bone (a channel of an arm) is a damped pendulum about its X axis that
 * hangs against the pitch it inherits and is swung by the bone's acceleration through the reference space,
 * kept within the settings' limits. It steps with wall-clock time.
 */
public final class PendulumPhysics {
    private static final PendulumPhysics INSTANCE = new PendulumPhysics();
    private static final float STIFFNESS = 60.0f;
    private static final float DAMPING = 6.0f;
    /** Degrees of swing acceleration per block per second squared. */
    private static final float DRIVE = 400.0f;
    private static final float DEFAULT_LIMIT_DEG = 90.0f;

    /**
     * One state per "ARM:channel" key, such as "RIGHT:tail"; entries are never removed.
     */
    private final Map<String, State> states = new HashMap<>();
    /**
     * Holds only the arm's most recently computed channel, so with several pendulum bones on one
     * arm it is whichever ran last.
     */
    private final Map<class_1306, Matrix4f> lastApplied = new EnumMap<>(class_1306.class);

    private static final class State {
        float angle;
        float angularVelocity;
        Vector3f lastPosition;
        Vector3f lastVelocity = new Vector3f();
        long lastNanos;
    }

    public static PendulumPhysics get() {
        return INSTANCE;
    }

    /** The pendulum rotation last applied to one of the arm's bones; null before any. */
    public Matrix4f getLastAppliedMatrix(class_1306 arm) {
        return lastApplied.get(arm);
    }

    public Matrix4f computeAppliedMatrix(Matrix4f reference, ToolTuning.PhysicsMode mode, Vector3f extraVelocity, ToolTuning.PhysicsSettings settings,
                                         class_1306 arm, float partialTicks, String channel, float inheritedPitchDeg) {
        if (reference == null || mode == null || mode == ToolTuning.PhysicsMode.NONE) {
            return null;
        }
        State state = states.computeIfAbsent(arm.name() + ":" + channel, ignored -> new State());
        long now = System.nanoTime();
        // The first step only records the position. Steps are capped at 0.05 s so a stalled frame
        // cannot fling the bone.
        float dt = state.lastNanos == 0L ? 0.0f : Math.min(0.05f, (now - state.lastNanos) / 1_000_000_000.0f);
        state.lastNanos = now;
        Vector3f position = reference.getTranslation(new Vector3f());
        // extraVelocity is added on top of the velocity measured from the bone's movement.
        Vector3f velocity = new Vector3f(extraVelocity);
        if (dt > 0.0f && state.lastPosition != null) {
            velocity.add(new Vector3f(position).sub(state.lastPosition).div(dt));
            // Moving forward or up swings the bone back: the pendulum lags its pivot.
            Vector3f acceleration = new Vector3f(velocity).sub(state.lastVelocity).div(dt);
            // The rest angle is −inheritedPitchDeg: with 30° inherited, the bone settles at −30°.
            // Velocity is updated before the angle.
            float torque = -STIFFNESS * (state.angle + inheritedPitchDeg) - DAMPING * state.angularVelocity
                + DRIVE * (acceleration.z - acceleration.y) * 0.01f;
            state.angularVelocity += torque * dt;
            state.angle += state.angularVelocity * dt;
        }
        state.lastPosition = position;
        state.lastVelocity = velocity;
        // A directional limit wins, then limitDeg, then 90°: limitDeg 45 with limitDegUp 20 gives
        // 20 up and 45 down.
        float up = limit(settings == null ? null : settings.limitDegUp, settings);
        float down = limit(settings == null ? null : settings.limitDegDown, settings);
        // Hitting a limit clamps the angle and zeroes the velocity, so the bone stops at the stop
        // without bouncing.
        if (state.angle > up || state.angle < -down) {
            state.angle = Math.max(-down, Math.min(up, state.angle));
            state.angularVelocity = 0.0f;
        }
        Matrix4f applied = new Matrix4f().rotateX((float) Math.toRadians(state.angle));
        lastApplied.put(arm, applied);
        return applied;
    }

    private static float limit(Float directional, ToolTuning.PhysicsSettings settings) {
        if (directional != null) {
            return directional;
        }
        return settings != null && settings.limitDeg != null ? settings.limitDeg : DEFAULT_LIMIT_DEG;
    }
}
