/*
 * Gson adapter for long values that accepts JSON numbers, numeric strings and null. Null, blank or
 * unparseable strings become 0 instead of failing, while any other token, such as a boolean or an
 * object, raises IOException.
 */
package com.lantavo.spark.dpweb.utils;

import kotlin.text.StringsKt;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class LongTypeAdapter extends TypeAdapter<Long> {
    @Override
    public final Long read(JsonReader in) throws IOException {
        JsonToken jsonToken = in.peek();
        if (jsonToken == JsonToken.NULL) {
            in.nextNull();
            return 0L;
        } else if (jsonToken == JsonToken.NUMBER) {
            return in.nextLong();
        } else if (jsonToken == JsonToken.STRING) {
            String text = in.nextString();
            if (text != null) {
                // The trimmed form is checked and parsed, so " 12 " becomes 12.
                String trimmed = StringsKt.trim((CharSequence) text).toString();
                if (trimmed.length() == 0) {
                    return 0L;
                } else {
                    long value;
                    try {
                        value = Long.parseLong(trimmed);
                    } catch (NumberFormatException e) {
                        // Non-integer text such as "abc" or "1.5" yields 0.
                        value = 0L;
                    }

                    return value;
                }
            }

            return 0L;
        } else {
            throw new IOException("Expected NUMBER or STRING, but got " + jsonToken);
        }
    }

    @Override
    public final void write(JsonWriter jsonWriter, Long value) throws IOException {
        // Unboxing means a null Long throws NullPointerException here.
        long v = value.longValue();
        jsonWriter.value(v);
    }
}
