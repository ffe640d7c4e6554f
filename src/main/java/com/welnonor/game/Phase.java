package com.welnonor.game;

/**
 * The phases of a match, in the order their ordinals travel in the HUD packet.
 */
public enum Phase {
    LOBBY, REVEAL, ORDER, TURN, VOTE, VOTE_RESULT, OFFER, GUESS, ENDED;

    /** True while a match is being played: every phase but LOBBY and ENDED. */
    public boolean isRunning() {
        return this != LOBBY && this != ENDED;
    }
}
