/*
 * A plain mutable holder: each getter returns whatever its setter last stored. Nothing here checks
 * or converts the values. An object field left unset reads as null, and enabled reads as false.
 */
package com.dratetia.smartflashcards.analytics;

import com.dratetia.sfcapi.db.models.card.Card;
import com.dratetia.sfcapi.db.models.deck.Deck;

/**
 * What a screen view reports beside the screen's name; any field may be left unset. Callers set
 * it in both the property and the setter form.
 */
public class SFCAnalyticsEvent {
    /**
     * The deck and card are held as the objects themselves, so later changes to them show through
     * this event.
     */
    private Deck deck;
    private Card card;
    private String progressState;
    /**
     * The correct and incorrect counts are held as text, so callers format the numbers before
     * setting them.
     */
    private String cardsCorrect;
    private String cardsIncorrect;
    private String source;
    private String keyword;
    /**
     * mode and ansStatus are free strings; no value set is checked here.
     */
    private String mode;
    private String ansStatus;
    /**
     * A boolean field starts false, so an event never given setEnabled(true) reports disabled.
     */
    private boolean enabled;

    public Deck getDeck() { return deck; }
    public void setDeck(Deck deck) { this.deck = deck; }
    public Card getCard() { return card; }
    public void setCard(Card card) { this.card = card; }
    public String getProgressState() { return progressState; }
    public void setProgressState(String progressState) { this.progressState = progressState; }
    public String getCardsCorrect() { return cardsCorrect; }
    public void setCardsCorrect(String cardsCorrect) { this.cardsCorrect = cardsCorrect; }
    public String getCardsIncorrect() { return cardsIncorrect; }
    public void setCardsIncorrect(String cardsIncorrect) { this.cardsIncorrect = cardsIncorrect; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
    public String getMode() { return mode; }
    public void setMode(String mode) { this.mode = mode; }
    public String getAnsStatus() { return ansStatus; }
    public void setAnsStatus(String ansStatus) { this.ansStatus = ansStatus; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
