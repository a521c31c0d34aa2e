/*
 * Parses socket message JSON with the app's Gson into LiveMessage. For each message type key, it
 * checks which payload class comes out and which fields that payload carries. payload() builds a
 * message from a type and payload fields, always with BID 7. It asserts the type, exact class and
 * bid before handing the payload back for field checks.
 */
package services.socket.helpers;

import org.junit.Test;

import api.converter.GsonFactory;
import livescore.model.EventScore;
import livescore.model.ListEvent;
import livescore.model.LiveScoreMatch;
import livescore.model.MatchDateTime;
import livescore.model.MatchEvent;
import livescore.model.enumerations.DateTimeType;
import livescore.model.enumerations.EventStatusType;
import livescore.model.enumerations.EventType;
import livescore.model.enumerations.MessageType;
import livescore.model.enumerations.ScoreType;
import livescore.model.enumerations.SportType;
import livescore.model.enumerations.TeamSideType;
import services.socket.model.LiveMessage;
import services.socket.model.events.EventBasketScore;
import services.socket.model.events.EventGoalCancel;
import services.socket.model.events.EventPossibleGoal;
import services.socket.model.events.EventScoreChange;
import services.socket.model.events.EventStatusChange;
import services.socket.model.events.EventTimeChange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Socket messages read as NesineService reads them, through the app's Gson.
 */
public class MessageDeserializerTest {
    /**
     * This value is only compared for coming back unchanged as a string.
     */
    private static final String DATE = "2026-12-17T21:00:00+0300";

    private static LiveMessage read(String json) {
        return GsonFactory.getGson().fromJson(json, LiveMessage.class);
    }

    /** The payload (whose BID is 7) of a message of this type, checked to be of the given class. */
    @SuppressWarnings("unchecked")
    private static <T extends ListEvent> T payload(int type, String payload, Class<T> expected) {
        // For example, payload(9, "\"MT\":\"04:10\"", ...) reads
        // {"MT":9,"M":{"BID":7,"MT":"04:10"}}.
        LiveMessage message = read("{\"MT\":" + type + ",\"M\":{\"BID\":7," + payload + "}}");
        assertEquals(MessageType.fromKey(type), message.getMessageType());
        // This is exact class equality, so a subclass of the expected type fails.
        assertEquals(expected, message.getData().getClass());
        assertEquals(7, message.getData().getBid());
        // The cast matches the class just asserted.
        return (T) message.getData();
    }

    @Test
    public void eachTypeGivesItsPayloadWithItsValues() {
        // Type 1: S 4 reads as SECONDHALF, and the nested MDT with T 3 reads as
        // SECOND_HALF_START_DATE.
        EventStatusChange status = payload(1, "\"S\":4,\"ST\":\"2.Y\",\"STL\":\"2. Yarı\",\"MDT\":{\"T\":3,\"V\":\"" + DATE + "\"}",
                EventStatusChange.class);
        assertEquals(EventStatusType.SECONDHALF, status.getStatus());
        assertEquals("2.Y|2. Yarı", status.getStatusText() + "|" + status.getStatusTextLong());
        assertEquals(DateTimeType.SECOND_HALF_START_DATE, status.getMatchDateTime().getType());
        assertEquals(DATE, status.getMatchDateTime().getValue());

        EventScoreChange goal = payload(2, "\"H\":2,\"A\":1,\"MT\":\"67\"", EventScoreChange.class);
        assertEquals("2-1 67", goal.getHomeScore() + "-" + goal.getAwayScore() + " " + goal.getMatchTime());
        // Type 3 carries only a team side, and TS 2 reads as AWAY.
        assertEquals(TeamSideType.AWAY, payload(3, "\"TS\":2", EventPossibleGoal.class).getTeamSide());

        // Type 4 is a whole match, and the asserted current score matches the ES entry with H 2
        // and A 1.
        LiveScoreMatch match = payload(4, "\"C\":1249,\"T\":1,\"S\":4,\"HTTR\":\"Eastwick\",\"ES\":[{\"T\":1,\"H\":2,\"A\":1}]",
                LiveScoreMatch.class);
        assertEquals(SportType.FOOTBALL, match.getSportType());
        assertEquals(EventStatusType.SECONDHALF, match.getStatus());
        assertEquals("1249 Eastwick 2-1", match.getCode() + " " + match.getHomeTeamNameTr() + " " + match.getCurrentScore(false));

        // Types 5, 10 and 12 all give a MatchEvent; T 8 reads as SUBSTITUTION and TS 1 as HOME.
        for (int type : new int[]{5, 10, 12}) {
            MatchEvent event = payload(type, "\"EID\":10301,\"T\":8,\"TS\":1,\"M\":\"60\",\"P\":\"P\",\"PIN\":\"In\",\"POUT\":\"Out\"",
                    MatchEvent.class);
            assertEquals(10301, event.getEventId());
            assertEquals(EventType.SUBSTITUTION, event.getEventType());
            assertEquals(TeamSideType.HOME, event.getTeamSide());
            assertEquals("60 P In Out", event.getEventMinute() + " " + event.getPlayer() + " " + event.getPlayerIn() + " " + event.getPlayerOut());
        }
        // Types 6 and 11 give an EventScore whose T 2 reads as HALF_TIME.
        for (int type : new int[]{6, 11}) {
            EventScore score = payload(type, "\"T\":2,\"H\":1,\"A\":0", EventScore.class);
            assertEquals(ScoreType.HALF_TIME, score.getType());
            assertEquals("1-0", score.getHome() + "-" + score.getAway());
        }

        EventBasketScore basket = payload(7, "\"H\":40,\"A\":41,\"MT\":\"04:50\"", EventBasketScore.class);
        assertEquals("40-41 04:50", basket.getHomeScore() + "-" + basket.getAwayScore() + " " + basket.getMatchTime());
        // Only the class of the type 8 payload is checked.
        payload(8, "\"X\":0", EventGoalCancel.class);
        assertEquals("04:10", payload(9, "\"MT\":\"04:10\"", EventTimeChange.class).getMatchTime());
        // Type 13 gives the date-time object itself, with T 1 read as FIRST_HALF_START_DATE.
        MatchDateTime start = payload(13, "\"T\":1,\"V\":\"" + DATE + "\"", MatchDateTime.class);
        assertEquals(DateTimeType.FIRST_HALF_START_DATE, start.getType());
        assertEquals(DATE, start.getValue());
    }

    @Test
    public void anUnknownTypeGivesNull() {
        // Type 14 has no payload class, and the whole message reads as null, even though M here is
        // a string.
        assertNull(read("{\"MT\":14,\"M\":\"not read\"}"));
    }
}
