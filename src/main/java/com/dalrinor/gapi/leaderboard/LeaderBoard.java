package com.dalrinor.gapi.leaderboard;
public class LeaderBoard { public LeaderBoardCurrentUserModel getCurrentUserDetails(){return null;} }
