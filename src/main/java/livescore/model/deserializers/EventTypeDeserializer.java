/*
 * Reads an event kind from JSON as an int and resolves it with EventType.fromKey, so Gson gets
 * UNDEFIEND for any number outside 0 to 9 instead of failing.
 */
package livescore.model.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import livescore.model.enumerations.EventType;

public class EventTypeDeserializer implements JsonDeserializer<EventType> {

    @Override
    public EventType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return EventType.fromKey(json.getAsInt());
    }
}
