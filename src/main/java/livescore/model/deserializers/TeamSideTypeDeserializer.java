/*
 * Maps a JSON team side number onto TeamSideType through fromKey after getAsInt. 1 is HOME, 2 is
 * AWAY, and any other int, negatives included, falls back to UNDEFINED.
 */
package livescore.model.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import livescore.model.enumerations.TeamSideType;

public class TeamSideTypeDeserializer implements JsonDeserializer<TeamSideType> {

    @Override
    public TeamSideType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        return TeamSideType.fromKey(json.getAsInt());
    }
}
