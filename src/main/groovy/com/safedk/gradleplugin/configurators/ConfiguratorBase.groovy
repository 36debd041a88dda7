/*
 * Abstract base that stores the plugin, the plugin's project and an untyped variant, leaving
 * subclasses only configure to implement, which may throw GradleException.
 */
package com.safedk.gradleplugin.configurators

import com.safedk.gradleplugin.GradlePlugin
import org.gradle.api.GradleException
import org.gradle.api.Project

abstract class ConfiguratorBase {
    GradlePlugin plugin
    Project project
    Object variant

    ConfiguratorBase(GradlePlugin plugin, Object variant) {
        this.plugin = plugin
        this.project = plugin.project
        this.variant = variant
    }

    abstract void configure() throws GradleException
}
