package com.zaldano.googleinapp.util;

/**
 * Thrown when a text is not valid Base64.
 */
public class Base64DecoderException extends Exception {

    private static final long serialVersionUID = 1L;

    public Base64DecoderException(String message) {
        super(message);
    }
}
