package com.dalrinor.gapi.gamestore.models;

public class UserMessageModel {
}
