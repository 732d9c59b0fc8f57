package punchy.client.render;

/**
 * Mixed into the boat render state: the hand light and, for an in-hand render, the pose of the boat model's
 * chest part (position in model pixels, rotation in radians), which places the separately drawn chest.
 */
public interface BoatLidState {
    void punchy$setLight(int light);

    /**
     * x, y and z are in model pixels, 16 to a block; rotations are in radians.
     */
    void punchy$setChestPose(float x, float y, float z, float rotX, float rotY, float rotZ);

    void punchy$clearChestPose();

    boolean punchy$isChestPoseValid();

    float punchy$getChestX();

    float punchy$getChestY();

    float punchy$getChestZ();

    float punchy$getChestRotX();

    float punchy$getChestRotY();

    float punchy$getChestRotZ();
}
