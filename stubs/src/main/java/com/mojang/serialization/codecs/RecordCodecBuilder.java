// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a MapCodec from fields and a constructor.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, RecordCodecBuilder<O, O>> builder) {
        return builder.apply(new Instance<>()).codec;
    }

    public static final class Instance<O> {
        /**
         * Only a one-field group exists here, while DataFixerUpper's Instance has group overloads
         * for many fields.
         */
        public <F1> Group1<O, F1> group(RecordCodecBuilder<O, F1> first) {
            return new Group1<>(first);
        }
    }

    public static final class Group1<O, F1> {
        private final RecordCodecBuilder<O, F1> first;

        Group1(RecordCodecBuilder<O, F1> first) {
            this.first = first;
        }

        /**
         * The instance argument is ignored here, and the codec is built directly from the single
         * field.
         */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<F1, O> constructor) {
            MapCodec<O> codec = new MapCodec<>() {
                @Override
                public DataResult<O> decode(JsonObject json) {
                    return first.codec.decode(json).map(constructor);
                }

                @Override
                public void encode(O value, JsonObject json) {
                    first.codec.encode(first.getter.apply(value), json);
                }
            };
            return new RecordCodecBuilder<>(Function.identity(), codec);
        }
    }
}
