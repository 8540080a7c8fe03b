package com.dalrinor.gapi.common.webfetcher;

public class WebFetcher {
}
