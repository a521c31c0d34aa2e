/*
 * Reads an event status from JSON as a plain int and maps it through EventStatusType.fromKey. A
 * number with no matching constant yields UNDEFINED, not an error.
 */
package livescore.model.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import livescore.model.enumerations.EventStatusType;

public class EventStatusTypeDeserializer implements JsonDeserializer<EventStatusType> {

    @Override
    public EventStatusType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return EventStatusType.fromKey(json.getAsInt());
    }
}
