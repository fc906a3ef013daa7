/*
 * Represents a yes/no/unset setting that cycles NO, UNSET, YES and back to NO, with conversions to
 * and from strings and Boolean. Jackson writes it as its constant name through the nested
 * Serializer. That serializer also reports UNSET or null as empty, so the value can be left out
 * when empty values are excluded.
 */
package com.dalmelix.simulation.editor;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.IOException;

@JsonSerialize(using=TriState.Serializer.class)
@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public enum TriState {
    NO {
        @Override
        public TriState getNext() {
            return UNSET;
        }
    },
    UNSET {
        @Override
        public TriState getNext() {
            return YES;
        }
    },
    YES {
        @Override
        public TriState getNext() {
            return NO;
        }
    };

    /**
     * Each constant returns the next one in the cycle, so three calls lead back to the start.
     */
    public abstract TriState getNext();

    public boolean isSet() {
        return this != UNSET;
    }

    public boolean isUnset() {
        return this == UNSET;
    }

    public Boolean asBoolean() {
        switch(this) {
            case YES: return Boolean.TRUE;
            case NO: return Boolean.FALSE;
            // UNSET maps to null, so callers can tell an unset value from false.
            case UNSET: default: return null;
        }
    }

    public static TriState valueOfStr(String str) {
        // Any text that is not an exact constant name, including lowercase text or null, gives
        // UNSET instead of throwing.
        try { return TriState.valueOf(str); }
        catch(Exception e) {
            return UNSET;
        }
    }

    public static TriState valueOfBoolean(boolean bool) {
        return bool ? YES : NO;
    }

    public static class Serializer extends JsonSerializer<TriState> {
        @Override
        public void serialize(TriState value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
            gen.writeString(value.name());
        }

        @Override
        public boolean isEmpty(SerializerProvider provider, TriState value) {
            return value == null || value.isUnset();
        }
    }
}
