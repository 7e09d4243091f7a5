package com.calsalia.app.maia.network.common.gson;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * float容错：null, "" and "null" read as 0; a number may also come as a string.
 */
public class FloatGsonAdapter extends TypeAdapter<Float> {

    @Override
    public void write(JsonWriter out, Float value) throws IOException {
        out.value(value);
    }

    @Override
    public Float read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return 0f;
        }
        if (in.peek() == JsonToken.STRING) {
            String text = in.nextString().trim();
            if (text.isEmpty() || "null".equalsIgnoreCase(text)) {
                return 0f;
            }
            try {
                return Float.valueOf(text);
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }
        return (float) in.nextDouble();
    }
}
