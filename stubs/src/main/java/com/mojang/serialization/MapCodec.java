// Stand-in for DataFixerUpper's MapCodec: turns a value into fields of a JSON object and back.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class MapCodec<A> {
    /**
     * Works on a JsonObject here, while DataFixerUpper's MapCodec decodes from a DynamicOps and a
     * MapLike.
     */
    public abstract DataResult<A> decode(JsonObject json);

    public abstract void encode(A value, JsonObject json);

    public static <A> MapCodec<A> unit(Supplier<A> factory) {
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(JsonObject json) {
                return DataResult.success(factory.get());
            }

            @Override
            public void encode(A value, JsonObject json) {
            }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
