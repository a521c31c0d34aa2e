/*
 * Lets Gson build a ScoreType from its numeric key: getAsInt reads the element and
 * ScoreType.fromKey picks the constant, falling back to UNDEFIEND for keys other than 0 to 8.
 */
package livescore.model.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import livescore.model.enumerations.ScoreType;

public class ScoreTypeDeserializer implements JsonDeserializer<ScoreType> {
    @Override
    public ScoreType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return ScoreType.fromKey(json.getAsInt());
    }
}
