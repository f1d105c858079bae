/*
 * Routes every schema and object operation that Realm asks of this module to static methods of the
 * matching per-model proxy class, for a fixed set of eighteen model classes. Every routing method
 * compares the class exactly with each model class in the same order and calls the proxy for the
 * first match. Any class outside the set ends in the exception returned by
 * getMissingProxyClassException. Class-keyed methods run checkClass before routing. Object-keyed
 * methods instead take the class from the object at hand, using the parent class when the object
 * is a RealmObjectProxy. The only shared state is the immutable MODEL_CLASSES set; newInstance
 * also fills and clears the object context from BaseRealm.
 */
package io.realm;

import android.util.JsonReader;

import com.dratetia.sfcapi.db.models.card.Answer;
import com.dratetia.sfcapi.db.models.card.Card;
import com.dratetia.sfcapi.db.models.card.Option;
import com.dratetia.sfcapi.db.models.card.Question;
import com.dratetia.sfcapi.db.models.card.Stats;
import com.dratetia.sfcapi.db.models.category.CategoryOffline;
import com.dratetia.sfcapi.db.models.coin.CoinEvent;
import com.dratetia.sfcapi.db.models.coin.CoinOffline;
import com.dratetia.sfcapi.db.models.coin.CoinSummary;
import com.dratetia.sfcapi.db.models.coin.KeepPracticeHistory;
import com.dratetia.sfcapi.db.models.deck.Book;
import com.dratetia.sfcapi.db.models.deck.Deck;
import com.dratetia.sfcapi.db.models.deck.NotificationSettings;
import com.dratetia.sfcapi.db.models.deck.Preference;
import com.dratetia.sfcapi.db.models.sync.SyncActivityCard;
import com.dratetia.sfcapi.db.models.sync.SyncActivityDeck;
import com.dratetia.sfcapi.db.models.sync.SyncDetails;
import com.dratetia.sfcapi.inapp.IABRecord;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import io.realm.internal.SharedRealm;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Realm module whose methods each work out which of the eighteen model classes a request is about
 * and forward the arguments unchanged to that model's proxy. The class keeps no instance fields,
 * so the work of each call lives in the proxy it picks. To add a model class, add it to
 * MODEL_CLASSES and add a branch to every if/else chain below. A class that is in the set but
 * missing from a chain falls through to that chain's final else and throws.
 */
@RealmModule
class InAppRealmModuleMediator extends RealmProxyMediator {

    /**
     * Fixed set of model classes this module covers, built once when the class loads and returned
     * as-is by getModelClasses. It holds eighteen entries. Each has an equals branch in every
     * routing chain below, so the set and the chains must be kept in step.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A mutable HashSet is filled first and then wrapped. Because it is a HashSet, iteration
        // over MODEL_CLASSES follows hash order, not the order of the add calls below. Nothing
        // should rely on the listed order.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(Stats.class);
        modelClasses.add(SyncDetails.class);
        modelClasses.add(SyncActivityDeck.class);
        modelClasses.add(Deck.class);
        modelClasses.add(CoinEvent.class);
        modelClasses.add(Answer.class);
        modelClasses.add(Question.class);
        modelClasses.add(KeepPracticeHistory.class);
        modelClasses.add(Option.class);
        modelClasses.add(SyncActivityCard.class);
        modelClasses.add(Book.class);
        modelClasses.add(CoinSummary.class);
        modelClasses.add(NotificationSettings.class);
        modelClasses.add(IABRecord.class);
        modelClasses.add(Card.class);
        modelClasses.add(CategoryOffline.class);
        modelClasses.add(CoinOffline.class);
        modelClasses.add(Preference.class);
        // The unmodifiable view makes any add or remove by a caller of getModelClasses throw
        // UnsupportedOperationException. The module's class list therefore cannot change after
        // static initialization. The local HashSet is reachable only through this wrapper.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Creates or opens the storage table for one model class by calling that proxy's initTable
     * with the shared Realm handle. The Table returned is whatever the proxy produced. This method
     * adds no logic beyond picking the proxy.
     */
    @Override
    public Table createTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm) {
        // Runs the base-class check on the requested class before any branch is tried. Any
        // exception it raises leaves the proxy chain unvisited.
        checkClass(clazz);

        // Matching uses Class.equals, which is identity for classes. A subclass of a model class
        // matches none of these branches, and neither does a proxy class passed directly. Each
        // model class appears in exactly one branch, so the order of the branches changes only how
        // many comparisons run, not which proxy is chosen.
        if (clazz.equals(Stats.class)) {
            return StatsRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(SyncDetails.class)) {
            return SyncDetailsRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(SyncActivityDeck.class)) {
            return SyncActivityDeckRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Deck.class)) {
            return DeckRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(CoinEvent.class)) {
            return CoinEventRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Answer.class)) {
            return AnswerRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Question.class)) {
            return QuestionRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(KeepPracticeHistory.class)) {
            return KeepPracticeHistoryRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Option.class)) {
            return OptionRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(SyncActivityCard.class)) {
            return SyncActivityCardRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Book.class)) {
            return BookRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(CoinSummary.class)) {
            return CoinSummaryRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(NotificationSettings.class)) {
            return NotificationSettingsRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(IABRecord.class)) {
            return IABRecordRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Card.class)) {
            return CardRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(CategoryOffline.class)) {
            return CategoryOfflineRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(CoinOffline.class)) {
            return CoinOfflineRealmProxy.initTable(sharedRealm);
        } else if (clazz.equals(Preference.class)) {
            return PreferenceRealmProxy.initTable(sharedRealm);
        } else {
            // Reached only when the class passed checkClass but matches none of the eighteen
            // branches. The exception object comes from the base mediator and is thrown here, so
            // the method never returns null.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds the object schema description for one model class inside the given RealmSchema by
     * delegating to the proxy's createRealmObjectSchema. This is a separate path from createTable.
     * It works on a schema object rather than on the shared Realm handle.
     */
    @Override
    public RealmObjectSchema createRealmObjectSchema(Class<? extends RealmModel> clazz, RealmSchema realmSchema) {
        // Same precondition as the other class-keyed methods: the class is checked before the
        // chain, so a rejected class never reaches a proxy.
        checkClass(clazz);

        if (clazz.equals(Stats.class)) {
            return StatsRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(SyncDetails.class)) {
            return SyncDetailsRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(SyncActivityDeck.class)) {
            return SyncActivityDeckRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Deck.class)) {
            return DeckRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(CoinEvent.class)) {
            return CoinEventRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Answer.class)) {
            return AnswerRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Question.class)) {
            return QuestionRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(KeepPracticeHistory.class)) {
            return KeepPracticeHistoryRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Option.class)) {
            return OptionRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(SyncActivityCard.class)) {
            return SyncActivityCardRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Book.class)) {
            return BookRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(CoinSummary.class)) {
            return CoinSummaryRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(NotificationSettings.class)) {
            return NotificationSettingsRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(IABRecord.class)) {
            return IABRecordRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Card.class)) {
            return CardRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(CategoryOffline.class)) {
            return CategoryOfflineRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(CoinOffline.class)) {
            return CoinOfflineRealmProxy.createRealmObjectSchema(realmSchema);
        } else if (clazz.equals(Preference.class)) {
            return PreferenceRealmProxy.createRealmObjectSchema(realmSchema);
        } else {
            // As in the other chains, the fall-through throws rather than returning a null schema.
            // A caller can therefore assume a non-null result, or an exception for an unsupported
            // class.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Checks the stored table for one model class against that proxy's expected layout and returns
     * the ColumnInfo the proxy builds. The allowExtraColumns flag is passed through untouched.
     * Whether extra columns are accepted is decided entirely by the proxy.
     */
    @Override
    public ColumnInfo validateTable(Class<? extends RealmModel> clazz, SharedRealm sharedRealm, boolean allowExtraColumns) {
        // The class check comes first here too. An invalid class fails before any table in
        // sharedRealm is inspected.
        checkClass(clazz);

        if (clazz.equals(Stats.class)) {
            return StatsRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(SyncDetails.class)) {
            return SyncDetailsRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(SyncActivityDeck.class)) {
            return SyncActivityDeckRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Deck.class)) {
            return DeckRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(CoinEvent.class)) {
            return CoinEventRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Answer.class)) {
            return AnswerRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Question.class)) {
            return QuestionRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(KeepPracticeHistory.class)) {
            return KeepPracticeHistoryRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Option.class)) {
            return OptionRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(SyncActivityCard.class)) {
            return SyncActivityCardRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Book.class)) {
            return BookRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(CoinSummary.class)) {
            return CoinSummaryRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(NotificationSettings.class)) {
            return NotificationSettingsRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(IABRecord.class)) {
            return IABRecordRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Card.class)) {
            return CardRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(CategoryOffline.class)) {
            return CategoryOfflineRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(CoinOffline.class)) {
            return CoinOfflineRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else if (clazz.equals(Preference.class)) {
            return PreferenceRealmProxy.validateTable(sharedRealm, allowExtraColumns);
        } else {
            // An unknown class throws here, the same way as in createTable, so schema validation
            // never quietly skips a class.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the field-name list the proxy exposes for the given model class. The list is handed
     * back exactly as the proxy returns it. Any copying or immutability depends on the proxy, not
     * on this method.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        // Checked first so that an unsupported class fails with the base-class error rather than
        // reaching the fall-through exception.
        checkClass(clazz);

        if (clazz.equals(Stats.class)) {
            return StatsRealmProxy.getFieldNames();
        } else if (clazz.equals(SyncDetails.class)) {
            return SyncDetailsRealmProxy.getFieldNames();
        } else if (clazz.equals(SyncActivityDeck.class)) {
            return SyncActivityDeckRealmProxy.getFieldNames();
        } else if (clazz.equals(Deck.class)) {
            return DeckRealmProxy.getFieldNames();
        } else if (clazz.equals(CoinEvent.class)) {
            return CoinEventRealmProxy.getFieldNames();
        } else if (clazz.equals(Answer.class)) {
            return AnswerRealmProxy.getFieldNames();
        } else if (clazz.equals(Question.class)) {
            return QuestionRealmProxy.getFieldNames();
        } else if (clazz.equals(KeepPracticeHistory.class)) {
            return KeepPracticeHistoryRealmProxy.getFieldNames();
        } else if (clazz.equals(Option.class)) {
            return OptionRealmProxy.getFieldNames();
        } else if (clazz.equals(SyncActivityCard.class)) {
            return SyncActivityCardRealmProxy.getFieldNames();
        } else if (clazz.equals(Book.class)) {
            return BookRealmProxy.getFieldNames();
        } else if (clazz.equals(CoinSummary.class)) {
            return CoinSummaryRealmProxy.getFieldNames();
        } else if (clazz.equals(NotificationSettings.class)) {
            return NotificationSettingsRealmProxy.getFieldNames();
        } else if (clazz.equals(IABRecord.class)) {
            return IABRecordRealmProxy.getFieldNames();
        } else if (clazz.equals(Card.class)) {
            return CardRealmProxy.getFieldNames();
        } else if (clazz.equals(CategoryOffline.class)) {
            return CategoryOfflineRealmProxy.getFieldNames();
        } else if (clazz.equals(CoinOffline.class)) {
            return CoinOfflineRealmProxy.getFieldNames();
        } else if (clazz.equals(Preference.class)) {
            return PreferenceRealmProxy.getFieldNames();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Gives the storage table name for a model class by asking its proxy. Table naming lives only
     * in the proxies, so renaming a table means changing the proxy, not this method.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(Stats.class)) {
            return StatsRealmProxy.getTableName();
        } else if (clazz.equals(SyncDetails.class)) {
            return SyncDetailsRealmProxy.getTableName();
        } else if (clazz.equals(SyncActivityDeck.class)) {
            return SyncActivityDeckRealmProxy.getTableName();
        } else if (clazz.equals(Deck.class)) {
            return DeckRealmProxy.getTableName();
        } else if (clazz.equals(CoinEvent.class)) {
            return CoinEventRealmProxy.getTableName();
        } else if (clazz.equals(Answer.class)) {
            return AnswerRealmProxy.getTableName();
        } else if (clazz.equals(Question.class)) {
            return QuestionRealmProxy.getTableName();
        } else if (clazz.equals(KeepPracticeHistory.class)) {
            return KeepPracticeHistoryRealmProxy.getTableName();
        } else if (clazz.equals(Option.class)) {
            return OptionRealmProxy.getTableName();
        } else if (clazz.equals(SyncActivityCard.class)) {
            return SyncActivityCardRealmProxy.getTableName();
        } else if (clazz.equals(Book.class)) {
            return BookRealmProxy.getTableName();
        } else if (clazz.equals(CoinSummary.class)) {
            return CoinSummaryRealmProxy.getTableName();
        } else if (clazz.equals(NotificationSettings.class)) {
            return NotificationSettingsRealmProxy.getTableName();
        } else if (clazz.equals(IABRecord.class)) {
            return IABRecordRealmProxy.getTableName();
        } else if (clazz.equals(Card.class)) {
            return CardRealmProxy.getTableName();
        } else if (clazz.equals(CategoryOffline.class)) {
            return CategoryOfflineRealmProxy.getTableName();
        } else if (clazz.equals(CoinOffline.class)) {
            return CoinOfflineRealmProxy.getTableName();
        } else if (clazz.equals(Preference.class)) {
            return PreferenceRealmProxy.getTableName();
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a new proxy instance for a model class, bound to a given Realm, row and column info.
     * The binding data is staged in the object context before construction rather than passed to a
     * constructor. Each branch calls a no-argument proxy constructor and casts the result to the
     * requested type E.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The object context is taken from BaseRealm.objectContext before the try block. The same
        // context instance is filled and later cleared within this one call.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // Stores the Realm, row, column info, default-value flag and excluded field names
            // before any proxy is built. Each no-argument constructor below therefore runs while
            // this data is already set. The baseRealm argument is typed Object and is cast to
            // BaseRealm here, so passing anything else throws ClassCastException before the class
            // check runs.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // The class check sits inside the try. A rejected class still reaches the finally
            // block, so the context filled just above is cleared and not left behind for the next
            // call.
            checkClass(clazz);

            // clazz.cast confirms at runtime that the new proxy is an instance of the requested
            // class before it is returned as E. For example, a request for Card.class gets a
            // CardRealmProxy, returned typed as Card.
            if (clazz.equals(Stats.class)) {
                return clazz.cast(new StatsRealmProxy());
            } else if (clazz.equals(SyncDetails.class)) {
                return clazz.cast(new SyncDetailsRealmProxy());
            } else if (clazz.equals(SyncActivityDeck.class)) {
                return clazz.cast(new SyncActivityDeckRealmProxy());
            } else if (clazz.equals(Deck.class)) {
                return clazz.cast(new DeckRealmProxy());
            } else if (clazz.equals(CoinEvent.class)) {
                return clazz.cast(new CoinEventRealmProxy());
            } else if (clazz.equals(Answer.class)) {
                return clazz.cast(new AnswerRealmProxy());
            } else if (clazz.equals(Question.class)) {
                return clazz.cast(new QuestionRealmProxy());
            } else if (clazz.equals(KeepPracticeHistory.class)) {
                return clazz.cast(new KeepPracticeHistoryRealmProxy());
            } else if (clazz.equals(Option.class)) {
                return clazz.cast(new OptionRealmProxy());
            } else if (clazz.equals(SyncActivityCard.class)) {
                return clazz.cast(new SyncActivityCardRealmProxy());
            } else if (clazz.equals(Book.class)) {
                return clazz.cast(new BookRealmProxy());
            } else if (clazz.equals(CoinSummary.class)) {
                return clazz.cast(new CoinSummaryRealmProxy());
            } else if (clazz.equals(NotificationSettings.class)) {
                return clazz.cast(new NotificationSettingsRealmProxy());
            } else if (clazz.equals(IABRecord.class)) {
                return clazz.cast(new IABRecordRealmProxy());
            } else if (clazz.equals(Card.class)) {
                return clazz.cast(new CardRealmProxy());
            } else if (clazz.equals(CategoryOffline.class)) {
                return clazz.cast(new CategoryOfflineRealmProxy());
            } else if (clazz.equals(CoinOffline.class)) {
                return clazz.cast(new CoinOfflineRealmProxy());
            } else if (clazz.equals(Preference.class)) {
                return clazz.cast(new PreferenceRealmProxy());
            } else {
                // Throwing from inside the try still runs the finally clear. An unsupported class
                // leaves the object context empty, just as a successful call does.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Runs on every exit path, whether a proxy is returned or an exception is thrown. The
            // context set at the start of this call therefore holds only for this one object's
            // construction.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared immutable set, not a copy. Every call returns the same object, and
     * callers cannot change it.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies an object into the Realm, or updates the existing one, by forwarding to its model's
     * proxy together with the update flag and the shared cache. The cache maps source objects to
     * the proxies made for them and is passed along unchanged. No checkClass call is made; the
     * class comes from the object itself.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A RealmObjectProxy is resolved to its parent class, and any other object to its own
        // class. So a proxy whose direct parent is Card routes to the Card branch, and an
        // unmanaged Card also routes to Card. A null obj throws NullPointerException here at
        // getClass.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Because the class comes from the object's runtime type, a subclass of a model class that
        // is not a proxy matches no branch and reaches the final else.
        if (clazz.equals(Stats.class)) {
            return clazz.cast(StatsRealmProxy.copyOrUpdate(realm, (Stats) obj, update, cache));
        } else if (clazz.equals(SyncDetails.class)) {
            return clazz.cast(SyncDetailsRealmProxy.copyOrUpdate(realm, (SyncDetails) obj, update, cache));
        } else if (clazz.equals(SyncActivityDeck.class)) {
            return clazz.cast(SyncActivityDeckRealmProxy.copyOrUpdate(realm, (SyncActivityDeck) obj, update, cache));
        } else if (clazz.equals(Deck.class)) {
            return clazz.cast(DeckRealmProxy.copyOrUpdate(realm, (Deck) obj, update, cache));
        } else if (clazz.equals(CoinEvent.class)) {
            return clazz.cast(CoinEventRealmProxy.copyOrUpdate(realm, (CoinEvent) obj, update, cache));
        } else if (clazz.equals(Answer.class)) {
            return clazz.cast(AnswerRealmProxy.copyOrUpdate(realm, (Answer) obj, update, cache));
        } else if (clazz.equals(Question.class)) {
            return clazz.cast(QuestionRealmProxy.copyOrUpdate(realm, (Question) obj, update, cache));
        } else if (clazz.equals(KeepPracticeHistory.class)) {
            return clazz.cast(KeepPracticeHistoryRealmProxy.copyOrUpdate(realm, (KeepPracticeHistory) obj, update, cache));
        } else if (clazz.equals(Option.class)) {
            return clazz.cast(OptionRealmProxy.copyOrUpdate(realm, (Option) obj, update, cache));
        } else if (clazz.equals(SyncActivityCard.class)) {
            return clazz.cast(SyncActivityCardRealmProxy.copyOrUpdate(realm, (SyncActivityCard) obj, update, cache));
        } else if (clazz.equals(Book.class)) {
            return clazz.cast(BookRealmProxy.copyOrUpdate(realm, (Book) obj, update, cache));
        } else if (clazz.equals(CoinSummary.class)) {
            return clazz.cast(CoinSummaryRealmProxy.copyOrUpdate(realm, (CoinSummary) obj, update, cache));
        } else if (clazz.equals(NotificationSettings.class)) {
            return clazz.cast(NotificationSettingsRealmProxy.copyOrUpdate(realm, (NotificationSettings) obj, update, cache));
        } else if (clazz.equals(IABRecord.class)) {
            return clazz.cast(IABRecordRealmProxy.copyOrUpdate(realm, (IABRecord) obj, update, cache));
        } else if (clazz.equals(Card.class)) {
            return clazz.cast(CardRealmProxy.copyOrUpdate(realm, (Card) obj, update, cache));
        } else if (clazz.equals(CategoryOffline.class)) {
            return clazz.cast(CategoryOfflineRealmProxy.copyOrUpdate(realm, (CategoryOffline) obj, update, cache));
        } else if (clazz.equals(CoinOffline.class)) {
            return clazz.cast(CoinOfflineRealmProxy.copyOrUpdate(realm, (CoinOffline) obj, update, cache));
        } else if (clazz.equals(Preference.class)) {
            return clazz.cast(PreferenceRealmProxy.copyOrUpdate(realm, (Preference) obj, update, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts one object through its model's proxy and returns nothing. The caller's cache map,
     * which holds Long values per model object, is passed straight through. Callers inserting many
     * related objects can reuse one cache across calls.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // Resolves the routing class the same way as copyOrUpdate: the parent class for a
        // RealmObjectProxy, the object's own class otherwise. A null object fails at getClass
        // before any branch is tried.
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(Stats.class)) {
            StatsRealmProxy.insert(realm, (Stats) object, cache);
        } else if (clazz.equals(SyncDetails.class)) {
            SyncDetailsRealmProxy.insert(realm, (SyncDetails) object, cache);
        } else if (clazz.equals(SyncActivityDeck.class)) {
            SyncActivityDeckRealmProxy.insert(realm, (SyncActivityDeck) object, cache);
        } else if (clazz.equals(Deck.class)) {
            DeckRealmProxy.insert(realm, (Deck) object, cache);
        } else if (clazz.equals(CoinEvent.class)) {
            CoinEventRealmProxy.insert(realm, (CoinEvent) object, cache);
        } else if (clazz.equals(Answer.class)) {
            AnswerRealmProxy.insert(realm, (Answer) object, cache);
        } else if (clazz.equals(Question.class)) {
            QuestionRealmProxy.insert(realm, (Question) object, cache);
        } else if (clazz.equals(KeepPracticeHistory.class)) {
            KeepPracticeHistoryRealmProxy.insert(realm, (KeepPracticeHistory) object, cache);
        } else if (clazz.equals(Option.class)) {
            OptionRealmProxy.insert(realm, (Option) object, cache);
        } else if (clazz.equals(SyncActivityCard.class)) {
            SyncActivityCardRealmProxy.insert(realm, (SyncActivityCard) object, cache);
        } else if (clazz.equals(Book.class)) {
            BookRealmProxy.insert(realm, (Book) object, cache);
        } else if (clazz.equals(CoinSummary.class)) {
            CoinSummaryRealmProxy.insert(realm, (CoinSummary) object, cache);
        } else if (clazz.equals(NotificationSettings.class)) {
            NotificationSettingsRealmProxy.insert(realm, (NotificationSettings) object, cache);
        } else if (clazz.equals(IABRecord.class)) {
            IABRecordRealmProxy.insert(realm, (IABRecord) object, cache);
        } else if (clazz.equals(Card.class)) {
            CardRealmProxy.insert(realm, (Card) object, cache);
        } else if (clazz.equals(CategoryOffline.class)) {
            CategoryOfflineRealmProxy.insert(realm, (CategoryOffline) object, cache);
        } else if (clazz.equals(CoinOffline.class)) {
            CoinOfflineRealmProxy.insert(realm, (CoinOffline) object, cache);
        } else if (clazz.equals(Preference.class)) {
            PreferenceRealmProxy.insert(realm, (Preference) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection. Only the first element decides which proxy handles the call. The
     * first element goes through the proxy's single-object insert, and the rest are handed to that
     * same proxy's iterator-based insert. All of these share one cache made for this call.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // The iterator is created once and shared. The first element is consumed from it here, so
        // the proxy's iterator insert below starts at the second element and never sees the first
        // again.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // Stays null when the collection is empty. In that case no branch runs and the method
        // returns without touching the Realm.
        RealmModel object = null;
        // The cache is sized to the collection so that it can hold an entry per object without
        // resizing early. For a list of 10 objects, HashMap starts with capacity 10, which it
        // rounds up to 16. It lives only for this call, so nothing cached here carries over to
        // later inserts.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // Every element after the first is passed to the proxy chosen here from the first
            // element's class alone; this method does not check the class of later elements. For a
            // list of three Card objects, the first goes to CardRealmProxy.insert with the object,
            // and the other two go to CardRealmProxy.insert with the iterator.
            if (clazz.equals(Stats.class)) {
                StatsRealmProxy.insert(realm, (Stats) object, cache);
            } else if (clazz.equals(SyncDetails.class)) {
                SyncDetailsRealmProxy.insert(realm, (SyncDetails) object, cache);
            } else if (clazz.equals(SyncActivityDeck.class)) {
                SyncActivityDeckRealmProxy.insert(realm, (SyncActivityDeck) object, cache);
            } else if (clazz.equals(Deck.class)) {
                DeckRealmProxy.insert(realm, (Deck) object, cache);
            } else if (clazz.equals(CoinEvent.class)) {
                CoinEventRealmProxy.insert(realm, (CoinEvent) object, cache);
            } else if (clazz.equals(Answer.class)) {
                AnswerRealmProxy.insert(realm, (Answer) object, cache);
            } else if (clazz.equals(Question.class)) {
                QuestionRealmProxy.insert(realm, (Question) object, cache);
            } else if (clazz.equals(KeepPracticeHistory.class)) {
                KeepPracticeHistoryRealmProxy.insert(realm, (KeepPracticeHistory) object, cache);
            } else if (clazz.equals(Option.class)) {
                OptionRealmProxy.insert(realm, (Option) object, cache);
            } else if (clazz.equals(SyncActivityCard.class)) {
                SyncActivityCardRealmProxy.insert(realm, (SyncActivityCard) object, cache);
            } else if (clazz.equals(Book.class)) {
                BookRealmProxy.insert(realm, (Book) object, cache);
            } else if (clazz.equals(CoinSummary.class)) {
                CoinSummaryRealmProxy.insert(realm, (CoinSummary) object, cache);
            } else if (clazz.equals(NotificationSettings.class)) {
                NotificationSettingsRealmProxy.insert(realm, (NotificationSettings) object, cache);
            } else if (clazz.equals(IABRecord.class)) {
                IABRecordRealmProxy.insert(realm, (IABRecord) object, cache);
            } else if (clazz.equals(Card.class)) {
                CardRealmProxy.insert(realm, (Card) object, cache);
            } else if (clazz.equals(CategoryOffline.class)) {
                CategoryOfflineRealmProxy.insert(realm, (CategoryOffline) object, cache);
            } else if (clazz.equals(CoinOffline.class)) {
                CoinOfflineRealmProxy.insert(realm, (CoinOffline) object, cache);
            } else if (clazz.equals(Preference.class)) {
                PreferenceRealmProxy.insert(realm, (Preference) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Only reached once the first element has been inserted. A one-element collection
            // skips this block, so the iterator form is called only when at least one more element
            // remains.
            if (iterator.hasNext()) {
                // This second chain repeats the class test with the same clazz, so the remaining
                // elements always go to the same proxy that handled the first. The shared cache
                // carries whatever the first insert recorded into the bulk insert.
                if (clazz.equals(Stats.class)) {
                    StatsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(SyncDetails.class)) {
                    SyncDetailsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(SyncActivityDeck.class)) {
                    SyncActivityDeckRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Deck.class)) {
                    DeckRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(CoinEvent.class)) {
                    CoinEventRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Answer.class)) {
                    AnswerRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Question.class)) {
                    QuestionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(KeepPracticeHistory.class)) {
                    KeepPracticeHistoryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Option.class)) {
                    OptionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(SyncActivityCard.class)) {
                    SyncActivityCardRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Book.class)) {
                    BookRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(CoinSummary.class)) {
                    CoinSummaryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(NotificationSettings.class)) {
                    NotificationSettingsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(IABRecord.class)) {
                    IABRecordRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Card.class)) {
                    CardRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(CategoryOffline.class)) {
                    CategoryOfflineRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(CoinOffline.class)) {
                    CoinOfflineRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Preference.class)) {
                    PreferenceRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Single-object insert-or-update, routed the same way as insert. The only difference is that
     * the proxy's insertOrUpdate is called, so what happens to an existing entry is decided by the
     * proxy.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // The class is taken from the object, using the parent class for proxy instances. No
        // checkClass call guards this path; only the chain's final else rejects a class outside
        // the module.
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        if (clazz.equals(Stats.class)) {
            StatsRealmProxy.insertOrUpdate(realm, (Stats) object, cache);
        } else if (clazz.equals(SyncDetails.class)) {
            SyncDetailsRealmProxy.insertOrUpdate(realm, (SyncDetails) object, cache);
        } else if (clazz.equals(SyncActivityDeck.class)) {
            SyncActivityDeckRealmProxy.insertOrUpdate(realm, (SyncActivityDeck) object, cache);
        } else if (clazz.equals(Deck.class)) {
            DeckRealmProxy.insertOrUpdate(realm, (Deck) object, cache);
        } else if (clazz.equals(CoinEvent.class)) {
            CoinEventRealmProxy.insertOrUpdate(realm, (CoinEvent) object, cache);
        } else if (clazz.equals(Answer.class)) {
            AnswerRealmProxy.insertOrUpdate(realm, (Answer) object, cache);
        } else if (clazz.equals(Question.class)) {
            QuestionRealmProxy.insertOrUpdate(realm, (Question) object, cache);
        } else if (clazz.equals(KeepPracticeHistory.class)) {
            KeepPracticeHistoryRealmProxy.insertOrUpdate(realm, (KeepPracticeHistory) object, cache);
        } else if (clazz.equals(Option.class)) {
            OptionRealmProxy.insertOrUpdate(realm, (Option) object, cache);
        } else if (clazz.equals(SyncActivityCard.class)) {
            SyncActivityCardRealmProxy.insertOrUpdate(realm, (SyncActivityCard) object, cache);
        } else if (clazz.equals(Book.class)) {
            BookRealmProxy.insertOrUpdate(realm, (Book) object, cache);
        } else if (clazz.equals(CoinSummary.class)) {
            CoinSummaryRealmProxy.insertOrUpdate(realm, (CoinSummary) object, cache);
        } else if (clazz.equals(NotificationSettings.class)) {
            NotificationSettingsRealmProxy.insertOrUpdate(realm, (NotificationSettings) object, cache);
        } else if (clazz.equals(IABRecord.class)) {
            IABRecordRealmProxy.insertOrUpdate(realm, (IABRecord) object, cache);
        } else if (clazz.equals(Card.class)) {
            CardRealmProxy.insertOrUpdate(realm, (Card) object, cache);
        } else if (clazz.equals(CategoryOffline.class)) {
            CategoryOfflineRealmProxy.insertOrUpdate(realm, (CategoryOffline) object, cache);
        } else if (clazz.equals(CoinOffline.class)) {
            CoinOfflineRealmProxy.insertOrUpdate(realm, (CoinOffline) object, cache);
        } else if (clazz.equals(Preference.class)) {
            PreferenceRealmProxy.insertOrUpdate(realm, (Preference) object, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Collection form of insertOrUpdate. It has the same structure as the collection insert: the
     * first element picks the proxy and is handled alone, then the rest go to the proxy's iterator
     * version with one shared per-call cache.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // A fresh cache per call, sized to the collection. An empty collection allocates it but
        // never uses it, since the iterator has no first element.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because object is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // The first element's class chooses the proxy, exactly as in the collection insert.
            // Elements after it are not re-examined here, and all of them follow this same branch.
            if (clazz.equals(Stats.class)) {
                StatsRealmProxy.insertOrUpdate(realm, (Stats) object, cache);
            } else if (clazz.equals(SyncDetails.class)) {
                SyncDetailsRealmProxy.insertOrUpdate(realm, (SyncDetails) object, cache);
            } else if (clazz.equals(SyncActivityDeck.class)) {
                SyncActivityDeckRealmProxy.insertOrUpdate(realm, (SyncActivityDeck) object, cache);
            } else if (clazz.equals(Deck.class)) {
                DeckRealmProxy.insertOrUpdate(realm, (Deck) object, cache);
            } else if (clazz.equals(CoinEvent.class)) {
                CoinEventRealmProxy.insertOrUpdate(realm, (CoinEvent) object, cache);
            } else if (clazz.equals(Answer.class)) {
                AnswerRealmProxy.insertOrUpdate(realm, (Answer) object, cache);
            } else if (clazz.equals(Question.class)) {
                QuestionRealmProxy.insertOrUpdate(realm, (Question) object, cache);
            } else if (clazz.equals(KeepPracticeHistory.class)) {
                KeepPracticeHistoryRealmProxy.insertOrUpdate(realm, (KeepPracticeHistory) object, cache);
            } else if (clazz.equals(Option.class)) {
                OptionRealmProxy.insertOrUpdate(realm, (Option) object, cache);
            } else if (clazz.equals(SyncActivityCard.class)) {
                SyncActivityCardRealmProxy.insertOrUpdate(realm, (SyncActivityCard) object, cache);
            } else if (clazz.equals(Book.class)) {
                BookRealmProxy.insertOrUpdate(realm, (Book) object, cache);
            } else if (clazz.equals(CoinSummary.class)) {
                CoinSummaryRealmProxy.insertOrUpdate(realm, (CoinSummary) object, cache);
            } else if (clazz.equals(NotificationSettings.class)) {
                NotificationSettingsRealmProxy.insertOrUpdate(realm, (NotificationSettings) object, cache);
            } else if (clazz.equals(IABRecord.class)) {
                IABRecordRealmProxy.insertOrUpdate(realm, (IABRecord) object, cache);
            } else if (clazz.equals(Card.class)) {
                CardRealmProxy.insertOrUpdate(realm, (Card) object, cache);
            } else if (clazz.equals(CategoryOffline.class)) {
                CategoryOfflineRealmProxy.insertOrUpdate(realm, (CategoryOffline) object, cache);
            } else if (clazz.equals(CoinOffline.class)) {
                CoinOfflineRealmProxy.insertOrUpdate(realm, (CoinOffline) object, cache);
            } else if (clazz.equals(Preference.class)) {
                PreferenceRealmProxy.insertOrUpdate(realm, (Preference) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // Skipped when the collection held a single element. Otherwise the iterator has
            // already moved past the first element, so no element is processed twice.
            if (iterator.hasNext()) {
                if (clazz.equals(Stats.class)) {
                    StatsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(SyncDetails.class)) {
                    SyncDetailsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(SyncActivityDeck.class)) {
                    SyncActivityDeckRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Deck.class)) {
                    DeckRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(CoinEvent.class)) {
                    CoinEventRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Answer.class)) {
                    AnswerRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Question.class)) {
                    QuestionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(KeepPracticeHistory.class)) {
                    KeepPracticeHistoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Option.class)) {
                    OptionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(SyncActivityCard.class)) {
                    SyncActivityCardRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Book.class)) {
                    BookRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(CoinSummary.class)) {
                    CoinSummaryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(NotificationSettings.class)) {
                    NotificationSettingsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(IABRecord.class)) {
                    IABRecordRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Card.class)) {
                    CardRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(CategoryOffline.class)) {
                    CategoryOfflineRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(CoinOffline.class)) {
                    CoinOfflineRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Preference.class)) {
                    PreferenceRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates or updates one object from a JSONObject through the class's proxy, with the update
     * flag passed through. Any JSONException raised while the proxy reads the JSON propagates
     * unchanged to the caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update) throws JSONException {
        // The requested class is checked before the JSON is read, so an unsupported class fails
        // without the JSON being parsed.
        checkClass(clazz);

        if (clazz.equals(Stats.class)) {
            return clazz.cast(StatsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SyncDetails.class)) {
            return clazz.cast(SyncDetailsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SyncActivityDeck.class)) {
            return clazz.cast(SyncActivityDeckRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Deck.class)) {
            return clazz.cast(DeckRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(CoinEvent.class)) {
            return clazz.cast(CoinEventRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Answer.class)) {
            return clazz.cast(AnswerRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Question.class)) {
            return clazz.cast(QuestionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(KeepPracticeHistory.class)) {
            return clazz.cast(KeepPracticeHistoryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Option.class)) {
            return clazz.cast(OptionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SyncActivityCard.class)) {
            return clazz.cast(SyncActivityCardRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Book.class)) {
            return clazz.cast(BookRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(CoinSummary.class)) {
            return clazz.cast(CoinSummaryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(NotificationSettings.class)) {
            return clazz.cast(NotificationSettingsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(IABRecord.class)) {
            return clazz.cast(IABRecordRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Card.class)) {
            return clazz.cast(CardRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(CategoryOffline.class)) {
            return clazz.cast(CategoryOfflineRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(CoinOffline.class)) {
            return clazz.cast(CoinOfflineRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(Preference.class)) {
            return clazz.cast(PreferenceRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates one object from a streaming JsonReader through the class's proxy. Unlike the
     * JSONObject path it takes no update flag, so every call goes through the proxy's create path.
     * IOExceptions from the reader propagate unchanged.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        // The check runs before the reader is touched, so a rejected class leaves the reader's
        // position unchanged.
        checkClass(clazz);

        if (clazz.equals(Stats.class)) {
            return clazz.cast(StatsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SyncDetails.class)) {
            return clazz.cast(SyncDetailsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SyncActivityDeck.class)) {
            return clazz.cast(SyncActivityDeckRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Deck.class)) {
            return clazz.cast(DeckRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CoinEvent.class)) {
            return clazz.cast(CoinEventRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Answer.class)) {
            return clazz.cast(AnswerRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Question.class)) {
            return clazz.cast(QuestionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(KeepPracticeHistory.class)) {
            return clazz.cast(KeepPracticeHistoryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Option.class)) {
            return clazz.cast(OptionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SyncActivityCard.class)) {
            return clazz.cast(SyncActivityCardRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Book.class)) {
            return clazz.cast(BookRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CoinSummary.class)) {
            return clazz.cast(CoinSummaryRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(NotificationSettings.class)) {
            return clazz.cast(NotificationSettingsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(IABRecord.class)) {
            return clazz.cast(IABRecordRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Card.class)) {
            return clazz.cast(CardRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CategoryOffline.class)) {
            return clazz.cast(CategoryOfflineRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(CoinOffline.class)) {
            return clazz.cast(CoinOfflineRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(Preference.class)) {
            return clazz.cast(PreferenceRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a detached copy of a managed object, passing a starting depth of 0 and the caller's
     * maxDepth to the proxy. The cache, keyed by model object, is shared so the proxy can track
     * objects already copied during the walk. How maxDepth cuts off linked objects is up to the
     * proxy.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The class is always taken from the parent class, with no instanceof test. The object
        // passed in is therefore expected to be a proxy instance: for a proxy whose parent is Deck
        // this resolves to Deck. An object whose parent is not one of the eighteen model classes
        // reaches the final else and throws.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(Stats.class)) {
            // The current depth always starts at 0 for the top-level object. Each proxy receives
            // maxDepth unchanged and compares later depths against it.
            return clazz.cast(StatsRealmProxy.createDetachedCopy((Stats) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(SyncDetails.class)) {
            return clazz.cast(SyncDetailsRealmProxy.createDetachedCopy((SyncDetails) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(SyncActivityDeck.class)) {
            return clazz.cast(SyncActivityDeckRealmProxy.createDetachedCopy((SyncActivityDeck) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Deck.class)) {
            return clazz.cast(DeckRealmProxy.createDetachedCopy((Deck) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CoinEvent.class)) {
            return clazz.cast(CoinEventRealmProxy.createDetachedCopy((CoinEvent) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Answer.class)) {
            return clazz.cast(AnswerRealmProxy.createDetachedCopy((Answer) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Question.class)) {
            return clazz.cast(QuestionRealmProxy.createDetachedCopy((Question) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(KeepPracticeHistory.class)) {
            return clazz.cast(KeepPracticeHistoryRealmProxy.createDetachedCopy((KeepPracticeHistory) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Option.class)) {
            return clazz.cast(OptionRealmProxy.createDetachedCopy((Option) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(SyncActivityCard.class)) {
            return clazz.cast(SyncActivityCardRealmProxy.createDetachedCopy((SyncActivityCard) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Book.class)) {
            return clazz.cast(BookRealmProxy.createDetachedCopy((Book) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CoinSummary.class)) {
            return clazz.cast(CoinSummaryRealmProxy.createDetachedCopy((CoinSummary) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(NotificationSettings.class)) {
            return clazz.cast(NotificationSettingsRealmProxy.createDetachedCopy((NotificationSettings) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(IABRecord.class)) {
            return clazz.cast(IABRecordRealmProxy.createDetachedCopy((IABRecord) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Card.class)) {
            return clazz.cast(CardRealmProxy.createDetachedCopy((Card) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CategoryOffline.class)) {
            return clazz.cast(CategoryOfflineRealmProxy.createDetachedCopy((CategoryOffline) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(CoinOffline.class)) {
            return clazz.cast(CoinOfflineRealmProxy.createDetachedCopy((CoinOffline) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(Preference.class)) {
            return clazz.cast(PreferenceRealmProxy.createDetachedCopy((Preference) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Tells the base mediator whether its transformer step applies to this module. The answer is
     * fixed for this class and does not depend on any state.
     */
    @Override
    public boolean transformerApplied() {
        // A constant true. No field or argument can change it, and every call gives the same
        // result.
        return true;
    }
}
