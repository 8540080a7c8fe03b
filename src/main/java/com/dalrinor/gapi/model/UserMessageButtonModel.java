package com.dalrinor.gapi.model;

public class UserMessageButtonModel {
}
