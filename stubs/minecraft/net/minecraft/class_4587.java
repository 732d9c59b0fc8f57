// Stand-in for the game's MatrixStack (intermediary class_4587): a stack of position and normal matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.add(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    public void method_46416(float x, float y, float z) {
        method_23760().position.translate(x, y, z);
    }

    public void method_22905(float x, float y, float z) {
        class_4665 entry = method_23760();
        entry.position.scale(x, y, z);
        // Only exactly equal factors take the uniform branch here; the game's MatrixStack compares
        // absolute values, so (2, -2, 2) takes the reciprocal branch here but only a sign flip
        // there.
        if (x == y && y == z) {
            if (x < 0.0f) {
                entry.normal.scale(-1.0f);
            }
        } else {
            entry.normal.scale(1.0f / x, 1.0f / y, 1.0f / z);
        }
    }

    public void method_22907(Quaternionfc rotation) {
        class_4665 entry = method_23760();
        entry.position.rotate(rotation);
        entry.normal.rotate(rotation);
    }

    public void method_22903() {
        class_4665 top = method_23760();
        stack.addLast(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    public void method_22909() {
        if (stack.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        stack.removeLast();
    }

    public class_4665 method_23760() {
        return stack.getLast();
    }

    public static final class class_4665 {
        private final Matrix4f position;
        private final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        public Matrix4f method_23761() {
            return position;
        }

        public Matrix3f method_23762() {
            return normal;
        }
    }
}
