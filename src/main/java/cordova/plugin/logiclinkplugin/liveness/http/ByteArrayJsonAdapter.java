/*
 * Converts byte arrays to and from JSON as single Base64 strings, so binary data fits inside JSON
 * bodies. Both interface methods delegate to public helpers, which can also be called directly.
 */
package cordova.plugin.logiclinkplugin.liveness.http;

import android.util.Base64;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ByteArrayJsonAdapter implements JsonDeserializer<byte[]>, JsonSerializer<byte[]> {

    @Override
    public byte[] deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeBytes(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
        return serializeBytes(src, typeOfSrc, context);
    }

    public byte[] deserializeBytes(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Decoding also uses NO_WRAP. A non-string element or invalid Base64 throws instead of
        // giving partial bytes.
        return Base64.decode(json.getAsString(), Base64.NO_WRAP);
    }

    public JsonElement serializeBytes(byte[] src, Type typeOfSrc, JsonSerializationContext context) {
        // NO_WRAP keeps the text on one line with no newlines. For example, the bytes 1, 2, 3
        // become AQID.
        return new JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP));
    }
}
