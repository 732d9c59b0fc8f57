// Stand-in for the game's BakedQuad (intermediary class_777): four corner positions and a tint index.
package net.minecraft;

import org.joml.Vector3f;

public final class class_777 {
    private final Vector3f[] positions;
    private final int tintIndex;

    public class_777(Vector3f[] positions, int tintIndex) {
        this.positions = positions;
        this.tintIndex = tintIndex;
    }

    public Vector3f[] positions() {
        return positions;
    }

    public int comp_3722() {
        return tintIndex;
    }

    public boolean method_3360() {
        return tintIndex != -1;
    }
}
