// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** A buffer source whose consumers accept vertices and discard them (nothing is drawn here). */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer DISCARD = new VertexConsumer() {};

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return DISCARD;
        }
    }
}
