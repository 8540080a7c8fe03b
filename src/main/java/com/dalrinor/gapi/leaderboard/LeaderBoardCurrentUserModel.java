package com.dalrinor.gapi.leaderboard;

public class LeaderBoardCurrentUserModel {
}
