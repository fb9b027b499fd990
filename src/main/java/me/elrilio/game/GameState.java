/*
 * The three phases GameManager cycles through, with ENDED lasting until its reset returns to
 * LOBBY.
 */
package me.elrilio.game;

public enum GameState {
    LOBBY,
    RUNNING,
    ENDED
}
