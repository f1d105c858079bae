// Stand-in server (see StandInServer): the store catalogue, read from catalogue.json, with
// categories, expert decks and their cards, bundles of those decks, the onboarding deck and the
// coin points of each event.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandInServer.text;

final class Catalogue {
    final JsonArray categories;
    /** [{eventType, points}] */
    final JsonArray points = new JsonArray();
    /** {title, description, cards} */
    final JsonObject onboarding;
    private final Map<String, JsonObject> decks = new LinkedHashMap<>();
    private final Map<String, JsonObject> bundles = new LinkedHashMap<>();
    private final long loadedAt = StandInServer.now();

    Catalogue() {
        JsonObject file = StandInServer.GSON.fromJson(StandInServer.resource("catalogue.json"), JsonObject.class);
        categories = file.getAsJsonArray("categories");
        onboarding = file.getAsJsonObject("onboarding");
        for (JsonElement deck : file.getAsJsonArray("decks")) put(decks, deck.getAsJsonObject());
        for (JsonElement bundle : file.getAsJsonArray("bundles")) put(bundles, bundle.getAsJsonObject());
        for (Map.Entry<String, JsonElement> event : file.getAsJsonObject("points").entrySet()) {
            JsonObject point = new JsonObject();
            point.addProperty("eventType", event.getKey());
            point.add("points", event.getValue());
            points.add(point);
        }
    }

    private static void put(Map<String, JsonObject> products, JsonObject product) {
        products.put(text(product, "id"), product);
    }

    /** A deck or bundle as in the file, or null. */
    JsonObject deck(String id) {
        return decks.get(id);
    }

    JsonObject bundle(String id) {
        return bundles.get(id);
    }

    Iterable<JsonObject> decks() {
        return decks.values();
    }

    Iterable<JsonObject> bundles() {
        return bundles.values();
    }

    List<String> deckIds(JsonObject bundle) {
        List<String> ids = new ArrayList<>();
        for (JsonElement id : bundle.getAsJsonArray("deckId")) ids.add(id.getAsString());
        return ids;
    }

    /** Free products (SKUs of tier 0) are granted at unlock; paid ones are refused. */
    static boolean isFree(JsonObject product) {
        return text(product.getAsJsonObject("purchaseInfo"), "sku").endsWith("tier0");
    }

    /** The cards of a catalogue deck, new JSON on each call, with ids "<deck id>-1", "-2", ... */
    List<JsonObject> cards(String deckId) {
        List<JsonObject> cards = new ArrayList<>();
        int n = 0;
        for (JsonElement entry : decks.get(deckId).getAsJsonArray("cards")) {
            JsonObject card = Backend.card(entry.getAsJsonObject());
            card.addProperty("id", deckId + "-" + ++n);
            card.addProperty("deckId", deckId);
            card.addProperty("creatoredType", "Expert");
            Backend.stamp(card, loadedAt);
            cards.add(card);
        }
        return cards;
    }

    /** A catalogue card by its id "<deck id>-<n>", or null. */
    JsonObject card(String cardId) {
        int dash = cardId.lastIndexOf('-');
        if (dash < 0 || !decks.containsKey(cardId.substring(0, dash))) return null;
        for (JsonObject card : cards(cardId.substring(0, dash))) {
            if (text(card, "id").equals(cardId)) return card;
        }
        return null;
    }

    /** A deck product (FCDeck) as the store lists it; purchased tells its purchase status. */
    JsonObject deckProduct(JsonObject deck, boolean purchased) {
        JsonObject product = product(deck, purchased);
        product.remove("cards");
        product.addProperty("status", "active");
        product.addProperty("expert", true);
        product.addProperty("pilot", false);
        product.addProperty("cardPreview", true);
        product.addProperty("noOfCards", deck.getAsJsonArray("cards").size());
        return product;
    }

    /** A bundle product (FCBundle); its preview cards are the first card of each of its decks. */
    JsonObject bundleProduct(JsonObject bundle, boolean purchased) {
        JsonObject product = product(bundle, purchased);
        JsonArray previewCardIds = new JsonArray();
        for (String deckId : deckIds(bundle)) previewCardIds.add(deckId + "-1");
        product.add("previewCardIds", previewCardIds);
        product.addProperty("status", true);
        product.addProperty("noOfDecks", deckIds(bundle).size());
        return product;
    }

    private JsonObject product(JsonObject entry, boolean purchased) {
        JsonObject product = entry.deepCopy();
        product.getAsJsonObject("purchaseInfo").addProperty("status", purchased ? "PURCHASED" : "AVAILABLE");
        Backend.stamp(product, loadedAt);
        return product;
    }
}
