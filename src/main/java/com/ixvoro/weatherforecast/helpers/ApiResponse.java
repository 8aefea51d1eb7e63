package com.ixvoro.weatherforecast.helpers;

/**
 * Receives the answer of a WebApiHelper request on the main thread: the body text, or the
 * failure's message.
 */
public interface ApiResponse {
    void response(String data);

    void error(String data);
}
