package com.xj.gamesir.sdk;

/**
 * Handed in by the game: receives what the pads do.
 */
public interface IGameSirEventListener {

    void onGamesirButtonEvent(ButtonEvent event);

    /**
     * Sent before the ButtonEvent of the key that completed or broke the combination.
     */
    void onGamesirCompositeButtonEvent(CompositeButtonEvent event);

    void onGamesirAxisEvent(AxisEvent event);
}
