// Stand-in for Minecraft's MultiBufferSource (Minecraft is not served by any registry).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    /** One buffer per render type; ending a batch draws its boxes, kept in drawn for the frame. */
    class BufferSource {
        private final Map<RenderType, VertexConsumer> buffers = new LinkedHashMap<>();
        public final List<double[]> drawn = new ArrayList<>();

        public VertexConsumer getBuffer(RenderType type) {
            return buffers.computeIfAbsent(type, ignored -> new VertexConsumer());
        }

        public void endBatch(RenderType type) {
            VertexConsumer buffer = buffers.remove(type);
            if (buffer != null) drawn.addAll(buffer.pending);
        }

        public void endBatch() { List.copyOf(buffers.keySet()).forEach(this::endBatch); }
    }
}
