/*
 * The wrapper settings the plugin knows before a build: the api key and, when the Gradle project
 * property named COMPILE_URL is given, the compile server's URL.
 */
package com.safedk.gradleplugin.utils

import com.safedk.infra.BaseWrapperProperties
import org.gradle.api.Project

class WrapperProperties extends BaseWrapperProperties {
    static final String COMPILE_URL = 'compile_url'
    static final String API_KEY = 'apiKey'
    static final String DEFAULT_API_URL = 'https://api.sdkvendor.example'

    WrapperProperties(Project project, String apiKey) {
        put(API_KEY, apiKey)
        if (project.hasProperty(COMPILE_URL)) {
            put(COMPILE_URL, project.property(COMPILE_URL) as String)
        }
    }

    String getApiKey() {
        get(API_KEY)
    }
}
