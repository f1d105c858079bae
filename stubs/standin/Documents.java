// Stand-in server (see StandInServer), cards made by the server: POST
// aggregation/api/aggregated_questions/text (from the text sent) and aggregation/api/cards/cloud
// (from a file of the Drive part, by its fileId). One card per sentence of three words or more:
// its longest word (of four letters or more, not a common word) is blanked out and is the
// answer. The cards go into the user's named deck, so the app gets them at its next card sync,
// and the answer lists them in the app's QuestionResponse shape.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.StandInServer.text;

final class Documents {
    private static final Pattern WORD = Pattern.compile("\\p{L}[\\p{L}'-]*");
    private static final Set<String> COMMON = new HashSet<>(Arrays.asList(
            "about", "after", "also", "because", "been", "before", "being", "between", "could", "each",
            "from", "have", "into", "more", "most", "only", "other", "over", "should", "some", "such",
            "than", "that", "their", "them", "then", "there", "these", "they", "this", "those", "very",
            "were", "what", "when", "where", "which", "while", "with", "within", "would", "your"));

    private final SignIn signIn;
    private final Backend backend;
    private final Drive drive;

    Documents(SignIn signIn, Backend backend, Drive drive) {
        this.signIn = signIn;
        this.backend = backend;
        this.drive = drive;
    }

    Res handle(Req r) {
        if (r.match("POST", "aggregation/api/aggregated_questions/text") != null) {
            JsonObject document = r.jsonObject();
            return makeCards(user(r), document, text(document, "text"));
        }
        if (r.match("POST", "aggregation/api/cards/cloud") != null) {
            JsonObject document = r.jsonObject();
            return makeCards(user(r), document, drive.text(text(document, "fileId")));
        }
        return null;
    }

    private Res makeCards(String userId, JsonObject document, String text) {
        String deckId = text(document, "deckId");
        if (!backend.hasDeck(userId, deckId)) throw Res.fail(404, "No deck " + deckId);
        JsonArray cards = new JsonArray();
        for (String sentence : sentences(text == null ? "" : text)) {
            String answer = keyWord(sentence);
            if (answer == null) continue;
            JsonObject entry = new JsonObject();
            entry.addProperty("prompt", sentence.replaceFirst("(?<!\\p{L})" + Pattern.quote(answer) + "(?!\\p{L})", "_____"));
            entry.addProperty("answer", answer);
            JsonObject card = Backend.card(entry);
            card.addProperty("deckId", deckId);
            for (String field : new String[] {"creatorId", "creatorPlatform", "creatoredSource", "creatoredType"}) {
                if (text(document, field) != null) card.addProperty(field, text(document, field));
            }
            cards.add(backend.addCard(userId, card).deepCopy());
        }
        return Res.json(cards);
    }

    /** The sentences of a text: split after . ! or ? and at blank lines, with line breaks made spaces. */
    private static List<String> sentences(String text) {
        List<String> sentences = new ArrayList<>();
        for (String sentence : text.split("(?<=[.!?])\\s+|\\n\\s*\\n")) {
            sentence = sentence.replaceAll("\\s+", " ").trim();
            if (!sentence.isEmpty()) sentences.add(sentence);
        }
        return sentences;
    }

    /**
     * The sentence's longest word of four letters or more that is not a common one; null if
     * the sentence has fewer than three words.
     */
    private static String keyWord(String sentence) {
        Matcher words = WORD.matcher(sentence);
        String best = null;
        int count = 0;
        while (words.find()) {
            String word = words.group();
            count++;
            if (word.length() >= 4 && !COMMON.contains(word.toLowerCase(Locale.ROOT))
                    && (best == null || word.length() > best.length())) best = word;
        }
        return count >= 3 ? best : null;
    }

    private String user(Req r) {
        return signIn.userOf(r.header("X-Authorization"));
    }
}
