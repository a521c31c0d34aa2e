/*
 * Turns a JSON number into a DateTimeType for Gson by reading the element as an int and passing it
 * to fromKey, so unknown numbers become UNDEFINED.
 */
package livescore.model.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import livescore.model.enumerations.DateTimeType;

public class DateTimeTypeDeserializer implements JsonDeserializer<DateTimeType> {

    @Override
    public DateTimeType deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        return DateTimeType.fromKey(json.getAsInt());
    }
}
