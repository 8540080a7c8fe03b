package com.dalrinor.gapi.common;

public class PhoneStatus {
}
