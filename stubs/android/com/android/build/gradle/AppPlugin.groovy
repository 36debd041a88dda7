/*
 * Stand-in for the Android Gradle Plugin (not served), for the example and the tests: the `android`
 * extension with build types and flavors, and after evaluation one variant per flavor and build
 * type with a few tasks named as the Android plugin names them. It builds nothing.
 */
package com.android.build.gradle

import org.gradle.api.DomainObjectSet
import org.gradle.api.NamedDomainObjectContainer
import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * After evaluation, adds one variant per flavor and build type and registers its compile, dex,
 * package and, when minified, R8 tasks with no actions, unlike the Android plugin, whose tasks
 * build; mergedFlavor is the flavor alone, where the real plugin merges it with defaultConfig.
 */
class AppPlugin implements Plugin<Project> {
    void apply(Project project) {
        AppExtension android = project.extensions.create('android', AppExtension, project)
        project.afterEvaluate {
            def flavors = android.productFlavors.empty ? [null] : android.productFlavors.toList()
            for (ProductFlavor flavor in flavors) {
                for (BuildType buildType in android.buildTypes) {
                    ApplicationVariant variant = new ApplicationVariant(flavorName: flavor?.name ?: '',
                            buildType: buildType, mergedFlavor: flavor ?: android.defaultConfig)
                    variant.name = variant.flavorName ? variant.flavorName + buildType.name.capitalize() : buildType.name
                    String taskPart = variant.name.capitalize()
                    project.tasks.register("compile${taskPart}JavaWithJavac")
                    project.tasks.register("mergeDex${taskPart}")
                    project.tasks.register("package${taskPart}")
                    if (buildType.minifyEnabled) {
                        project.tasks.register("minify${taskPart}WithR8")
                    }
                    android.applicationVariants.add(variant)
                }
            }
        }
    }
}

class AppExtension {
    final NamedDomainObjectContainer<BuildType> buildTypes
    final NamedDomainObjectContainer<ProductFlavor> productFlavors
    final DomainObjectSet<ApplicationVariant> applicationVariants
    final ProductFlavor defaultConfig = new ProductFlavor('defaultConfig')
    String buildToolsVersion
    String compileSdkVersion

    AppExtension(Project project) {
        buildTypes = project.container(BuildType)
        productFlavors = project.container(ProductFlavor)
        applicationVariants = project.objects.domainObjectSet(ApplicationVariant)
        buildTypes.create('debug')
        buildTypes.create('release')
    }
}

class BuildType {
    final String name
    boolean minifyEnabled
    List<File> proguardFiles = []

    BuildType(String name) {
        this.name = name
    }

    void proguardFile(File file) {
        proguardFiles << file
    }
}

class ProductFlavor {
    final String name
    String applicationId
    int versionCode
    String versionName
    ApiVersion minSdkVersion
    ApiVersion targetSdkVersion

    ProductFlavor(String name) {
        this.name = name
    }
}

class ApiVersion {
    int apiLevel
}

class ApplicationVariant {
    String name
    String flavorName
    BuildType buildType
    ProductFlavor mergedFlavor
}
