/*
 * Builds the daily wall of content cards and keeps track of which cards were already shown. Card
 * types and cards are parsed from a JSON document, read either from the bundled cards.json asset
 * or from a web POST response. They are grouped by concrete card class, and card sets built in
 * code (products, encouragements, challenges, mood headers) are merged in. getCardsForToday adds
 * cards that became due for each half day since the last saved half-day index, in front of the
 * cards saved from earlier calls. It then prunes routine headers, encouragements, appointment
 * reminders, challenges and expired cards, and saves the result to shared preferences. A single
 * shared instance is reached through getInstance; data must be loaded by init, or lazily by
 * getCardsForToday, before the other getters are used.
 */
package com.elvilor.effaclar.gson;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.elvilor.effaclar.gson.products.Product;
import com.elvilor.effaclar.gson.products.ProductCardsSingleton;
import com.elvilor.effaclar.model.profile.Gender;
import com.elvilor.effaclar.model.profile.MedicineFrequency;
import com.elvilor.effaclar.model.profile.Profile;
import com.elvilor.effaclar.model.score.Scorer;
import com.elvilor.effaclar.utils.DateUtils;
import com.elvilor.effaclar.utils.NotificationManager;
import com.elvilor.effaclar.utils.ScorerHelper;
import com.elvilor.effaclar.utils.SharedPreferencesUtils;
import com.elvilor.effaclar.wall.item.ViewType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the card catalogue and the wall state. setInstance can swap in another instance for every
 * later getInstance caller.
 */
public class CardsSingleton implements Serializable {
    /**
     * Created lazily by getInstance or replaced by setInstance.
     */
    private static CardsSingleton cardsSingleton;
    /**
     * Card types in load order, with the product type moved to index 0 after loading;
     * getCardsForHalfDayIndex walks this order, so it decides the order of new cards on a half
     * day.
     */
    private List<CardType> cardTypes;
    /**
     * Lists are read by position elsewhere: Routine index 0 is the male routine and 1 the female
     * one, and EncouragementType2 index 0 is used for a rising score and 1 for a falling score.
     */
    private Map<Class<? extends Card>, List<Card>> cards;
    /**
     * Wall being assembled by the current getCardsForToday call; getCardsForHalfDayIndex checks it
     * so a card already picked in the same pass is not added twice.
     */
    private ArrayList<Card> todaysCards;
    /**
     * Cards from the previous wall, plus the half-day index it covered and the pending expiries;
     * null until restored from preferences or built on the first wall.
     */
    private HistoricCards historicCards;
    /**
     * JSON of the routine header entry; getRoutineHeaders fills a fresh header from it every time
     * one is needed.
     */
    private String routineHeaderJsonStr;
    /**
     * Only this many routine headers still in the NOT_SET state are kept; with 1, only the first
     * open header survives the pruning in getCardsForToday.
     */
    private int maxRoutineHeaders = 1;

    /**
     * Starts with an empty map, so getCardsForToday sees isEmpty and loads the asset on first use.
     */
    private CardsSingleton() {
        cards = new LinkedHashMap<>();
    }

    /**
     * Checks only the map reference, so it returns true even when the map holds no cards yet.
     */
    public boolean cardsExist() {
        return cards != null;
    }

    /**
     * LOCAL reads the cards.json asset synchronously; WEB sends a POST request and loads the data
     * when the response arrives.
     */
    public enum JsonLocation {
        WEB, LOCAL
    }

    /**
     * Unknown ids yield null and a warning log; every caller here skips entries whose class is
     * null.
     */
    public static Class<? extends Card> getCardClassForId(int id) {
        ViewType viewType = ViewType.getViewTypeFromId(id);

        Class<? extends Card> c = null;
        if (viewType == null) {
            Log.w(CardsSingleton.class.getName(), "No card exists for id: " + id);
        } else {
            c = viewType.getCardClass();
        }

        return c;
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized CardsSingleton getInstance() {
        if (cardsSingleton == null) {
            cardsSingleton = new CardsSingleton();
        }

        return cardsSingleton;
    }

    /**
     * Not synchronized; every later getInstance call returns the given object.
     */
    public static void setInstance(CardsSingleton singleton) {
        cardsSingleton = singleton;
    }

    /**
     * Linear search returning the first type with a matching id, or null. cardTypes is null until
     * data is loaded, so calling this earlier throws a NullPointerException.
     */
    public CardType getCardType(int cardId) {
        CardType cardType = null;
        for (CardType ct : cardTypes) {
            if (cardId == ct.getCardId()) {
                cardType = ct;
                break;
            }
        }
        return cardType;
    }

    /**
     * Expects an object with "card_types" and "cards" arrays. The cards arrive in the map in this
     * order: product cards, JSON cards with the encouragement cards appended, then challenges and
     * mood headers. Card type order is JSON types, encouragement types, challenge type, mood
     * header type, with the product type finally moved to the front.
     */
    private void loadDataFromJsonStr(Context context, String jsonStr) {
        JsonElement jelement = new JsonParser().parse(jsonStr);
        JsonObject jobject = jelement.getAsJsonObject();

        JsonArray cardTypesJsonArr = jobject.getAsJsonArray("card_types");
        Type type = new TypeToken<List<CardType>>() {
        }.getType();
        // The encouragement types are not in the JSON, so they are appended here from code.
        cardTypes = new Gson().fromJson(cardTypesJsonArr, type);
        cardTypes.add(EncouragementType1.getEncouragementType1CardType());
        cardTypes.add(EncouragementType2.getEncouragementType2CardType());

        JsonArray cardsJsonArr = jobject.getAsJsonArray("cards");

        // Product cards get ids from their position (0, 1, 2 …). If reading the products throws an
        // IOException, the error is printed and the product list stays empty instead of aborting
        // the load.
        cards.put(ProductCard.class, new ArrayList<Card>());
        try {
            int i = 0;
            for (Product product : ProductCardsSingleton.getInstance()
                    .getCards(context)) {
                cards.get(ProductCard.class)
                        .add(new ProductCard(i, product));
                i++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The encouragement entries are appended to the JSON card array so they go through the
        // same per-entry dispatch as the cards from the document.
        cardsJsonArr.addAll(new JsonParser()
                .parse(EncouragementType1.rawEncouragements)
                .getAsJsonArray());

        cardsJsonArr.addAll(new JsonParser()
                .parse(EncouragementType2.rawEncouragements)
                .getAsJsonArray());

        for (JsonElement je : cardsJsonArr) {
            // The card_type field of each entry selects the class to deserialize into; entries
            // with an unknown type are skipped.
            Class<? extends Card> cardClass = getCardClassForId(je.getAsJsonObject()
                    .get("card_type")
                    .getAsInt());

            if (cardClass != null) {

                Card card = new Gson().fromJson(je, cardClass);
                switch (ViewType.getViewTypeFromId(card.getCardType())) {
                    case HOW_YOU_FEELING_NOT_USED:
                        break;
                    case ROUTINE_HEADER:
                        // The routine header is not stored in the map; only its JSON is kept as a
                        // template for getRoutineHeaders.
                        routineHeaderJsonStr = je.getAsJsonObject()
                                .toString();
                        break;
                    default:
                        // Gson fills a Routine's simple fields, but the stages are read again with
                        // an explicit List<Routine.Stage> type and set on the routine.
                        if (card instanceof Routine) {
                            Routine routine = (Routine) card;
                            JsonArray stagesJsonArr = je.getAsJsonObject()
                                    .getAsJsonArray("stages");

                            Type stageType = new TypeToken<List<Routine.Stage>>() {
                            }.getType();
                            List<Routine.Stage> stages = new Gson().fromJson(stagesJsonArr, stageType);
                            routine.setStages(stages);
                        } else if (card instanceof GoldenRules) {
                            JsonArray rulesJsonArr = je.getAsJsonObject()
                                    .getAsJsonArray("rules");

                            // One golden-rules entry expands into one card per element of its
                            // "rules" array.
                            List<Card> goldenRules = new ArrayList<>();

                            // Each rule becomes its own card sharing the common card fields
                            for (int i = 0; i < rulesJsonArr.size(); i++) {
                                GoldenRules rule = new GoldenRules();
                                GsonBuilder builder = new GsonBuilder();
                                // populate copies the entry's shared fields into the new rule;
                                // message and expanded_text are then overwritten per rule.
                                populate(builder, je.getAsJsonObject(), GoldenRules.class, rule);
                                rule.setMessage(rulesJsonArr.get(i)
                                        .getAsJsonObject()
                                        .get("message")
                                        .getAsString());
                                rule.setExpandedText(rulesJsonArr.get(i)
                                        .getAsJsonObject()
                                        .get("expanded_text")
                                        .getAsString());
                                rule.populateId();
                                goldenRules.add(rule);
                            }
                            GoldenRules.nextId = 0;
                            // put replaces any list stored before, so if the JSON held several
                            // golden-rules entries, only the rules of the last one would remain.
                            cards.put(cardClass, goldenRules);
                        }

                        // The golden-rules container card itself is not stored. Every other card
                        // is appended to the list for its class, and the list is created on the
                        // first card of that class.
                        if (!(card instanceof GoldenRules)) {
                            if (cards.containsKey(cardClass)) {
                                cards.get(cardClass)
                                        .add(card);
                            } else {
                                cards.put(cardClass, new ArrayList<Card>());
                                cards.get(cardClass)
                                        .add(card);
                            }
                        }
                        break;
                }
            }
        }

        // Challenges and mood headers come from code and are added after the JSON cards.
        cardTypes.add(Challenge.getChallengeCardType());
        cards.put(Challenge.class, Challenge.getChallenges());
        cardTypes.add(MoodHeader.getMoodHeaderCardType());
        cards.put(MoodHeader.class, MoodHeader.getMoodHeaders());

        int i = 0;

        // Move the product card type to the front
        for (CardType cardType : cardTypes) {
            // Example: with the product type at index 3, remove(3) returns it and add(0, …) puts
            // it first, shifting indices 0 to 2 up by one. The loop breaks right away because the
            // list was changed during the for-each.
            if (cardType.getCardId() == ViewType.PRODUCT.getId()) {
                cardTypes.add(0, cardTypes.remove(i));
                break;
            }
            i++;
        }

        cards.put(MoodHeader.class, MoodHeader.getMoodHeaders());
    }

    /**
     * Line breaks are dropped while concatenating. That leaves valid JSON unchanged, since they
     * can only appear as whitespace between tokens. The reader is closed in finally even when a
     * read fails.
     */
    private String getJsonStr(Context context) throws IOException {
        BufferedReader reader;
        reader = new BufferedReader(new InputStreamReader(context.getAssets()
                .open("cards.json"), "UTF-8"));
        String jsonTxt = "";

        try {
            String mLine = reader.readLine();
            while (mLine != null) {
                jsonTxt += mLine;
                mLine = reader.readLine();
            }
        } finally {
            reader.close();
        }
        return jsonTxt;
    }

    /**
     * Resets the map and history, loads the cards, then restores the saved history. For WEB the
     * load is asynchronous: the history below is restored before the response arrives, and
     * isInitialised is called only from the success listener, never on a request error.
     */
    public void init(final Context context, final IsInitialised isInitialised, JsonLocation location) throws IOException {
        cards = new LinkedHashMap<>();
        historicCards = null;

        switch (location) {
            case WEB:
                RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
                String url = "https://run.blockspring.com/api_v2/blocks/YOUR_BLOCK_ID?api_key=YOUR_API_KEY";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                JsonElement jelement = new JsonParser().parse(response);
                                // The response wraps the card document in "main_object"; it is
                                // turned back into a string so loadDataFromJsonStr can be reused.
                                JsonObject jobject = jelement.getAsJsonObject()
                                        .getAsJsonObject("main_object");

                                loadDataFromJsonStr(context, jobject.toString());
                                isInitialised.isInitialised();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });
                // Volley policy of a 5000 ms timeout, no retries and a backoff multiplier of 1, so
                // a slow or failed request fails once and only the error listener runs.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
                queue.add(stringRequest);
                break;
            case LOCAL:
                // An asset read failure is passed on to the caller of init.
                try {
                    loadDataFromJsonStr(context, getJsonStr(context));
                } catch (IOException e) {
                    throw e;
                }
                break;
            default:
                break;
        }

        // The saved history is JSON with day_no, profile_was_created, cards and cards_to_expire.
        String historicCardsStr = SharedPreferencesUtils.getHistoricCards(context);

        if (historicCardsStr != null) {
            JsonElement jelement = new JsonParser().parse(historicCardsStr);
            historicCards = new HistoricCards(new ArrayList<Card>(), jelement.getAsJsonObject()
                    .get("day_no")
                    .getAsInt());
            historicCards.setProfileWasCreated(jelement.getAsJsonObject()
                    .get("profile_was_created")
                    .getAsBoolean());
            JsonArray cardsJsonArr = jelement.getAsJsonObject()
                    .getAsJsonArray("cards");

            // An empty saved card list is treated as no history, so getCardsForToday takes its
            // first-wall branch.
            if (cardsJsonArr.size() == 0) {
                historicCards = null;
            } else {
                for (JsonElement je : cardsJsonArr) {
                    Class<? extends Card> cardClass = getCardClassForId(je.getAsJsonObject()
                            .get("card_type")
                            .getAsInt());
                    if (cardClass != null) {

                        Card card = new Gson().fromJson(je, cardClass);
                        // A saved routine header gets its completion state again from the user
                        // history for its half day instead of keeping the saved one.
                        if (card instanceof RoutineHeader) {
                            RoutineHeader rHeader = (RoutineHeader) card;
                            rHeader.setIsCompleted(UserHistorySingleton.getInstance()
                                    .getHalfDays()
                                    .get(rHeader.getHalfDayNo())
                                    .hasRoutineBeenCompleted());
                        }
                        historicCards.getCards()
                                .add(card);
                    }
                }
            }

            JsonArray cardsToExpire = jelement.getAsJsonObject()
                    .getAsJsonArray("cards_to_expire");

            // When the history was dropped as empty, its saved expiries are dropped with it.
            if (historicCards != null) {
                // cards_to_expire is read as a list of int triples matching the entries added in
                // getCardsForHalfDayIndex.
                historicCards.setExpirableCards(new Gson().fromJson(cardsToExpire, new TypeToken<List<int[]>>() {
                }.getType()));
            }
        }
        // For WEB the response listener calls it once the cards are loaded.
        if (location != JsonLocation.WEB) {
            isInitialised.isInitialised();
        }
    }

    /**
     * Called once the card data is ready.
     */
    public interface IsInitialised {
        public void isInitialised();
    }

    /**
     * These getters return the stored list itself through an unchecked cast, so changes made by a
     * caller show up in the catalogue. They return null when no card of that class was loaded.
     */
    public List<Article> getArticleCards() {
        return (List<Article>) (List<?>) cards.get(Article.class);
    }

    public List<ExpertAdvice> getExpertAdviceCards() {
        return (List<ExpertAdvice>) (List<?>) cards.get(ExpertAdvice.class);
    }

    public List<TrueOrFalse> getQuestionCards() {
        return (List<TrueOrFalse>) (List<?>) cards.get(TrueOrFalse.class);
    }

    public List<Figures> getFiguresCards() {
        return (List<Figures>) (List<?>) cards.get(Figures.class);
    }

    public List<AcneUnderstanding> getAcneUnderstandingCards() {
        return (List<AcneUnderstanding>) (List<?>) cards.get(AcneUnderstanding.class);
    }

    public List<Advice> getAdviceCards() {
        return (List<Advice>) (List<?>) cards.get(Advice.class);
    }

    public List<VideosExpert> getVideoExpertCards() {
        return (List<VideosExpert>) (List<?>) cards.get(VideosExpert.class);
    }

    public List<VideosUsage> getVideoUsageCards() {
        return (List<VideosUsage>) (List<?>) cards.get(VideosUsage.class);
    }

    public List<GoldenRules> getGoldenRulesCards() {
        return (List<GoldenRules>) (List<?>) cards.get(GoldenRules.class);
    }

    /**
     * Relies on the JSON order of routine cards: index 0 for MALE, 1 for FEMALE. Any other gender
     * yields null.
     */
    public Routine getRoutineCard(Gender gender) {
        if (gender == Gender.MALE) {
            return (Routine) cards.get(Routine.class).get(0);
        } else if (gender == Gender.FEMALE) {
            return (Routine) cards.get(Routine.class).get(1);
        } else {
            return null;
        }
    }

    /**
     * Returns the first CompleteYourProfileHeader card; there must be at least one.
     */
    public CompleteYourProfileHeader getCompleteYourProfileCard() {
        return (CompleteYourProfileHeader) cards.get(CompleteYourProfileHeader.class)
                .get(0);
    }

    /**
     * Uses the last score percentage. Below 70 it takes the card at historicCards' next under-70
     * index; from 70 to below 100 the card at the next over-70 index; at 100 or more the last
     * card. Example: 85 goes to getNextOver70CardInd. Returns null when there are no percentages.
     * The catalogue card itself is changed by the setters.
     */
    private Card getEncouragementCardType1ForCurrentScore(int halfDayNo, Profile profile) {
        EncouragementType1 type = null;
        Scorer scorer = ScorerHelper.getScorerFor(profile, UserHistorySingleton.getInstance()
                .getHalfDays());
        List<Double> percentages = scorer.getAllPercentages();
        if (!percentages.isEmpty()) {
            double currScore = percentages.get(percentages.size() - 1);
            if (currScore < 70) {
                type = (EncouragementType1) cards.get(EncouragementType1.class)
                        .get(historicCards.getNextUnder70CardInd());
                type.setHalfDayNo(halfDayNo);
            } else if (currScore < 100) {
                type = (EncouragementType1) cards.get(EncouragementType1.class)
                        .get(historicCards.getNextOver70CardInd());
                type.setHalfDayNo(halfDayNo);
            } else {
                type = (EncouragementType1) cards.get(EncouragementType1.class)
                        .get(cards.get(EncouragementType1.class)
                                .size() - 1);
                type.setHalfDayNo(halfDayNo);
            }
            type.setLatestScore(currScore);
        }

        return type;
    }

    /**
     * Adds an EncouragementType2 card when the score moves by at least 10 points since the one in
     * history. With no previous card, a score of 12 adds card 0. With a previous card at 50, a
     * score of 38 removes it from history and adds card 1 holding 38. A score of 55 adds nothing.
     */
    private void getEncouragementCardType2ForCurrentScore(int halfDayNo, Profile profile, List<Card> cardsForDayIndex) {
        Scorer scorer = ScorerHelper.getScorerFor(profile, UserHistorySingleton.getInstance()
                .getHalfDays());
        List<Double> percentages = scorer.getAllPercentages();
        if (!percentages.isEmpty()) {
            double currScore = percentages.get(percentages.size() - 1);

            int cardIndex = -1;

            // Only the first EncouragementType2 in the history is compared against.
            if (historicCards != null && historicCards.getCards() != null) {
                for (int i = 0; i < historicCards.getCards()
                        .size(); i++) {
                    if (historicCards.getCards()
                            .get(i) instanceof EncouragementType2) {
                        cardIndex = i;
                        break;
                    }
                }
            }

            if (cardIndex < 0) {
                if (currScore >= 10) {
                    EncouragementType2 card = (EncouragementType2) cards.get(EncouragementType2.class)
                            .get(0);
                    card.setHalfDayNo(halfDayNo);
                    card.setLatestScore(currScore);
                    cardsForDayIndex.add(card);
                }
            } else {
                EncouragementType2 card = (EncouragementType2) historicCards.getCards()
                        .get(cardIndex);

                if (currScore >= card.getLatestScore() + 10) {
                    historicCards.getCards()
                            .remove(cardIndex);
                    card = (EncouragementType2) cards.get(EncouragementType2.class)
                            .get(0);
                    card.setHalfDayNo(halfDayNo);
                    card.setLatestScore(currScore);
                    cardsForDayIndex.add(card);
                } else if (currScore <= card.getLatestScore() - 10) {
                    historicCards.getCards()
                            .remove(cardIndex);
                    card = (EncouragementType2) cards.get(EncouragementType2.class)
                            .get(1);
                    card.setHalfDayNo(halfDayNo);
                    card.setLatestScore(currScore);
                    cardsForDayIndex.add(card);
                }
            }
        }
    }

    /**
     * Only even half-day indices get new content; odd ones return an empty list. Types are active
     * when their activation offsets contain the day index of this half day. Challenges, mood
     * headers, EncouragementType1 and unknown ids are skipped. historicCards must be non-null,
     * since both its card list and its expiry list are read.
     */
    private List<Card> getCardsForHalfDayIndex(int halfDayIndex, Profile profile) {
        int dayNoIndex = UserHistorySingleton.getDayIndexForHalfDay(halfDayIndex);
        List<Card> cardsForDayIndex = new ArrayList<>();
        if (halfDayIndex % 2 == 0) {

            for (CardType cardType : cardTypes) {
                if (Challenge.class != getCardClassForId(cardType.getCardId())) {
                    if (MoodHeader.class != getCardClassForId(cardType.getCardId())) {
                        if (EncouragementType1.class != getCardClassForId(cardType.getCardId())) {
                            Class cardClass = getCardClassForId(cardType.getCardId());
                            if (cardClass != null) {
                                if (cardType.getActivationDaysOffset()
                                        .contains(dayNoIndex)) {
                                    List<Card> filteredCards = cards.get(cardClass);

                                    // Add the first card of this type not shown yet
                                    for (Card card : filteredCards) {
                                        // A card qualifies only if it is neither in the previous
                                        // wall nor already picked into today's wall; the check
                                        // uses Card equality.
                                        if ((historicCards.getCards() == null || !historicCards.getCards()
                                                .contains(card)) && !todaysCards.contains(card)) {
                                            card.setDateAdded(DateUtils.getToday());
                                            cardsForDayIndex.add(card);
                                            if (cardType.getExpiryOffset() > 0) {
                                                // Example: on half day 4 with an expiry offset of 6,
                                                // the entry is {10, card type id, card id}, which
                                                // names the card wherever it sits on the wall.
                                                historicCards.getExpirableCards()
                                                        .add(new int[]{halfDayIndex + cardType.getExpiryOffset(), cardType.getCardId(), card.getId()});
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }


        return cardsForDayIndex;
    }

    /**
     * The InstanceCreator hands Gson the given object, so fromJson fills into instead of a new
     * object, and the return value can be ignored. Gson assigns only fields present in the JSON,
     * so values the constructor set for absent fields stay. The builder passed in keeps the
     * registered adapter.
     */
    public static <T> void populate(GsonBuilder builder, JsonObject json, Class<T> type, final T into) {
        builder.registerTypeAdapter(type, new InstanceCreator<T>() {
                    @Override
                    public T createInstance(Type type) {
                        return into; // Always return the same instance
                    }
                })
                .create()
                .fromJson(json, type);
    }

    /**
     * MORNING_AND_EVENING gives a header for every half day and MORNING only for even ones.
     * EVENING gives one only for odd half days whose routine state is still NOT_SET. Other
     * frequencies give an empty list. routineHeaderJsonStr must be loaded, and the user history
     * must have an entry at halfDayIndex.
     */
    private List<Card> getRoutineHeaders(Profile profile, int halfDayIndex) {
        List<Card> cards = new ArrayList<>();
        if (profile.getOverallFrequency() == MedicineFrequency.MORNING_AND_EVENING) {
            RoutineHeader header = new RoutineHeader(halfDayIndex);
            GsonBuilder builder = new GsonBuilder();

            populate(builder, new JsonParser().parse(routineHeaderJsonStr)
                    .getAsJsonObject(), RoutineHeader.class, header);

            header.setIsCompleted(UserHistorySingleton.getInstance()
                    .getHalfDays()
                    .get(halfDayIndex)
                    .hasRoutineBeenCompleted());
            cards.add(header);
        } else if (profile.getOverallFrequency() == MedicineFrequency.MORNING && halfDayIndex % 2 == 0) {
            RoutineHeader header = new RoutineHeader(halfDayIndex);
            GsonBuilder builder = new GsonBuilder();

            populate(builder, new JsonParser().parse(routineHeaderJsonStr)
                    .getAsJsonObject(), RoutineHeader.class, header);

            header.setIsCompleted(UserHistorySingleton.getInstance()
                    .getHalfDays()
                    .get(halfDayIndex)
                    .hasRoutineBeenCompleted());
            cards.add(header);
        } else if (profile.getOverallFrequency() == MedicineFrequency.EVENING && halfDayIndex % 2 == 1 &&
                UserHistorySingleton.getInstance()
                        .getHalfDays()
                        .get(halfDayIndex)
                        .hasRoutineBeenCompleted() == HalfDay.RoutineState.NOT_SET) {
            RoutineHeader header = new RoutineHeader(halfDayIndex);
            GsonBuilder builder = new GsonBuilder();

            populate(builder, new JsonParser().parse(routineHeaderJsonStr)
                    .getAsJsonObject(), RoutineHeader.class, header);

            header.setIsCompleted(UserHistorySingleton.getInstance()
                    .getHalfDays()
                    .get(halfDayIndex)
                    .hasRoutineBeenCompleted());
            cards.add(header);
        }

        return cards;
    }

    /**
     * Fixed sample wall: it needs at least three expert advice cards and reuses the same card
     * objects many times.
     */
    public List<Card> getTestWall() {
        List<Card> cards = new ArrayList<>();

        cards.add(getExpertAdviceCards().get(0));
        cards.add(new RoutineHeader(0));
        cards.add(getExpertAdviceCards().get(1));
        cards.add(new RoutineHeader(1));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(new RoutineHeader(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(new RoutineHeader(3));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(new RoutineHeader(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(new RoutineHeader(1));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(new RoutineHeader(0));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));
        cards.add(getExpertAdviceCards().get(2));

        return cards;
    }

    /**
     * synchronized because it rebuilds the shared todaysCards and historicCards. It returns the
     * new wall and also saves it as the history for the next call.
     */
    public synchronized List<Card> getCardsForToday(Context context, Profile profile) {
        // Loads from the asset when init has not filled the map; a read failure is only printed,
        // and the steps below then work on missing data.
        if (cards.isEmpty()) {
            try {
                loadDataFromJsonStr(context, getJsonStr(context));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        todaysCards = new ArrayList<>();
        int historicHalfDayIndex;
        if (historicCards != null) {
            // Right after a profile is created, the routine header for the profile's start half
            // day and the matching routine card are added once; profile_was_created stops this on
            // later calls.
            if (profile != null && !historicCards.profileWasCreated()) {
                todaysCards.addAll(getRoutineHeaders(profile, profile.getHalfDayOffset()));
                todaysCards.add(getRoutineCard(profile.getGender()));
            }

            // Add-appointment and add-contact reminder cards are taken out of the history on each
            // call, so they don't carry over.
            clearAppointmentCards();
            clearContactCards();

            // Covers every half day after the last saved one up to the current one. Example: saved
            // 5 and current 8 produce half days 6, 7 and 8.
            for (int halfDayIndex = historicCards.getHalfDayNo() + 1; halfDayIndex <= UserHistorySingleton.getHalfDayIndex(SharedPreferencesUtils.getInitialDate(context), DateUtils.getTimeOfDay()); halfDayIndex++) {
                if (profile != null && halfDayIndex >= profile.getHalfDayOffset()) {
                    todaysCards.addAll(getRoutineHeaders(profile, halfDayIndex));
                }
                todaysCards.addAll(getCardsForHalfDayIndex(halfDayIndex, profile));
            }

            // New cards were collected oldest first; reversing puts the newest on top, and the
            // previous cards are then appended below them.
            Collections.reverse(todaysCards);

            if (profile != null) {
                if (profile.getOverallFrequency() == MedicineFrequency.NOTHING) {
                    // With the NOTHING frequency, routine headers are removed from the previous
                    // cards before those are appended.
                    clearRoutineCards();
                }
            }

            todaysCards.addAll(historicCards.getCards());

            historicHalfDayIndex = UserHistorySingleton.getHalfDayIndex(SharedPreferencesUtils.getInitialDate(context), DateUtils.getTimeOfDay());
            int routineHeaderCount = 0;
            int encouragementHeaderCount = 0;
            int appointmentReminderCount = 0;

            // Removing at i and then decrementing i keeps the next element from being skipped.
            // Example: headers in states NOT_SET, completed, NOT_SET give the first one kept
            // (count 1), the second removed with the count back to 1, and the third removed
            // because the count of 2 exceeds 1. encouragementHeaderCount starts at 0 and only
            // grows, so every EncouragementType1 card is removed.
            for (int i = 0; i < todaysCards.size(); i++) {
                if (todaysCards.get(i) instanceof RoutineHeader) {
                    RoutineHeader routineHeader = (RoutineHeader) todaysCards.get(i);
                    routineHeaderCount++;

                    if (routineHeader.getRoutineState() != HalfDay.RoutineState.NOT_SET) {
                        todaysCards.remove(i);
                        i--;
                        routineHeaderCount--;
                    } else if (routineHeaderCount > maxRoutineHeaders) {
                        todaysCards.remove(i);
                        i--;
                    }
                } else if (todaysCards.get(i) instanceof EncouragementType1) {
                    if (encouragementHeaderCount >= 0) {
                        todaysCards.remove(i);
                        i--;
                    }
                    encouragementHeaderCount++;
                } else if (todaysCards.get(i)
                        .getClass()
                        .equals(AppointmentReminder.class)) {
                    todaysCards.remove(i);
                    i--;
                    appointmentReminderCount++;
                } else if (todaysCards.get(i)
                        .getClass()
                        .equals(Challenge.class)) {
                    todaysCards.remove(i);
                    i--;
                }
            }
        } else {
            // First wall: profile must be non-null here, because getRoutineHeaders and getGender
            // are called on it.
            historicCards = new HistoricCards();
            historicHalfDayIndex = 0;
            todaysCards.addAll(getRoutineHeaders(profile, 0));

            if (profile.getGender() == Gender.MALE) {
                Card card = cards.get(Routine.class)
                        .get(0);
                card.setDateAdded(new Date());
                todaysCards.add(card);
            } else if (profile.getGender() == Gender.FEMALE) {
                Card card = cards.get(Routine.class)
                        .get(1);
                card.setDateAdded(new Date());
                todaysCards.add(card);
            }

            todaysCards.addAll(getCardsForHalfDayIndex(0, profile));
        }

        // The pending expiries carry over to the new history, which is built from today's wall and
        // the current half-day index. The next call therefore starts from the half day after this
        // one.
        List<int[]> expirableCards = historicCards.getExpirableCards();
        historicCards = new HistoricCards(todaysCards, historicHalfDayIndex);
        historicCards.setExpirableCards(expirableCards);

        List<Integer> expirableCardsIndex = new ArrayList<>();

        int count = 0;

        // Each entry holds the half day index it expires at, the card type id and the card id
        for (int[] expirable : historicCards.getExpirableCards()) {
            // Each entry is {half day index it expires at, card type id, card id}. It is due once
            // the current half day index reaches the first value.
            int halfDayIndex = expirable[0];
            // An entry is due once the current half-day index reaches its first value. The first
            // card matching both class and id is removed. The entry itself is dropped even when no
            // card matched.
            if (historicHalfDayIndex >= halfDayIndex) {
                for (int i = 0; i < historicCards.getCards().size(); i++) {
                    Card card = historicCards.getCards().get(i);
                    if (card.getClass() == getCardClassForId(expirable[1]) && card.getId() == expirable[2]) {
                        historicCards.getCards()
                                .remove(i);
                        break;
                    }
                }
                expirableCardsIndex.add(count);
            }
            count++;
        }
        // Removed from the last index down, so each removal leaves the indices still to remove in
        // place.
        Collections.reverse(expirableCardsIndex);
        // Integers from the list unbox to int, so remove(int) deletes by position, not by value.
        for (int index : expirableCardsIndex) {
            historicCards.getExpirableCards()
                    .remove(index);
        }

        // Marks the profile as handled so the next call doesn't add the initial routine cards
        // again, and stores the profile.
        if (profile != null) {
            historicCards.setProfileWasCreated(true);
            SharedPreferencesUtils.saveProfile(context, profile);
        }

        // Persists the wall so the next call and init can restore it.
        saveHistoricCards(context);

        return todaysCards;
    }

    public void saveHistoricCards(Context context) {
        SharedPreferencesUtils.saveHistoricCards(context, historicCards);
    }

    /**
     * This and the two clear methods below remove matching cards from the history in place,
     * stepping the index back after each removal. Each returns the same history object.
     */
    private HistoricCards clearRoutineCards() {
        for (int i = 0; i < historicCards.getCards()
                .size(); i++) {
            if (historicCards.getCards()
                    .get(i) instanceof RoutineHeader) {
                historicCards.getCards()
                        .remove(i);
                i--;
            }
        }

        return historicCards;
    }

    private HistoricCards clearAppointmentCards() {
        for (int i = 0; i < historicCards.getCards()
                .size(); i++) {
            if (historicCards.getCards()
                    .get(i) instanceof AddAppointmentReminder) {
                historicCards.getCards()
                        .remove(i);
                i--;
            }
        }

        return historicCards;
    }

    private HistoricCards clearContactCards() {
        for (int i = 0; i < historicCards.getCards()
                .size(); i++) {
            if (historicCards.getCards()
                    .get(i) instanceof AddContactReminder) {
                historicCards.getCards()
                        .remove(i);
                i--;
            }
        }

        return historicCards;
    }

    /**
     * Clears earlier new-content notifications and schedules one at the initial date plus each
     * distinct activation offset, at the given time of day. Example: types with offsets {0, 3} and
     * {3, 7} give notifications on days 0, 3 and 7; the set stops day 3 from being scheduled
     * twice.
     */
    public void setupNotificationsForNewCards(Context context, Calendar timeOfDay) {
        Calendar initialDate = Calendar.getInstance();

        initialDate.setTime(SharedPreferencesUtils.getInitialDate(context));

        initialDate.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
        initialDate.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
        initialDate.set(Calendar.SECOND, timeOfDay.get(Calendar.SECOND));

        NotificationManager.getInstance()
                .removeAllNewContentNotifications(context);

        Set<Integer> existingAlarms = new HashSet<>();

        for (CardType cardType : cardTypes) {
            for (Integer integer : cardType.getActivationDaysOffset()) {
                if (!existingAlarms.contains(integer)) {
                    Calendar newCalendar = Calendar.getInstance();
                    newCalendar.setTime(initialDate.getTime());

                    newCalendar.add(Calendar.DATE, integer);

                    NotificationManager.getInstance()
                            .addNewContentNotification(context, newCalendar);
                    existingAlarms.add(integer);
                }
            }
        }
    }
}
