/*
 * Part of the stand-in for the live-score server (REST and socket.io), used by tests and local
 * runs. Not app code.
 *
 * Loads stubs/server-data/livescore-data.json (a test resource, so it is on the class path as
 * /livescore-data.json; the file path is the fallback for runs from the repo root). The file's
 * dates are relative; they are turned into the app's date texts once, at load time, in the JVM
 * default time zone:
 *   match: "minutesAgo" (start = now minus that many minutes, negative = future), or
 *          "dayOffset" (0 today, -1 yesterday, ...) plus "time" ("HH:mm")
 *          -> MD "yyyy-MM-dd'T'HH:mm:ssZ" (e.g. 2026-12-17T20:00:00+0300) and DT "HH:mm"
 *   MDT entry: "minutesAgo" (relative to now) or "minutesAfterStart" (relative to the match start)
 *          -> V in the MD format
 * The helper fields are removed from what is sent. Answers are made by filtering the matches.
 */
package livescorestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

final class LiveScoreData {
    static final String RESOURCE = "/livescore-data.json";
    static final String FILE = "stubs/server-data/livescore-data.json";

    private static final DateTimeFormatter MD_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx", Locale.ROOT);
    private static final DateTimeFormatter DT_FORMAT = DateTimeFormatter.ofPattern("HH:mm", Locale.ROOT);

    /** One match as sent, plus the values the filters need. */
    static final class Match {
        final JsonObject json;
        final int bid;
        final int sport;
        final int status;
        final LocalDate day;

        Match(JsonObject json, LocalDate day) {
            this.json = json;
            this.bid = json.get("BID").getAsInt();
            this.sport = json.get("T").getAsInt();
            this.status = json.get("S").getAsInt();
            this.day = day;
        }

        boolean isFinished() {
            return status == 5 || status == 22 || status == 24;
        }
    }

    final String latestVersion;
    final List<Match> matches = new ArrayList<>();

    LiveScoreData() {
        JsonObject root = read().getAsJsonObject();
        latestVersion = root.get("latestVersion").getAsString();
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime now = ZonedDateTime.now(zone);
        for (JsonElement e : root.getAsJsonArray("matches")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            ZonedDateTime start;
            if (m.has("dayOffset")) {
                LocalDate day = now.toLocalDate().plusDays(m.remove("dayOffset").getAsInt());
                start = ZonedDateTime.of(day, LocalTime.parse(m.remove("time").getAsString()), zone);
            } else {
                start = now.minusMinutes(m.remove("minutesAgo").getAsLong()).truncatedTo(ChronoUnit.MINUTES);
            }
            m.addProperty("MD", MD_FORMAT.format(start));
            m.addProperty("DT", DT_FORMAT.format(start));
            JsonArray times = m.getAsJsonArray("MDT");
            if (times != null) {
                for (JsonElement t : times) {
                    JsonObject mdt = t.getAsJsonObject();
                    ZonedDateTime v = mdt.has("minutesAgo")
                            ? now.minusMinutes(mdt.remove("minutesAgo").getAsLong()).truncatedTo(ChronoUnit.SECONDS)
                            : start.plusMinutes(mdt.remove("minutesAfterStart").getAsLong());
                    mdt.addProperty("V", MD_FORMAT.format(v));
                }
            }
            matches.add(new Match(m, start.toLocalDate()));
        }
    }

    private static JsonElement read() {
        try (InputStream in = LiveScoreData.class.getResourceAsStream(RESOURCE)) {
            InputStream src = in != null ? in : Files.newInputStream(Paths.get(FILE));
            try (Reader r = new InputStreamReader(src, StandardCharsets.UTF_8)) {
                return new JsonParser().parse(r);
            }
        } catch (IOException ex) {
            throw new IllegalStateException("cannot read " + RESOURCE + " or " + FILE, ex);
        }
    }

    /** Not finished matches of a sport (S not 5, 22, 24), not-started ones included. */
    JsonArray live(int sport) {
        JsonArray out = new JsonArray();
        for (Match m : matches) {
            if (m.sport == sport && !m.isFinished()) out.add(m.json);
        }
        return out;
    }

    JsonObject detail(int bid) {
        for (Match m : matches) {
            if (m.bid == bid) return m.json;
        }
        return null;
    }

    JsonArray favorites(int sport, Collection<Integer> bids) {
        JsonArray out = new JsonArray();
        for (Match m : matches) {
            if (m.sport == sport && bids.contains(m.bid)) out.add(m.json);
        }
        return out;
    }

    /** Finished matches of a sport whose match date (default zone) is the given day. */
    JsonArray results(int sport, LocalDate day) {
        JsonArray out = new JsonArray();
        for (Match m : matches) {
            if (m.sport == sport && m.isFinished() && m.day.equals(day)) out.add(m.json);
        }
        return out;
    }
}
