/*
 * Immutable outcome of one SDK call: code 0 on success, the server's code when it refuses, or -1
 * for network and address errors; the message; and the data, which may be null.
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
