/*
 * Builds a Gson instance that writes every byte[] as a single Base64 string instead of a JSON
 * array of numbers. The nested adapter handles both directions with the NO_WRAP flag, so the
 * encoded text has no line breaks.
 */
package ir.tapsell.tapselldevelopersdk.services.infrastructure;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class GsonHelper implements NoProguard {
    /**
     * Returns a new Gson on each call. Registering for the type hierarchy applies the adapter to
     * every byte[] value that Gson meets.
     */
    public static Gson getCustomGson() {
        return new GsonBuilder()
                .registerTypeHierarchyAdapter(byte[].class, new ByteArrayToBase64TypeAdapter())
                .create();
    }

    // Writes byte arrays as Base64 strings and reads them back
    private static class ByteArrayToBase64TypeAdapter implements JsonDeserializer<byte[]>, JsonSerializer<byte[]> {
        @Override
        public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // The element must be a JSON primitive string. The result is the raw bytes from that
            // string.
            return Base64.decode(json.getAsString(), Base64.NO_WRAP);
        }

        @Override
        public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
        }
    }
}
