package com.calsalia.app.maia.network.common.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * boolean容错：null reads as false; a number is true unless 0, a string is true for "true" or "1".
 */
public class BooleanGsonAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            return false;
        }
        if (token == JsonToken.NUMBER) {
            return in.nextDouble() != 0;
        }
        if (token == JsonToken.STRING) {
            String text = in.nextString().trim();
            return "true".equalsIgnoreCase(text) || "1".equals(text);
        }
        return in.nextBoolean();
    }
}
