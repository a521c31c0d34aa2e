/*
 * Builds and hands out one shared Gson. The first getGson call creates it with the enum
 * deserializers from withEnumTypes plus the LiveMessage deserializer, and later calls return that
 * same instance. withEnumTypes is public and returns the builder it was given, so other code can
 * build a Gson with the same enum handling but without the socket-message adapter.
 */
package api.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import livescore.model.deserializers.DateTimeTypeDeserializer;
import livescore.model.deserializers.EventStatusTypeDeserializer;
import livescore.model.deserializers.EventTypeDeserializer;
import livescore.model.deserializers.ScoreTypeDeserializer;
import livescore.model.deserializers.SportTypeDeserializer;
import livescore.model.deserializers.TeamSideTypeDeserializer;
import livescore.model.enumerations.DateTimeType;
import livescore.model.enumerations.EventStatusType;
import livescore.model.enumerations.EventType;
import livescore.model.enumerations.ScoreType;
import livescore.model.enumerations.SportType;
import livescore.model.enumerations.TeamSideType;

import services.socket.helpers.MessageDeserializer;
import services.socket.model.LiveMessage;

/**
 * The one Gson of the app, for REST answers and socket messages alike.
 */
public class GsonFactory {
    /**
     * Stays null until the first getGson call.
     */
    private static Gson gson;

    /**
     * Synchronized so that two threads making the first call at once cannot each build their own
     * instance.
     */
    public static synchronized Gson getGson() {
        if (gson == null) {
            gson = withEnumTypes(new GsonBuilder())
                    .registerTypeAdapter(LiveMessage.class, new MessageDeserializer())
                    .create();
        }
        return gson;
    }

    /**
     * Registers the deserializers of the enums that REST answers and socket payloads carry.
     */
    public static GsonBuilder withEnumTypes(GsonBuilder builder) {
        // Chains onto the caller's builder and returns it, so more adapters can still be added
        // before create.
        return builder
                .registerTypeAdapter(EventStatusType.class, new EventStatusTypeDeserializer())
                .registerTypeAdapter(DateTimeType.class, new DateTimeTypeDeserializer())
                .registerTypeAdapter(EventType.class, new EventTypeDeserializer())
                .registerTypeAdapter(ScoreType.class, new ScoreTypeDeserializer())
                .registerTypeAdapter(SportType.class, new SportTypeDeserializer())
                .registerTypeAdapter(TeamSideType.class, new TeamSideTypeDeserializer());
    }
}
