/*
 * A Retrofit converter factory whose Gson carries a custom String adapter. Responses are decoded
 * with that Gson, while request bodies go through a standard GsonConverterFactory built on the
 * same Gson. The private constructor leaves create as the only way to build one.
 */
package retrofit2.converter.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The app's Gson converter: like GsonConverterFactory, but a String field also takes a JSON object
 * or array, as its JSON text, so a payload can be cached as it came and parsed later.
 */
public final class CustomGsonConvertFactory extends Converter.Factory {
    private final Gson gson;
    /**
     * Request encoding is delegated, and it still sees the custom String adapter because it shares
     * this Gson.
     */
    private final GsonConverterFactory requests;

    private CustomGsonConvertFactory(Gson gson) {
        this.gson = gson;
        this.requests = GsonConverterFactory.create(gson);
    }

    public static CustomGsonConvertFactory create() {
        // Registering for String.class replaces Gson's own String handling in every type this Gson
        // reads or writes.
        Gson gson = new GsonBuilder().registerTypeAdapter(String.class, new TypeAdapter<String>() {
            @Override
            public void write(JsonWriter out, String value) throws IOException {
                out.value(value);
            }

            @Override
            public String read(JsonReader in) throws IOException {
                JsonToken token = in.peek();
                // A JSON null must be consumed, or the reader would stay on the null token; it
                // maps to a null field.
                if (token == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // An object or array is read whole and written back out compactly, e.g. { "a": 1 }
                // becomes the string {"a":1}.
                if (token == JsonToken.BEGIN_OBJECT || token == JsonToken.BEGIN_ARRAY) {
                    JsonElement element = JsonParser.parseReader(in);
                    return element.toString();
                }
                // Strings are read as they are and numbers as their text, e.g. 42 reads as "42"; a
                // boolean makes nextString throw.
                return in.nextString();
            }
        }).create();
        return new CustomGsonConvertFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // The adapter is resolved once per declared type when the converter is made, not for each
        // response.
        final TypeAdapter<?> adapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(type));
        return new Converter<ResponseBody, Object>() {
            @Override
            public Object convert(ResponseBody value) throws IOException {
                try {
                    // The body is read as a character stream and closed in finally, even when
                    // parsing throws.
                    return adapter.fromJson(value.charStream());
                } finally {
                    value.close();
                }
            }
        };
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return requests.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
