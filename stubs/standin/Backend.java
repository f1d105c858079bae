// Stand-in server (see StandInServer), the backend: paths under aggregation/api/ and api/ (the
// app's sfcapi FlashCardsApi). Keeps each user's decks, cards, coin events and push tokens, as
// sent, and answers from them; the store comes from the catalogue data file. The user is the
// one the sign-in part issued the X-Authorization token to.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import static standin.StandInServer.flag;
import static standin.StandInServer.text;

final class Backend {
    /** Deck fields the server keeps whatever the client sends. */
    private static final Set<String> SERVER_DECK_FIELDS = new HashSet<>(Arrays.asList(
            "id", "tempDeckId", "userId", "expert", "parentDeckId", "deleted", "epochTime", "noOfCards"));

    /** What the server keeps for one user. */
    private static final class Account {
        final String userId;
        final Map<String, JsonObject> decks = new LinkedHashMap<>();
        final Map<String, JsonObject> cards = new LinkedHashMap<>();
        final List<JsonObject> coinEvents = new ArrayList<>();
        final Set<String> bundles = new HashSet<>();               // catalogue bundles unlocked
        final Map<String, JsonObject> purchases = new HashMap<>(); // purchases begun, by transaction id
        final Set<String> pushTokens = new LinkedHashSet<>();
        String onboardingDeckId;

        Account(String userId) {
            this.userId = userId;
        }
    }

    private final SignIn signIn;
    private final Catalogue catalogue;
    private final Map<String, Account> accounts = new HashMap<>();
    /** What GET aggregation/api/version answers; above 10000500 the app forces an update. */
    String versionCode = "10000500";

    Backend(SignIn signIn, Catalogue catalogue) {
        this.signIn = signIn;
        this.catalogue = catalogue;
    }

    Res handle(Req r) {
        String[] m;
        // decks
        if (r.match("GET", "aggregation/api/decks/users/*") != null) return listDecks(account(r), number(r.query("updatedAfter")));
        if (r.match("GET", "aggregation/api/decks/onbording/users/*") != null) return onboarding(account(r));
        if (r.match("POST", "aggregation/api/decks") != null) return Res.json(deckOut(account(r), createDeck(account(r), r.jsonObject())));
        if (r.match("DELETE", "aggregation/api/decks/multiple") != null) return deleteDecks(account(r), r.query("deckIds"));
        if ((m = r.match("PUT", "aggregation/api/decks/*")) != null) return Res.json(deckOut(account(r), updateDeck(account(r), m[0], r.jsonObject())));
        if (r.match("PUT", "aggregation/api/sync/decks") != null) return syncDecks(account(r), r.json().getAsJsonArray());
        // cards
        if (r.match("GET", "aggregation/api/v1/questions") != null) return listCards(account(r), r);
        if (r.match("POST", "aggregation/api/questions") != null) {
            JsonObject sent = r.jsonObject();
            return Res.json(cardOut(createCard(account(r), sent), sent));
        }
        if (r.match("POST", "aggregation/api/v1/questions/multiple") != null) return createCards(account(r), r.jsonObject());
        if (r.match("DELETE", "aggregation/api/v1/questions/user/multiple") != null) return deleteCards(account(r), r.query("questionIds"));
        if (r.match("POST", "aggregation/api/v1/questions/copy") != null) return copyDeck(account(r), r.query("deckId"), r.query("destinationDeckId"));
        if (r.match("POST", "aggregation/api/v1/questions/preview") != null) return previewCards(r.jsonObject());
        if ((m = r.match("PUT", "aggregation/api/v1/questions/*")) != null) return Res.json(cardOut(updateCard(account(r), m[0], r.jsonObject()), null));
        if (r.match("PUT", "aggregation/api/sync/questions") != null) return syncCards(account(r), r.json().getAsJsonArray());
        if (r.match("POST", "aggregation/api/archive") != null) return archive(account(r), r.jsonObject());
        // coins
        if (r.match("GET", "api/events/*") != null) return Res.json(coinTotals(account(r)));
        if (r.match("POST", "api/events") != null) return addCoinEvents(account(r), r.jsonObject());
        if (r.match("GET", "api/points") != null) return Res.json(catalogue.points);
        // store
        if (r.match("GET", "aggregation/api/categories") != null) return Res.json(catalogue.categories);
        if (r.match("GET", "aggregation/api/store/users/*") != null) return products(account(r), r.query("subjectName"), r.query("searchQuery"));
        if ((m = r.match("GET", "aggregation/api/users/*/bundle/expert/*/decks")) != null) return bundleDecks(account(r), m[1]);
        if (r.match("POST", "api/store/purchase/init") != null) return initPurchase(account(r), r.jsonObject());
        if ((m = r.match("POST", "aggregation/api/store/purchase/decks/*/users/*")) != null) return unlockDeck(account(r), m[0]);
        if ((m = r.match("POST", "aggregation/api/store/purchase/bundles/*/users/*")) != null) return unlockBundle(account(r), m[0]);
        // app version and push tokens
        if (r.match("GET", "aggregation/api/version") != null) return Res.json(version());
        if (r.match("POST", "aggregation/api/notifications/register") != null) return registerPushToken(account(r), r.jsonObject());
        if ((m = r.match("DELETE", "aggregation/api/notifications/platforms/*/tokens/*")) != null) return unregisterPushToken(account(r), m);
        return null;
    }

    /** The live (not deleted) cards of one of the user's decks, for the spaced-repetition part. */
    List<JsonObject> cardsOf(String userId, String deckId) {
        List<JsonObject> cards = new ArrayList<>();
        for (JsonObject card : account(userId).cards.values()) {
            if (deckId.equals(text(card, "deckId")) && !flag(card, "deleted")) cards.add(card);
        }
        return cards;
    }

    Set<String> pushTokensOf(String userId) {
        return new LinkedHashSet<>(account(userId).pushTokens);
    }

    boolean hasDeck(String userId, String deckId) {
        return isLive(account(userId).decks.get(deckId));
    }

    /** Stores a card the server made into a user's deck, as if the user had sent it. */
    JsonObject addCard(String userId, JsonObject card) {
        return createCard(account(userId), card);
    }

    // ----- decks

    private Res listDecks(Account a, Long updatedAfter) {
        JsonArray decks = new JsonArray();
        for (JsonObject deck : a.decks.values()) {
            if (updatedAfter == null ? !flag(deck, "deleted") : updatedAt(deck) > updatedAfter) decks.add(deckOut(a, deck));
        }
        return Res.json(decks);
    }

    /** Gives a new user the onboarding deck once; the app then gets it with its decks. */
    private Res onboarding(Account a) {
        if (a.onboardingDeckId == null) {
            JsonObject sent = new JsonObject();
            sent.add("title", catalogue.onboarding.get("title"));
            sent.add("description", catalogue.onboarding.get("description"));
            JsonObject deck = createDeck(a, sent);
            a.onboardingDeckId = text(deck, "id");
            for (JsonElement entry : catalogue.onboarding.getAsJsonArray("cards")) {
                JsonObject card = card(entry.getAsJsonObject());
                card.addProperty("deckId", a.onboardingDeckId);
                createCard(a, card);
            }
        }
        JsonArray decks = new JsonArray();
        if (isLive(a.decks.get(a.onboardingDeckId))) decks.add(deckOut(a, a.decks.get(a.onboardingDeckId)));
        return Res.json(decks);
    }

    private JsonObject createDeck(Account a, JsonObject sent) {
        JsonObject deck = new JsonObject();
        deck.addProperty("archived", false);
        merge(deck, sent);
        deck.addProperty("id", StandInServer.newId());
        deck.addProperty("userId", a.userId);
        deck.addProperty("expert", false);
        deck.addProperty("deleted", false);
        stamp(deck, StandInServer.now());
        a.decks.put(text(deck, "id"), deck);
        return deck;
    }

    private JsonObject updateDeck(Account a, String id, JsonObject sent) {
        JsonObject deck = liveDeck(a, id);
        merge(deck, sent);
        stamp(deck, StandInServer.now());
        return deck;
    }

    /** Marks the deck and its cards deleted; later syncs hand them on with deleted true. */
    private JsonObject deleteDeck(Account a, String id) {
        JsonObject deck = liveDeck(a, id);
        long now = StandInServer.now();
        deck.addProperty("deleted", true);
        stamp(deck, now);
        for (JsonObject card : a.cards.values()) {
            if (id.equals(text(card, "deckId")) && !flag(card, "deleted")) {
                card.addProperty("deleted", true);
                stamp(card, now);
            }
        }
        return deck;
    }

    private Res deleteDecks(Account a, String deckIds) {
        for (String id : deckIds.split(",")) deleteDeck(a, id.trim());
        return Res.text("deleted");
    }

    /** Applies the decks the app queued offline; each answer echoes the app's tempDeckId. */
    private Res syncDecks(Account a, JsonArray requests) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : requests) {
            JsonObject request = element.getAsJsonObject();
            JsonObject sent = request.getAsJsonObject("deck");
            String type = text(request, "activityType");
            String tempId = text(sent, "tempDeckId");
            JsonObject deck;
            if ("add".equals(type)) deck = createDeck(a, sent);
            else if (!isLive(a.decks.get(tempId))) continue;
            else if ("edit".equals(type)) deck = updateDeck(a, tempId, sent);
            else if ("delete".equals(type)) deck = deleteDeck(a, tempId);
            else continue;
            JsonObject out = deckOut(a, deck);
            out.addProperty("tempDeckId", tempId);
            answer.add(out);
        }
        return Res.json(answer);
    }

    private JsonObject liveDeck(Account a, String id) {
        JsonObject deck = a.decks.get(id);
        if (!isLive(deck)) throw Res.fail(404, "No deck " + id);
        return deck;
    }

    private JsonObject deckOut(Account a, JsonObject deck) {
        JsonObject out = deck.deepCopy();
        out.addProperty("noOfCards", cardsOf(a.userId, text(deck, "id")).size());
        return out;
    }

    private static void merge(JsonObject deck, JsonObject sent) {
        for (Map.Entry<String, JsonElement> field : sent.entrySet()) {
            if (!SERVER_DECK_FIELDS.contains(field.getKey())) deck.add(field.getKey(), field.getValue());
        }
    }

    // ----- cards

    /**
     * The cards of the deck named by deck (or userDeckId, deckId): all live ones, or those
     * changed after updatedAfter, deleted ones included.
     */
    private Res listCards(Account a, Req r) {
        String deckId = first(r.query("deck"), r.query("userDeckId"), r.query("deckId"));
        Long updatedAfter = number(r.query("updatedAfter"));
        JsonArray cards = new JsonArray();
        for (JsonObject card : a.cards.values()) {
            if (deckId == null || !deckId.equals(text(card, "deckId"))) continue;
            if (updatedAfter == null ? !flag(card, "deleted") : updatedAt(card) > updatedAfter) cards.add(card.deepCopy());
        }
        return Res.json(questions(cards));
    }

    private JsonObject createCard(Account a, JsonObject sent) {
        JsonObject card = sent.deepCopy();
        card.remove("tempQuestionId");
        card.remove("epochTime");
        card.addProperty("id", StandInServer.newId());
        card.addProperty("deleted", false);
        numberAnswers(card);
        stamp(card, StandInServer.now());
        a.cards.put(text(card, "id"), card);
        return card;
    }

    private JsonObject updateCard(Account a, String id, JsonObject sent) {
        JsonObject old = a.cards.get(id);
        if (old == null || flag(old, "deleted")) throw Res.fail(404, "No card " + id);
        JsonObject card = sent.deepCopy();
        card.remove("tempQuestionId");
        card.add("epochTime", old.get("epochTime"));
        card.addProperty("id", id);
        card.addProperty("deleted", false);
        numberAnswers(card);
        stamp(card, StandInServer.now());
        a.cards.put(id, card);
        return card;
    }

    private Res createCards(Account a, JsonObject request) {
        JsonArray cards = new JsonArray();
        for (JsonElement sent : request.getAsJsonArray("questions")) {
            cards.add(cardOut(createCard(a, sent.getAsJsonObject()), sent.getAsJsonObject()));
        }
        return Res.json(questions(cards));
    }

    private Res deleteCards(Account a, String questionIds) {
        for (String id : questionIds.split(",")) deleteCard(a, id.trim());
        return Res.text("deleted");
    }

    private JsonObject deleteCard(Account a, String id) {
        JsonObject card = a.cards.get(id);
        if (card == null) {
            card = new JsonObject();
            card.addProperty("id", id);
            card.add("answers", new JsonArray());
        }
        card.addProperty("deleted", true);
        stamp(card, StandInServer.now());
        return card;
    }

    /** Copies the live cards of one deck of the user into another; answers how many. */
    private Res copyDeck(Account a, String sourceDeckId, String destinationDeckId) {
        liveDeck(a, sourceDeckId);
        liveDeck(a, destinationDeckId);
        List<JsonObject> cards = cardsOf(a.userId, sourceDeckId);
        for (JsonObject card : cards) {
            JsonObject copy = card.deepCopy();
            copy.addProperty("deckId", destinationDeckId);
            createCard(a, copy);
        }
        return Res.text(String.valueOf(cards.size()));
    }

    private Res previewCards(JsonObject request) {
        JsonArray cards = new JsonArray();
        for (JsonElement id : request.getAsJsonArray("questionIds")) {
            JsonObject card = catalogue.card(id.getAsString());
            if (card != null) cards.add(card);
        }
        return Res.json(questions(cards));
    }

    /** Applies the cards the app queued offline: adds echo tempQuestionId, deletes come back with deleted true. */
    private Res syncCards(Account a, JsonArray requests) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : requests) {
            JsonObject request = element.getAsJsonObject();
            JsonObject sent = request.getAsJsonObject("question");
            String type = text(request, "activityType");
            String id = first(text(request, "questionId"), text(sent, "id"));
            if ("add".equals(type)) answer.add(cardOut(createCard(a, sent), sent));
            else if ("delete".equals(type)) answer.add(deleteCard(a, id).deepCopy());
            else if ("edit".equals(type) && a.cards.containsKey(id) && !flag(a.cards.get(id), "deleted")) {
                answer.add(cardOut(updateCard(a, id, sent), null));
            }
        }
        return Res.json(questions(answer));
    }

    private Res archive(Account a, JsonObject request) {
        long now = StandInServer.now();
        for (JsonElement element : request.getAsJsonArray("archive")) {
            String id = text(element.getAsJsonObject(), "questionId");
            JsonObject card = a.cards.get(id);
            if (card == null || flag(card, "deleted")) throw Res.fail(404, "No card " + id);
            card.addProperty("archived", "archive".equals(text(element.getAsJsonObject(), "type")));
            stamp(card, now);
        }
        return Res.text("archived");
    }

    /** A stored card as answered, with the tempQuestionId that came with it (if any). */
    private static JsonObject cardOut(JsonObject card, JsonObject sent) {
        JsonObject out = card.deepCopy();
        String tempId = sent == null ? null : text(sent, "tempQuestionId");
        if (tempId != null) out.addProperty("tempQuestionId", tempId);
        return out;
    }

    /** Every answer gets a numeric id (1, 2, ...) unless it has one; answers is never missing. */
    private static void numberAnswers(JsonObject card) {
        if (!card.has("answers") || !card.get("answers").isJsonArray()) card.add("answers", new JsonArray());
        JsonArray answers = card.getAsJsonArray("answers");
        for (int i = 0; i < answers.size(); i++) {
            JsonObject answer = answers.get(i).getAsJsonObject();
            JsonElement id = answer.get("id");
            if (id == null || !id.isJsonPrimitive() || !id.getAsJsonPrimitive().isNumber()) answer.addProperty("id", i + 1);
        }
    }

    private static JsonObject questions(JsonArray cards) {
        JsonObject body = new JsonObject();
        body.add("questions", cards);
        return body;
    }

    /** A card in the app's FCCard shape from {prompt, answer} or {prompt, options, correct}. */
    static JsonObject card(JsonObject entry) {
        JsonArray options = entry.getAsJsonArray("options");
        JsonArray values = options != null ? options : new JsonArray();
        if (options == null) values.add(entry.get("answer"));
        int correct = options != null ? entry.get("correct").getAsInt() : 0;
        JsonArray answers = new JsonArray();
        for (int i = 0; i < values.size(); i++) {
            JsonObject answer = new JsonObject();
            answer.addProperty("id", i + 1);
            answer.addProperty("type", "TEXT");
            answer.add("value", values.get(i));
            answer.addProperty("correct", i == correct);
            answer.addProperty("caseSensitive", false);
            answers.add(answer);
        }
        JsonObject question = new JsonObject();
        question.add("prompt", entry.get("prompt"));
        question.addProperty("media", "TEXT");
        question.addProperty("promptType", "TEXT");
        JsonObject card = new JsonObject();
        card.addProperty("kind", options != null ? "MULTIPLE_CHOICE" : "SHORT_ANSWER");
        card.add("question", question);
        card.add("answers", answers);
        card.addProperty("archived", false);
        card.addProperty("deleted", false);
        card.addProperty("creatorPlatform", "Web");
        card.addProperty("creatoredSource", "Store");
        card.addProperty("creatoredType", "Manual");
        return card;
    }

    // ----- coins

    private Res addCoinEvents(Account a, JsonObject request) {
        for (JsonElement event : request.getAsJsonArray("events")) a.coinEvents.add(event.getAsJsonObject());
        return Res.json(coinTotals(a));
    }

    /** All the coins of the user's events, and those earned in today's (UTC) events; coins redeemed (for a skin) are spent. */
    private static JsonObject coinTotals(Account a) {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = day.format(new Date(StandInServer.now()));
        int total = 0, todays = 0;
        for (JsonObject event : a.coinEvents) {
            int coins = event.get("eventCoins").getAsInt();
            if ("redeem".equals(text(event, "eventType"))) {
                total -= coins;
                continue;
            }
            total += coins;
            if (String.valueOf(text(event, "utcTime")).startsWith(today)) todays += coins;
        }
        JsonObject body = new JsonObject();
        body.addProperty("totalCoins", total);
        body.addProperty("todayCoins", todays);
        return body;
    }

    // ----- store

    /** The decks and bundles of a category (subjectName) or matching a search; the user's own are PURCHASED. */
    private Res products(Account a, String subjectName, String searchQuery) {
        JsonArray decks = new JsonArray(), bundles = new JsonArray();
        for (JsonObject deck : catalogue.decks()) {
            if (listed(deck, subjectName, searchQuery)) decks.add(catalogue.deckProduct(deck, owns(a, text(deck, "id"))));
        }
        for (JsonObject bundle : catalogue.bundles()) {
            if (listed(bundle, subjectName, searchQuery)) {
                bundles.add(catalogue.bundleProduct(bundle, a.bundles.contains(text(bundle, "id"))));
            }
        }
        JsonObject body = new JsonObject();
        body.add("decks", decks);
        body.add("bundles", bundles);
        return Res.json(body);
    }

    /** In the category, or with the search words in its title, description, subject, book title or author. */
    private static boolean listed(JsonObject product, String subjectName, String searchQuery) {
        if (subjectName != null) return subjectName.equalsIgnoreCase(text(product, "subjectId"));
        if (searchQuery == null) return true;
        JsonObject book = product.getAsJsonObject("book");
        String query = searchQuery.trim().toLowerCase(Locale.ROOT);
        for (String words : new String[] {text(product, "title"), text(product, "description"), text(product, "subjectId"),
                text(book, "bookTitle"), text(book, "bookAuthor")}) {
            if (words != null && words.toLowerCase(Locale.ROOT).contains(query)) return true;
        }
        return false;
    }

    private Res bundleDecks(Account a, String bundleId) {
        JsonObject bundle = catalogue.bundle(bundleId);
        if (bundle == null) throw Res.fail(404, "No bundle " + bundleId);
        JsonArray decks = new JsonArray();
        for (String deckId : catalogue.deckIds(bundle)) decks.add(catalogue.deckProduct(catalogue.deck(deckId), owns(a, deckId)));
        return Res.json(decks);
    }

    private Res initPurchase(Account a, JsonObject request) {
        String id = text(request, "contentId");
        if (catalogue.deck(id) == null && catalogue.bundle(id) == null) throw Res.fail(404, "No product " + id);
        String transactionId = "T" + StandInServer.newId();
        a.purchases.put(transactionId, request);
        JsonObject body = new JsonObject();
        body.addProperty("transactionId", transactionId);
        return Res.json(body);
    }

    private Res unlockDeck(Account a, String deckId) {
        JsonObject deck = catalogue.deck(deckId);
        if (deck == null) throw Res.fail(404, "No deck " + deckId);
        if (!Catalogue.isFree(deck)) throw Res.fail(402, "The payment for " + deckId + " could not be verified");
        return Res.json(deckOut(a, grant(a, deckId)));
    }

    private Res unlockBundle(Account a, String bundleId) {
        JsonObject bundle = catalogue.bundle(bundleId);
        if (bundle == null) throw Res.fail(404, "No bundle " + bundleId);
        if (!Catalogue.isFree(bundle)) throw Res.fail(402, "The payment for " + bundleId + " could not be verified");
        a.bundles.add(bundleId);
        JsonArray decks = new JsonArray();
        for (String deckId : catalogue.deckIds(bundle)) decks.add(deckOut(a, grant(a, deckId)));
        return Res.json(decks);
    }

    /** The user's expert deck copied from a catalogue deck, with its cards; made once. */
    private JsonObject grant(Account a, String catalogueDeckId) {
        for (JsonObject deck : a.decks.values()) {
            if (isLive(deck) && catalogueDeckId.equals(text(deck, "parentDeckId"))) return deck;
        }
        JsonObject product = catalogue.deckProduct(catalogue.deck(catalogueDeckId), true);
        JsonObject notifications = new JsonObject();
        notifications.addProperty("areNotificationsEnabled", false);
        JsonObject preference = new JsonObject();
        preference.addProperty("isDeckViewed", false);
        product.add("notificationSettings", notifications);
        product.add("preference", preference);
        product.addProperty("examDate", "0");
        JsonObject deck = createDeck(a, product);
        deck.addProperty("expert", true);
        deck.addProperty("parentDeckId", catalogueDeckId);
        for (JsonObject card : catalogue.cards(catalogueDeckId)) {
            card.addProperty("deckId", text(deck, "id"));
            createCard(a, card);
        }
        return deck;
    }

    private static boolean owns(Account a, String catalogueDeckId) {
        for (JsonObject deck : a.decks.values()) {
            if (isLive(deck) && catalogueDeckId.equals(text(deck, "parentDeckId"))) return true;
        }
        return false;
    }

    // ----- app version and push tokens

    private JsonObject version() {
        JsonObject body = new JsonObject();
        body.addProperty("versionCode", versionCode);
        return body;
    }

    private Res registerPushToken(Account a, JsonObject request) {
        a.pushTokens.add(text(request, "token"));
        return Res.json(request);
    }

    /** Removes the token of platforms/{platform}/tokens/{token}. */
    private Res unregisterPushToken(Account a, String[] platformAndToken) {
        a.pushTokens.remove(platformAndToken[1]);
        return Res.text("unregistered");
    }

    // ----- helpers

    private Account account(Req r) {
        return account(signIn.userOf(r.header("X-Authorization")));
    }

    private Account account(String userId) {
        return accounts.computeIfAbsent(userId, Account::new);
    }

    private static boolean isLive(JsonObject deckOrCard) {
        return deckOrCard != null && !flag(deckOrCard, "deleted");
    }

    /** Sets epochTime.updatedAt to time, and epochTime.createdAt too if it has none. */
    static void stamp(JsonObject object, long time) {
        JsonObject epochTime = object.has("epochTime") && object.get("epochTime").isJsonObject()
                ? object.getAsJsonObject("epochTime") : new JsonObject();
        if (!epochTime.has("createdAt") || epochTime.get("createdAt").getAsLong() == 0) epochTime.addProperty("createdAt", time);
        epochTime.addProperty("updatedAt", time);
        object.add("epochTime", epochTime);
    }

    private static long updatedAt(JsonObject object) {
        return object.getAsJsonObject("epochTime").get("updatedAt").getAsLong();
    }

    private static Long number(String text) {
        return text == null || text.isEmpty() ? null : Long.valueOf(text);
    }

    private static String first(String... values) {
        for (String value : values) if (value != null && !value.isEmpty()) return value;
        return null;
    }
}
