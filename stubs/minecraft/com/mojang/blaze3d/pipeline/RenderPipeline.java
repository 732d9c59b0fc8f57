// Stand-in for blaze3d's RenderPipeline: the settings its builder collected.
package com.mojang.blaze3d.pipeline;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderPipeline {
    private final Map<String, Object> settings;

    private RenderPipeline(Map<String, Object> settings) {
        this.settings = Map.copyOf(settings);
    }

    public static Builder builder(Snippet... snippets) {
        Builder builder = new Builder();
        for (Snippet snippet : snippets) {
            builder.settings.putAll(snippet.settings());
        }
        return builder;
    }

    /** Settings shared by several pipelines. */
    public record Snippet(Map<String, Object> settings) {
    }

    public static class Builder {
        private final Map<String, Object> settings = new LinkedHashMap<>();
        private final List<String> defines = new ArrayList<>();

        private Builder with(String key, Object value) {
            settings.put(key, value);
            return this;
        }

        public Builder withLocation(String location) {
            return with("location", location);
        }

        public Builder withVertexShader(String shader) {
            return with("vertexShader", shader);
        }

        public Builder withFragmentShader(String shader) {
            return with("fragmentShader", shader);
        }

        public Builder withShaderDefine(String define) {
            defines.add(define);
            return with("defines", List.copyOf(defines));
        }

        /**
         * Keeps only the latest sampler name; blaze3d's builder adds each sampler to a list.
         */
        public Builder withSampler(String sampler) {
            return with("sampler", sampler);
        }

        public Builder withBlend(BlendFunction blend) {
            return with("blend", blend);
        }

        public Builder withDepthWrite(boolean depthWrite) {
            return with("depthWrite", depthWrite);
        }

        public Builder withDepthTestFunction(DepthTestFunction function) {
            return with("depthTest", function);
        }

        public Builder withCull(boolean cull) {
            return with("cull", cull);
        }

        public Builder withVertexFormat(VertexFormat format, VertexFormat.class_5596 mode) {
            with("vertexFormat", format);
            return with("drawMode", mode);
        }

        /**
         * Builds with no checks, unlike blaze3d, which throws when the location, shaders or vertex
         * format are missing.
         */
        public RenderPipeline build() {
            return new RenderPipeline(settings);
        }
    }
}
