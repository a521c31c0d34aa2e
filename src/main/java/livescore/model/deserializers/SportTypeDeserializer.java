/*
 * Converts a JSON sport code to SportType by reading the element as an int and looking it up with
 * fromKey. For example, 2 gives BASKETBALL and 7 gives UNDIFEND.
 */
package livescore.model.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import livescore.model.enumerations.SportType;

public class SportTypeDeserializer implements JsonDeserializer<SportType> {

    @Override
    public SportType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return SportType.fromKey(json.getAsInt());
    }
}
