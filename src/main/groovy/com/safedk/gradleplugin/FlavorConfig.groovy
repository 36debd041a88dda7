/*
 * Wraps a single API key string, supplied only through its constructor.
 */
package com.safedk.gradleplugin

class FlavorConfig {
    private String apiKey

    FlavorConfig(String key) {
        this.apiKey = key
    }
}
