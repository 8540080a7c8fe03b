package com.dalrinor.gapi.gamestate;

public class GameState {
}
