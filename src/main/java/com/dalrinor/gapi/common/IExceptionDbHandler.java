package com.dalrinor.gapi.common;

public interface IExceptionDbHandler {
}
