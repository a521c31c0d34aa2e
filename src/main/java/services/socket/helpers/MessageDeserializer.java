/*
 * Converts one live-score JSON object into a LiveMessage. The integer "MT" member selects a
 * MessageType, and the "M" object is deserialized into the model class for that type. A separate
 * Gson configured for enum types does that inner parsing. For six types, status change, goal, the
 * three match-event kinds and basket, the result is stamped with the current time through
 * setCurrent. An unknown type, or a type with no case below, yields null instead of an exception.
 */
package services.socket.helpers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import api.converter.GsonFactory;

import livescore.model.EventScore;
import livescore.model.LiveScoreMatch;
import livescore.model.MatchDateTime;
import livescore.model.MatchEvent;
import livescore.model.enumerations.MessageType;

import services.socket.model.LiveMessage;
import services.socket.model.events.EventBasketScore;
import services.socket.model.events.EventGoalCancel;
import services.socket.model.events.EventPossibleGoal;
import services.socket.model.events.EventScoreChange;
import services.socket.model.events.EventStatusChange;
import services.socket.model.events.EventTimeChange;

/**
 * Responsible for deserialize LiveMessage objects.
 */
public class MessageDeserializer implements JsonDeserializer<LiveMessage> {
    private Gson gson;

    public MessageDeserializer() {
        // Payloads are parsed with this Gson, built here, and not with the context passed to
        // deserialize.
        gson = GsonFactory.withEnumTypes(new GsonBuilder()).create();
    }

    @Override
    public LiveMessage deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Input that is not a JSON object makes getAsJsonObject throw; a missing "MT" or "M"
        // member makes the call on it throw a NullPointerException.
        JsonObject mainObj = json.getAsJsonObject();
        MessageType msgType = MessageType.fromKey(mainObj.get("MT").getAsInt());
        // fromKey returns null for a key it does not know, so the caller receives a null
        // LiveMessage.
        if (msgType == null) {
            return null;
        }

        JsonObject eventData = mainObj.get("M").getAsJsonObject();

        switch (msgType) {
            case NEW_MATCH:
                LiveScoreMatch liveScoreMatch = gson.fromJson(eventData, LiveScoreMatch.class);
                return new LiveMessage(msgType, liveScoreMatch);
            case STATUS_CHANGE:
                EventStatusChange eventStatusChange = gson.fromJson(eventData, EventStatusChange.class);
                // The stamp records when the message was parsed on this device, in epoch
                // milliseconds, not a time sent by the server.
                eventStatusChange.setCurrent(System.currentTimeMillis());
                return new LiveMessage(msgType, eventStatusChange);
            case GOAL:
                EventScoreChange eventScoreChange = gson.fromJson(eventData, EventScoreChange.class);
                eventScoreChange.setCurrent(System.currentTimeMillis());
                return new LiveMessage(msgType, eventScoreChange);
            case MATCH_EVENT:
                MatchEvent matchEvent = gson.fromJson(eventData, MatchEvent.class);
                matchEvent.setCurrent(System.currentTimeMillis());
                return new LiveMessage(msgType, matchEvent);
            case EVENT_CHANGE:
                // MATCH_EVENT, EVENT_CHANGE and CANCEL_EVENT share the MatchEvent class; only the
                // message type in the LiveMessage tells them apart.
                MatchEvent eventChangeMatchEvent = gson.fromJson(eventData, MatchEvent.class);
                eventChangeMatchEvent.setCurrent(System.currentTimeMillis());
                return new LiveMessage(msgType, eventChangeMatchEvent);
            case CANCEL_EVENT:
                MatchEvent cancelEventMatchEvent = gson.fromJson(eventData, MatchEvent.class);
                cancelEventMatchEvent.setCurrent(System.currentTimeMillis());
                return new LiveMessage(msgType, cancelEventMatchEvent);
            case SCORE_ADDED:
                // SCORE_ADDED and SCORE_UPDATE both parse to EventScore and, unlike goal events,
                // get no time stamp.
                EventScore eventScore = gson.fromJson(eventData, EventScore.class);
                return new LiveMessage(msgType, eventScore);
            case SCORE_UPDATE:
                EventScore eventScoreUpdate = gson.fromJson(eventData, EventScore.class);
                return new LiveMessage(msgType, eventScoreUpdate);
            case POSSIBLE_GOAL:
                EventPossibleGoal eventPossibleGoal = gson.fromJson(eventData, EventPossibleGoal.class);
                return new LiveMessage(msgType, eventPossibleGoal);
            case BASKET:
                EventBasketScore eventBasketScore = gson.fromJson(eventData, EventBasketScore.class);
                eventBasketScore.setCurrent(System.currentTimeMillis());
                return new LiveMessage(msgType, eventBasketScore);
            case START_TIME_CHANGE:
                // START_TIME_CHANGE parses to MatchDateTime, while TIME_CHANGE below uses
                // EventTimeChange; neither is stamped.
                MatchDateTime eventTimeChange = gson.fromJson(eventData, MatchDateTime.class);
                return new LiveMessage(msgType, eventTimeChange);
            case GOAL_CANCEL:
                EventGoalCancel eventGoalCancel = gson.fromJson(eventData, EventGoalCancel.class);
                return new LiveMessage(msgType, eventGoalCancel);
            case TIME_CHANGE:
                EventTimeChange eventMinuteUpdate = gson.fromJson(eventData, EventTimeChange.class);
                return new LiveMessage(msgType, eventMinuteUpdate);
        }

        // Reached for a MessageType constant that has no case in the switch.
        return null;
    }
}
