/*
 * Immutable outcome of one call: a code (0 on success, -1 on network errors), message and data.
 */
package com.melrodor.sdk;

public final class Result<T> {
    private final int code;
    private final String message;
    private final T data;

    public Result(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
