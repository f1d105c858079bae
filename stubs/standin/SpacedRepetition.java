// Stand-in server (see StandInServer), spaced-repetition service: paths under
// aggregation/api/learninganalytics/ (the app's alespacedrepetition ApiRequestsPLAA). Moves each
// card of a deck between five groups by the answers posted to it (a Leitner rule), recommends
// the next session's cards, wrong ones first, and reports the deck's mastery.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static standin.StandInServer.flag;
import static standin.StandInServer.text;

final class SpacedRepetition {
    /** Groups as the app numbers them: 0 unplayed, 1 to 3 in play, 4 mastered. */
    private static final int MASTERED = 4;
    private static final int SESSION_SIZE = 20;

    /** Where one user's card stands. */
    private static final class CardState {
        int group;
        long lastPlayed;
        boolean lastWrong;
    }

    private final SignIn signIn;
    private final Backend backend;
    private final Map<String, CardState> states = new HashMap<>(); // by "<user id>/<card id>"

    SpacedRepetition(SignIn signIn, Backend backend) {
        this.signIn = signIn;
        this.backend = backend;
    }

    Res handle(Req r) {
        if (r.match("POST", "aggregation/api/learninganalytics/recommendations") != null) {
            return Res.json(recommendation(user(r), text(r.jsonObject(), "deck")));
        }
        if (r.match("POST", "aggregation/api/learninganalytics/activities") != null) {
            return postActivities(user(r), r.jsonObject());
        }
        return null;
    }

    /** Applies each answer: right moves the card up a group (unplayed to 2), wrong down (unplayed to 1, never below 1). */
    private Res postActivities(String userId, JsonObject request) {
        JsonArray activities = request.getAsJsonArray("activities");
        for (JsonElement element : activities) {
            JsonObject activity = element.getAsJsonObject();
            CardState state = state(userId, text(activity, "cardId"));
            for (JsonElement event : activity.getAsJsonArray("events")) {
                JsonElement score = event.getAsJsonObject().get("score");
                if (!"ANSWERED".equals(text(event.getAsJsonObject(), "eventType")) || score == null) continue;
                boolean right = score.getAsInt() > 0;
                if (right) state.group = state.group == 0 ? 2 : Math.min(state.group + 1, MASTERED);
                else state.group = state.group == 0 ? 1 : Math.max(state.group - 1, 1);
                state.lastWrong = !right;
                state.lastPlayed = time(first(text(activity, "endTime"), text(event.getAsJsonObject(), "eventTime")));
            }
        }
        JsonObject recommendation = recommendation(userId, text(request, "deck"));
        JsonObject body = new JsonObject();
        body.addProperty("message", activities.size() + " activities recorded");
        body.add("mastery", recommendation.get("mastery"));
        body.add("recommendation", recommendation);
        return Res.json(body);
    }

    /**
     * The deck's cards (not archived) with their groups; the mastery, the mean of each card's
     * (group - 1) / 3 (0 while unplayed); and a session of up to 20 cards: those last answered
     * wrong first, then by group, the least recently played first.
     */
    private JsonObject recommendation(String userId, String deckId) {
        List<JsonObject> deckCards = new ArrayList<>();
        for (JsonObject card : backend.cardsOf(userId, deckId)) if (!flag(card, "archived")) deckCards.add(card);
        JsonArray cards = new JsonArray();
        double progress = 0;
        for (JsonObject card : deckCards) {
            CardState state = state(userId, text(card, "id"));
            progress += state.group == 0 ? 0 : (state.group - 1) / 3.0;
            cards.add(cardOut(card, state));
        }
        deckCards.sort(Comparator.comparing((JsonObject card) -> !state(userId, text(card, "id")).lastWrong)
                .thenComparingInt(card -> state(userId, text(card, "id")).group)
                .thenComparingLong(card -> state(userId, text(card, "id")).lastPlayed));
        JsonArray sessionCards = new JsonArray();
        for (JsonObject card : deckCards.subList(0, Math.min(SESSION_SIZE, deckCards.size()))) sessionCards.add(text(card, "id"));
        JsonObject session = new JsonObject();
        session.addProperty("sessionId", "S" + StandInServer.newId());
        session.addProperty("sessionSize", sessionCards.size());
        session.add("cards", sessionCards);
        JsonObject body = new JsonObject();
        body.addProperty("mastery", deckCards.isEmpty() ? 0 : Math.round(progress / deckCards.size() * 10000) / 10000.0);
        body.add("session", session);
        body.add("cards", cards);
        return body;
    }

    /** {cardId, cardType, cardTypes, lastPlayed, group}; the card types follow the card's kind. */
    private static JsonObject cardOut(JsonObject card, CardState state) {
        boolean choice = !"SHORT_ANSWER".equals(text(card, "kind"));
        JsonArray cardTypes = new JsonArray();
        if (choice) cardTypes.add("multi");
        cardTypes.add("flashCard");
        cardTypes.add("fillIn");
        JsonObject out = new JsonObject();
        out.addProperty("cardId", text(card, "id"));
        out.addProperty("cardType", choice ? "multi" : "flashCard");
        out.add("cardTypes", cardTypes);
        if (state.lastPlayed > 0) {
            out.addProperty("lastPlayed", format("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(state.lastPlayed)));
        }
        out.addProperty("group", state.group);
        return out;
    }

    private CardState state(String userId, String cardId) {
        return states.computeIfAbsent(userId + "/" + cardId, key -> new CardState());
    }

    private String user(Req r) {
        return signIn.userOf(r.header("X-Authorization"));
    }

    /** An app time such as 2020-01-02T03:04:05.000Z in epoch milliseconds; now if there is none. */
    private static long time(String text) {
        try {
            return text == null ? StandInServer.now() : format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").parse(text).getTime();
        } catch (ParseException e) {
            return StandInServer.now();
        }
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    private static String first(String a, String b) {
        return a != null ? a : b;
    }
}
