/*
 * Groups the Gradle project, a set of tasks, several files and three wrapper helper objects into
 * one mutable record with no behavior of its own. Groovy gives each field a getter and setter, so
 * callers can fill it in step by step.
 */
package com.safedk.gradleplugin

import com.safedk.gradleplugin.tasks.WrapperExecutor
import com.safedk.gradleplugin.utils.WrapperOutputReader
import com.safedk.gradleplugin.utils.WrapperProperties
import org.gradle.api.Project
import org.gradle.api.Task

class VariantContext {
    Project project
    Task javaTask
    Task dexTask
    Task transformDexWithDexTask
    List<Task> additionalDexTasks
    Task proguardTask
    List<Task> packageTasks
    Task jackTransformTask
    Task dexTaskToDependOn
    Task instrumentationTask
    File wrapperOutputDir
    File wrapperDexOutDir
    File wrapperPropsDir
    File mainDexListFile
    File proguardMappingFile
    File appDexFile
    File sdksGradleVersionsFile
    /**
     * Until they are assigned, minSdkVersion reads as 0 and both flags read as false.
     */
    int minSdkVersion = 0
    boolean isMultiDex = false
    boolean isActive = false
    WrapperProperties wrapperProps
    WrapperExecutor wrapperExecutor
    WrapperOutputReader wrapperOutputReader
}
