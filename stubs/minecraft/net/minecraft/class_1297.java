// Stand-in for the game's Entity (intermediary class_1297): position, motion and rotation as plain data a
// host can drive.
package net.minecraft;

public class class_1297 {
    /** previous yaw and pitch */
    public float field_5982;
    public float field_6004;
    /** age in ticks */
    public int field_6012;
    /** fall distance */
    public double field_6017;

    private final class_1299<?> type;
    /** the world the entity was made in */
    public final class_1937 world;
    public class_243 velocity = class_243.field_1353;
    public class_243 position = class_243.field_1353;
    public boolean onGround = true;
    public boolean noGravity;
    public boolean sprinting;
    public float yaw;
    public float pitch;
    public class_1297 vehicle;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> type() {
        return type;
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18800(double x, double y, double z) {
        velocity = new class_243(x, y, z);
    }

    public void method_5814(double x, double y, double z) {
        position = new class_243(x, y, z);
    }

    public boolean method_24828() {
        return onGround;
    }

    public boolean method_5624() {
        return sprinting;
    }

    public boolean method_5740() {
        return noGravity;
    }

    /** Look direction at a partial tick. */
    public class_243 method_5828(float tickDelta) {
        double yawRad = Math.toRadians(yaw);
        double pitchRad = Math.toRadians(pitch);
        return new class_243(-Math.sin(yawRad) * Math.cos(pitchRad), -Math.sin(pitchRad), Math.cos(yawRad) * Math.cos(pitchRad));
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    /** One game tick. */
    public void tick() {
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
    }
}
