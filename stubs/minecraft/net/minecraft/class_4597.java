// Stand-in for the game's VertexConsumerProvider (intermediary class_4597). Its Immediate (class_4598) here
// records every vertex each render layer receives, so a host can read back what was drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);

    class class_4598 implements class_4597 {
        private final Map<class_1921, Recorder> buffers = new LinkedHashMap<>();

        @Override
        public class_4588 getBuffer(class_1921 layer) {
            // Each layer keeps its own recorder and nothing is ever drawn or flushed; the game's
            // Immediate draws buffered vertices on draw calls and on some layer switches.
            return buffers.computeIfAbsent(layer, ignored -> new Recorder());
        }

        /** The vertices each render layer received, in drawing order. */
        public Map<class_1921, List<Vertex>> vertices() {
            Map<class_1921, List<Vertex>> out = new LinkedHashMap<>();
            buffers.forEach((layer, recorder) -> out.put(layer, recorder.vertices));
            return out;
        }

        public static final class Vertex {
            public final Vector3f position;
            /**
             * Attributes that are never set keep these defaults; the game's BufferBuilder instead
             * throws when a vertex lacks an element its format needs.
             */
            public int red = 255;
            public int green = 255;
            public int blue = 255;
            public int alpha = 255;
            public float u;
            public float v;
            public int overlay;
            public int light;
            public final Vector3f normal = new Vector3f();

            Vertex(Vector3f position) {
                this.position = position;
            }
        }

        private static final class Recorder implements class_4588 {
            private final List<Vertex> vertices = new ArrayList<>();

            private Vertex current() {
                return vertices.get(vertices.size() - 1);
            }

            @Override
            public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
                vertices.add(new Vertex(matrix.transformPosition(x, y, z, new Vector3f())));
                return this;
            }

            @Override
            public class_4588 method_1336(int red, int green, int blue, int alpha) {
                Vertex vertex = current();
                vertex.red = red;
                vertex.green = green;
                vertex.blue = blue;
                vertex.alpha = alpha;
                return this;
            }

            @Override
            public class_4588 method_22913(float u, float v) {
                current().u = u;
                current().v = v;
                return this;
            }

            @Override
            public class_4588 method_22922(int overlay) {
                current().overlay = overlay;
                return this;
            }

            @Override
            public class_4588 method_60803(int light) {
                current().light = light;
                return this;
            }

            @Override
            public class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
                pose.method_23762().transform(x, y, z, current().normal).normalize();
                return this;
            }
        }
    }
}
