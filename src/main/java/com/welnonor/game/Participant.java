/*
 * Holds one player's state in public fields: id and name are fixed, and the rest are freely
 * mutable, with alive starting true.
 */
package com.welnonor.game;

import java.util.UUID;

public class Participant {
    public final UUID id;
    public final String name;
    public boolean bot;
    public boolean spy;
    public boolean alive = true;
    public boolean asked;
    public UUID vote;
    public boolean usedGuess;

    public Participant(UUID id, String name) {
        this.id = id;
        this.name = name;
    }
}
