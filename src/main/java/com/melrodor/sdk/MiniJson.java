/*
 * The SDK's own small JSON reader for the response envelopes. parse gives a Map for an object, a
 * List for an array, a String, a Long or Double, a Boolean or null. Malformed text and values of
 * the wrong type throw IllegalArgumentException, which the callers turn into code -1.
 */
package com.melrodor.sdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MiniJson {
    private final String text;
    private int pos;

    private MiniJson(String text) {
        this.text = text;
    }

    static Object parse(String text) {
        MiniJson reader = new MiniJson(text);
        Object value = reader.value();
        reader.skipSpace();
        if (reader.pos < text.length()) {
            throw reader.error();
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asObject(Object value) {
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("not a JSON object");
        }
        return (Map<String, Object>) value;
    }

    static int integer(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (!(value instanceof Long)) {
            throw new IllegalArgumentException(key + " is not an integer");
        }
        return ((Long) value).intValue();
    }

    static String str(Map<String, Object> map, String key) {
        Object value = map.get(key);
        if (value != null && !(value instanceof String)) {
            throw new IllegalArgumentException(key + " is not a string");
        }
        return (String) value;
    }

    static Map<String, Object> object(Map<String, Object> map, String key) {
        Object value = map.get(key);
        return value == null ? null : asObject(value);
    }

    private Object value() {
        skipSpace();
        char c = pos < text.length() ? text.charAt(pos) : 0;
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            pos++;
            if (!skip('}')) {
                do {
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (skip(','));
                expect('}');
            }
            return map;
        }
        if (c == '[') {
            List<Object> list = new ArrayList<>();
            pos++;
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
        if (c == '-' || Character.isDigit(c)) {
            int start = pos;
            while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0) {
                pos++;
            }
            String number = text.substring(start, pos);
            return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : Double.valueOf(number);
        }
        for (Object literal : new Object[] {true, false, null}) {
            if (text.startsWith(String.valueOf(literal), pos)) {
                pos += String.valueOf(literal).length();
                return literal;
            }
        }
        throw error();
    }

    private String string() {
        expect('"');
        StringBuilder out = new StringBuilder();
        for (char c = next(); c != '"'; c = next()) {
            if (c == '\\') {
                c = next();
                int simple = "\"\\/bfnrt".indexOf(c);
                if (c == 'u' && pos + 4 <= text.length()) {
                    c = (char) Integer.parseInt(text.substring(pos, pos += 4), 16);
                } else if (simple >= 0) {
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

    private boolean skip(char c) {
        skipSpace();
        if (pos < text.length() && text.charAt(pos) == c) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        if (!skip(c)) {
            throw error();
        }
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private IllegalArgumentException error() {
        return new IllegalArgumentException("malformed JSON at " + pos);
    }
}
