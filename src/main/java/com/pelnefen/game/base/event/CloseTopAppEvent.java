package com.pelnefen.game.base.event;

/** Asks the game on top to close. */
public class CloseTopAppEvent {
}
