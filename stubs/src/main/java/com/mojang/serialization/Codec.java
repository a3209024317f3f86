// Stand-in for DataFixerUpper's Codec: turns a value into JSON and back.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public interface Codec<A> {
    Codec<Integer> INT = new Codec<>() {
        @Override
        public DataResult<Integer> parse(JsonElement json) {
            if (json != null && json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber()) {
                return DataResult.success(json.getAsInt());
            }
            return DataResult.error(() -> "Not a number: " + json);
        }

        @Override
        public JsonElement encodeStart(Integer value) {
            return new JsonPrimitive(value);
        }
    };

    /**
     * Reads and writes JSON only. DataFixerUpper's Codec takes a DynamicOps argument on each parse
     * and encode, and its encodeStart returns a DataResult rather than the bare element.
     */
    DataResult<A> parse(JsonElement json);

    JsonElement encodeStart(A value);

    static Codec<Integer> intRange(int min, int max) {
        return new Codec<>() {
            @Override
            public DataResult<Integer> parse(JsonElement json) {
                DataResult<Integer> read = INT.parse(json);
                if (read.result().isEmpty()) return read;
                int value = read.getOrThrow();
                return value >= min && value <= max ? read
                        : DataResult.error(() -> "Value " + value + " outside of range [" + min + ":" + max + "]");
            }

            @Override
            public JsonElement encodeStart(Integer value) {
                return INT.encodeStart(value);
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> field = this;
        return new MapCodec<>() {
            @Override
            public DataResult<A> decode(com.google.gson.JsonObject json) {
                return json.has(name) ? field.parse(json.get(name)) : DataResult.error(() -> "No key " + name + " in " + json);
            }

            @Override
            public void encode(A value, com.google.gson.JsonObject json) {
                json.add(name, field.encodeStart(value));
            }
        };
    }
}
