/*
 * Plays a short tilt on one arm's class_4587 after trigger is called. trigger stores the world
 * time, the arm and a random wobble phase in the single shared instance. applyTo, called while
 * rendering an arm, reads that state and adds a translation and two rotations for IMPACT_TICKS
 * world ticks. resolveImpactArm picks the arm from which hand holds a class_1819 item, and returns
 * null when neither does, so trigger then does nothing.
 */
package punchy.client.render;

import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1819;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_7833;

public class ShieldImpactPhysics {
    private static final ShieldImpactPhysics INSTANCE = new ShieldImpactPhysics();

    private static final int IMPACT_TICKS = 5;
    private static final float IMPACT_ROT_X = -18.0f;
    private static final float IMPACT_ROT_Z = 4.0f;
    private static final float IMPACT_OFF_Z = -0.12f;
    private static final float IMPACT_OFF_Y = -0.02f;
    /**
     * World time at the last trigger; -1 means no impact is running.
     */
    private long startTick = -1L;
    private class_1306 impactArm = class_1306.field_6183;
    /**
     * Random angle in radians, chosen per trigger so successive impacts wobble differently.
     */
    private float jitterPhase = 0.0f;

    public static ShieldImpactPhysics get() {
        return INSTANCE;
    }

    public void trigger(class_746 player) {
        class_1306 arm = resolveImpactArm(player);
        if (arm == null) {
            return;
        }
        trigger(arm);
    }

    public void trigger(class_1306 arm) {
        class_310 mc = class_310.method_1551();
        // Without a world there is no clock to time the impact against, so the trigger is dropped.
        if (mc.field_1687 == null) {
            return;
        }
        startTick = mc.field_1687.method_8510();
        impactArm = arm;
        jitterPhase = (float) (Math.random() * Math.PI * 2.0);
    }

    /**
     * Checks the off hand first: a class_1819 item there gives the arm opposite method_6068. Next,
     * the main hand gives method_6068 itself. Last, an item in use gives the same side for
     * field_5808 and the opposite side otherwise.
     */
    public static class_1306 resolveImpactArm(class_746 player) {
        if (player == null) {
            return null;
        }
        class_1306 arm = player.method_6068();
        if (player.method_6079().method_7909() instanceof class_1819) {
            arm = arm == class_1306.field_6183 ? class_1306.field_6182 : class_1306.field_6183;
        } else if (player.method_6047().method_7909() instanceof class_1819) {
            arm = player.method_6068();
        } else if (player.method_6115() && player.method_6030().method_7909() instanceof class_1819) {
            class_1268 hand = player.method_6058();
            boolean right = player.method_6068() == class_1306.field_6183;
            if (hand == class_1268.field_5808) {
                arm = right ? class_1306.field_6183 : class_1306.field_6182;
            } else {
                arm = right ? class_1306.field_6182 : class_1306.field_6183;
            }
        } else {
            return null;
        }
        return arm;
    }

    public void applyTo(class_4587 poseStack, class_1306 arm, float partialTicks) {
        class_310 mc = class_310.method_1551();
        // Only the triggered arm is moved; the other arm's pose is left untouched.
        if (mc.field_1687 == null || startTick < 0L || arm != impactArm) {
            return;
        }

        long now = mc.field_1687.method_8510();
        long elapsed = now - startTick;
        // The world time can go backwards, for example after a world change. The impact then ends
        // rather than holding at its start until the new clock passes the old start tick.
        if (elapsed < 0L) {
            startTick = -1L;
            return;
        }
        // After the window ends the state is kept but no longer applied; the next trigger
        // overwrites it.
        if (elapsed >= IMPACT_TICKS) {
            return;
        }

        float t = (elapsed + partialTicks) / IMPACT_TICKS;
        if (t > 1.0f) {
            t = 1.0f;
        }

        // Peak early, then ease back to upright with a slight wobble.
        float impact;
        if (t < 0.4f) {
            impact = t / 0.4f;
        } else {
            impact = 1.0f - (t - 0.4f) / 0.6f;
        }
        // Smoothstep on the ramp. For example, elapsed 1 with partialTicks 0 gives t = 0.2 and
        // impact 0.5, which smoothstep leaves at 0.5, so rotX is about -9 degrees. The peak of 1
        // (about -18 degrees) comes at t = 0.4, and impact reaches 0 at t = 1.
        impact = impact * impact * (3.0f - 2.0f * impact);
        float wobble = 1.0f + 0.05f * (float) Math.sin(jitterPhase + t * (float) Math.PI * 2.0f);
        float strength = impact * wobble;
        // field_6182 flips the sign of the Z rotation only; the X rotation and both offsets are
        // the same for either arm.
        float sign = arm == class_1306.field_6182 ? -1.0f : 1.0f;

        float rotX = IMPACT_ROT_X * strength;
        float rotZ = IMPACT_ROT_Z * strength * sign;
        float offZ = IMPACT_OFF_Z * strength;
        float offY = IMPACT_OFF_Y * strength;

        // Applied as translate, then X rotation, then Z rotation; a different order would place
        // the item differently.
        poseStack.method_46416(0.0f, offY, offZ);
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(rotX));
        poseStack.method_22907(class_7833.field_40718.rotationDegrees(rotZ));
    }
}
