/*
 * Gives each instance of the mixed-in render state a light value and an optional chest pose (three
 * positions and three rotations), read and written through the BoatLidState interface.
 * punch$setChestPose stores all six numbers and marks the pose valid, and punchy$clearChestPose
 * only drops that flag. The getters return the last stored numbers whether or not the pose is
 * valid, so a reader has to check punchy$isChestPoseValid first.
 */
package punchy.mixin.client;

import org.spongepowered.asm.mixin.Mixin;

import punchy.client.render.BoatLidState;

/**
 * Holds the lid state of a boat render state.
 */
@Mixin(net.minecraft.class_10004.class)
public abstract class BoatRenderStateLidMixin implements BoatLidState {
    private int punchy$light;
    /**
     * False until the first punchy$setChestPose call; clearing leaves the old numbers in place.
     */
    private boolean punchy$chestPoseValid;
    private float punchy$chestX;
    private float punchy$chestY;
    private float punchy$chestZ;
    private float punchy$chestRotX;
    private float punchy$chestRotY;
    private float punchy$chestRotZ;

    @Override
    public void punchy$setLight(int light) {
        punchy$light = light;
    }

    @Override
    public void punchy$setChestPose(float x, float y, float z, float rotX, float rotY, float rotZ) {
        punchy$chestX = x;
        punchy$chestY = y;
        punchy$chestZ = z;
        punchy$chestRotX = rotX;
        punchy$chestRotY = rotY;
        punchy$chestRotZ = rotZ;
        punchy$chestPoseValid = true;
    }

    @Override
    public void punchy$clearChestPose() {
        punchy$chestPoseValid = false;
    }

    @Override
    public boolean punchy$isChestPoseValid() {
        return punchy$chestPoseValid;
    }

    @Override
    public float punchy$getChestX() {
        return punchy$chestX;
    }

    @Override
    public float punchy$getChestY() {
        return punchy$chestY;
    }

    @Override
    public float punchy$getChestZ() {
        return punchy$chestZ;
    }

    @Override
    public float punchy$getChestRotX() {
        return punchy$chestRotX;
    }

    @Override
    public float punchy$getChestRotY() {
        return punchy$chestRotY;
    }

    @Override
    public float punchy$getChestRotZ() {
        return punchy$chestRotZ;
    }
}
