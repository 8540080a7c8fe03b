package com.dalrinor.gapi.store;

public class Resource {
}
