/*
 * The SDK's own small JSON reader: an object becomes a Map, an array a List, a number a Double.
 * Malformed text and values of the wrong type throw IllegalArgumentException.
 */
package com.melrodor.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the whole text and a cursor pos that every private reader moves forward. Each instance
 * reads one document, through parse, and is then dropped.
 */
final class MiniJson {
    private final String text;
    private int pos;

    private MiniJson(String text) {
        this.text = text;
    }

    /**
     * Reads one value from the start, then requires that only whitespace remains. For "{} x", peek
     * returns 'x' after the object, so error reports the position of that x.
     */
    static Object parse(String text) {
        MiniJson reader = new MiniJson(text);
        Object value = reader.value();
        if (reader.peek() != 0) {
            throw reader.error();
        }
        return value;
    }

    /**
     * The cast is unchecked. Maps built by value() always have String keys, so it holds for
     * anything parse returned.
     */
    @SuppressWarnings("unchecked")
    static Map<String, Object> asObject(Object value) {
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("not a JSON object");
        }
        return (Map<String, Object>) value;
    }

    /**
     * JSON numbers are parsed as Double, so intValue truncates: 401.0 gives 401 and 2.5 gives 2. A
     * missing key or a JSON null fails the instanceof test and throws.
     */
    static int integer(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (!(value instanceof Number)) {
            throw new IllegalArgumentException(key + " is not a number");
        }
        return ((Number) value).intValue();
    }

    /**
     * A missing key and a JSON null both give null. Only a present value of another type throws.
     */
    static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value != null && !(value instanceof String)) {
            throw new IllegalArgumentException(key + " is not a string");
        }
        return (String) value;
    }

    /**
     * A missing key or null gives null. Any other value must be an object, or asObject throws.
     */
    static Map<String, Object> object(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? null : asObject(value);
    }

    /**
     * c is read with peek before any skip, so the string branch still sees the '"' unconsumed and
     * string() can expect it.
     */
    private Object value() {
        char c = peek();
        if (skip('{')) {
            Map<String, Object> map = new LinkedHashMap<>();
            if (!skip('}')) {
                do {
                    String key = string();
                    expect(':');
                    // With a duplicate key, the later value replaces the earlier one, and the key
                    // keeps its first position in the LinkedHashMap.
                    map.put(key, value());
                } while (skip(','));
                expect('}');
            }
            return map;
        }
        if (skip('[')) {
            List<Object> list = new ArrayList<>();
            if (!skip(']')) {
                do {
                    list.add(value());
                } while (skip(','));
                expect(']');
            }
            return list;
        }
        if (c == '"') {
            return string();
        }
        // Anything else is taken as a bare word made of the listed characters, in any order. A
        // word other than null, true or false goes to Double.valueOf. Its NumberFormatException is
        // an IllegalArgumentException, so an empty word (at end of text, or on '}' where a value
        // was due) also fails as malformed.
        int start = pos;
        while (pos < text.length() && "+-.0123456789Eaeflnrstu".indexOf(text.charAt(pos)) >= 0) {
            pos++;
        }
        String word = text.substring(start, pos);
        if (word.equals("null")) {
            return null;
        }
        return word.matches("true|false") ? Boolean.valueOf(word) : Double.valueOf(word);
    }

    private String string() {
        expect('"');
        StringBuilder out = new StringBuilder();
        // Loops until an unescaped quote. next throws at end of text, so an unterminated string
        // fails.
        for (char c = next(); c != '"'; c = next()) {
            if (c == '\\') {
                c = next();
                int simple = "\"\\/bfnrt".indexOf(c);
                // substring(pos, pos += 4) takes the four hex digits and moves past them in one
                // step. With fewer than four characters left, 'u' is not among the simple escapes,
                // so error is thrown.
                if (c == 'u' && pos + 4 <= text.length()) {
                    c = (char) Integer.parseInt(text.substring(pos, pos += 4), 16);
                } else if (simple >= 0) {
                    // The index into the escape letters picks the decoded character at the same
                    // index: 'n' is at index 5, which gives '\n'.
                    c = "\"\\/\b\f\n\r\t".charAt(simple);
                } else {
                    throw error();
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private char next() {
        if (pos >= text.length()) {
            throw error();
        }
        return text.charAt(pos++);
    }

    /**
     * Skips whitespace and returns the next character without consuming it. At end of text it
     * returns 0, which parse treats as nothing left.
     */
    private char peek() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos < text.length() ? text.charAt(pos) : 0;
    }

    /**
     * Consumes c only when it comes next after any whitespace. Otherwise pos stays where peek left
     * it.
     */
    private boolean skip(char c) {
        boolean found = peek() == c;
        pos += found ? 1 : 0;
        return found;
    }

    private void expect(char c) {
        if (!skip(c)) {
            throw error();
        }
    }

    /**
     * The message carries pos at the moment of failure, which may sit past the offending character
     * once next has consumed it.
     */
    private IllegalArgumentException error() {
        return new IllegalArgumentException("malformed JSON at " + pos);
    }
}
