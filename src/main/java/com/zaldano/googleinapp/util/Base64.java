package com.zaldano.googleinapp.util;

/**
 * Decoder for standard Base64 (RFC 4648 alphabet, "=" padding). Line breaks and spaces in the
 * text are skipped.
 */
public class Base64 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    /** Value of each character, or -1 for characters outside the alphabet. */
    private static final int[] DECODABET = new int[128];

    static {
        for (int i = 0; i < DECODABET.length; i++) {
            DECODABET[i] = -1;
        }
        for (int i = 0; i < ALPHABET.length(); i++) {
            DECODABET[ALPHABET.charAt(i)] = i;
        }
    }

    private Base64() {
    }

    /**
     * Decodes Base64 text into bytes.
     *
     * @throws Base64DecoderException if the text holds a character outside the alphabet, has a
     *             length that is no whole number of 4-character groups, or is padded wrongly
     */
    public static byte[] decode(String text) throws Base64DecoderException {
        StringBuilder clean = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != ' ' && c != '\n' && c != '\r' && c != '\t') {
                clean.append(c);
            }
        }
        int length = clean.length();
        if (length % 4 != 0) {
            throw new Base64DecoderException("Base64 text length is not a multiple of 4: " + length);
        }
        int padding = 0;
        if (length > 0 && clean.charAt(length - 1) == '=') {
            padding++;
            if (clean.charAt(length - 2) == '=') {
                padding++;
            }
        }
        byte[] out = new byte[length / 4 * 3 - padding];
        int outIndex = 0;
        for (int i = 0; i < length; i += 4) {
            int group = 0;
            for (int j = 0; j < 4; j++) {
                char c = clean.charAt(i + j);
                int value;
                if (c == '=') {
                    // Padding may only end the last group.
                    if (i + 4 != length || j < 4 - padding) {
                        throw new Base64DecoderException("Misplaced padding at " + (i + j));
                    }
                    value = 0;
                } else {
                    value = c < DECODABET.length ? DECODABET[c] : -1;
                    if (value < 0) {
                        throw new Base64DecoderException("Invalid Base64 character at " + (i + j) + ": " + c);
                    }
                }
                group = (group << 6) | value;
            }
            for (int shift = 16; shift >= 0 && outIndex < out.length; shift -= 8) {
                out[outIndex++] = (byte) (group >> shift);
            }
        }
        return out;
    }
}
