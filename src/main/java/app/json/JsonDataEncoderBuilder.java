/*
 * Collects per-class encoders and a null-handling flag, then hands them to a fresh JsonEncoder
 * each time the Serializer from createEncoder encodes a value. Mappings live in two maps,
 * objectEncoders and valueEncoders, and registering a class in one removes it from the other, so a
 * class has at most one encoder. The constructor pre-registers value encoders for String, Boolean
 * and Date, and values of other types go to a fallback that throws. The Serializer reads the
 * builder's maps and flag on each encode call, so changes made after createEncoder still affect
 * later encodes.
 */
package app.json;

import com.google.firebase.encoders.EncodingException;

import encoderconfig.Configurator;
import encoderconfig.EncoderConfig;
import serialization.ObjectEncoder;
import serialization.ObjectEncoderContext;
import serialization.Serializer;
import serialization.ValueEncoder;
import serialization.ValueEncoderContext;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonDataEncoderBuilder implements EncoderConfig<JsonDataEncoderBuilder> {

    /**
     * Default fallback: fails the encode by naming the value's canonical class name, which prints
     * as null for anonymous or local classes.
     */
    private static final ObjectEncoder<Object> unknownTypeEncoder = (value, context) -> throwUnknownType(value, context);
    private static final ValueEncoder<String> stringEncoder = (value, context) -> encodeString(value, context);
    private static final ValueEncoder<Boolean> booleanEncoder = (value, context) -> encodeBoolean(value, context);
    private static final DateEncoder dateEncoder = new DateEncoder();
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;

    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    private ObjectEncoder<Object> fallbackEncoder;
    private boolean ignoreNullValues;

    public JsonDataEncoderBuilder() {
        objectEncoders = new HashMap<>();
        valueEncoders = new HashMap<>();
        fallbackEncoder = unknownTypeEncoder;
        ignoreNullValues = false;
        // Registered through registerTypeEncoder, so these three types start in valueEncoders; a
        // later registerEncoder for one of them moves it to objectEncoders.
        registerTypeEncoder(String.class, stringEncoder);
        registerTypeEncoder(Boolean.class, booleanEncoder);
        registerTypeEncoder(Date.class, dateEncoder);
    }

    private static void throwUnknownType(Object value, ObjectEncoderContext context) {
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }

    private static void encodeString(String string, ValueEncoderContext context) throws IOException {
        context.add(string);
    }

    private static void encodeBoolean(Boolean aBoolean, ValueEncoderContext context) throws IOException {
        context.add(aBoolean);
    }


    public Serializer createEncoder() {
        return new Serializer() {

            @Override
            public String encodeToString(Object value) {
                // An IOException from encode is swallowed and whatever text was written is
                // returned; EncodingException is unchecked, as throwUnknownType shows, so it still
                // propagates.
                StringWriter stringWriter = new StringWriter();
                try {
                    encode(value, stringWriter);
                } catch (IOException e) {
                    // should never happen because of the way we are using StringWriter
                }
                return stringWriter.toString();
            }

            @Override
            public void encode(Object value, Writer writer) throws IOException {
                // A new JsonEncoder per call; close() runs only when encodeObject returns
                // normally, since there is no finally block.
                JsonEncoder jsonWriter = new JsonEncoder(writer, JsonDataEncoderBuilder.this.objectEncoders, JsonDataEncoderBuilder.this.valueEncoders, JsonDataEncoderBuilder.this.fallbackEncoder, JsonDataEncoderBuilder.this.ignoreNullValues);
                jsonWriter.encodeObject(value, false);
                jsonWriter.close();
            }
        };
    }


    public JsonDataEncoderBuilder configure(Configurator configurator) {
        // The configurator receives this builder itself, so its registrations land in the same
        // maps; returns this for chaining.
        configurator.configure(this);
        return this;
    }


    public JsonDataEncoderBuilder setIgnoreNullValues(boolean flag) {
        ignoreNullValues = flag;
        return this;
    }


    @Override
    public <T> JsonDataEncoderBuilder registerEncoder(Class<T> clazz, ObjectEncoder<? super T> encoder) {
        // Replaces any earlier object encoder for exactly this class key; registering Date.class
        // here, for example, also drops the built-in DateEncoder.
        objectEncoders.put(clazz, encoder);
        valueEncoders.remove(clazz);
        return this;
    }


    public <T> JsonDataEncoderBuilder registerTypeEncoder(Class<T> clazz, ValueEncoder<? super T> encoder) {
        valueEncoders.put(clazz, encoder);
        objectEncoders.remove(clazz);
        return this;
    }

    private static final class DateEncoder implements ValueEncoder<Date> {

        private static final DateFormat dateFormat;

        static {
            // Millisecond precision with a literal Z, e.g. a time 500 ms past a whole second ends
            // in .500Z; the literal Z matches only because the next line sets UTC.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Date date, ValueEncoderContext context) throws IOException {
            context.add(dateFormat.format(date));
        }
    }
}
