/*
 * The plugin's start, applied by Gradle on `apply plugin: 'applovin'` after the Android plugin. It
 * registers the extension, writes the ProGuard keep rules, keeps the SDKs list in `.safedk` current
 * and, once the build script is read, gives each variant its context and keep rules and hooks the
 * build analyzer.
 */
package com.safedk.gradleplugin

import com.safedk.gradleplugin.configurators.ProguardConfigurator
import com.safedk.gradleplugin.utils.BuildAnalyzer
import com.safedk.gradleplugin.utils.GradleUtils
import com.safedk.gradleplugin.utils.Version
import com.safedk.gradleplugin.utils.WrapperProperties
import com.safedk.infra.communication.downloads.DownloadManager
import org.gradle.api.GradleException
import org.gradle.api.Plugin
import org.gradle.api.Project

/**
 * Gradle creates one instance per project, and other classes read its fields: varCtx, keyed by
 * variant name such as 'freeRelease', is empty until the afterEvaluate hook below has run.
 */
class GradlePlugin implements Plugin<Project> {
    static final String SAFEDK_PROGUARD_FILE = 'safedk-proguard.txt'
    static final int CONNECT_TIMEOUT = 20000
    static final int UPLOAD_TIMEOUT = 50000

    Project project
    File proguardFile
    File projectPrivateDir
    Version androidPluginVersion
    def androidVariants
    Map<String, VariantContext> varCtx = [:]
    /**
     * Stays null until the afterEvaluate hook sets it.
     */
    WrapperProperties partialWrapperProps

    void apply(Project project) {
        this.project = project
        // A metaclass change on String reaches every String in the JVM, so 'a'.concatPath('b')
        // gives 'a/b' on Unix anywhere after this line.
        String.metaClass.concatPath = { String part -> delegate + File.separator + part }
        // The library check comes first, so a library project gets the library message and not the
        // plugin-not-found one.
        if (project.plugins.hasPlugin('com.android.library')) {
            throw new GradleException(Messages.ANDROID_LIBRARY)
        }
        if (!project.plugins.hasPlugin('com.android.application')) {
            throw new GradleException(Messages.ANDROID_PLUGIN_NOT_FOUND)
        }
        // Version.of loads com.android.Version through the Android plugin's own class loader and
        // reads its published version constant.
        androidPluginVersion = Version.of(project.plugins.getPlugin('com.android.application'))
        androidVariants = project.android.applicationVariants
        projectPrivateDir = new File(project.projectDir, '.safedk')
        // The keep rules file and the downloaded list both live in .safedk, so the directory must
        // exist before the two calls below write into it.
        projectPrivateDir.mkdirs()

        // The extension is registered here so the `applovin { }` block resolves, but apiKey is
        // read only after evaluation, because the script sets it after this apply.
        ExtensionCreator.registerExtensions(project)
        ProguardConfigurator.configureProguardFile(this)
        downloadLists()

        project.afterEvaluate {
            String apiKey = project.applovin.apiKey
            if (!apiKey) {
                throw new GradleException(Messages.API_KEY_NOT_FOUND)
            }
            partialWrapperProps = new WrapperProperties(project, apiKey)
            // `all` runs the closure for each variant that already exists and for any added later.
            androidVariants.all { variant ->
                varCtx[variant.name] = new VariantContext(project: project,
                        javaTask: GradleUtils.findTaskByName(variant, project, 'compile', 'JavaWithJavac', true),
                        dexTask: GradleUtils.findTaskByName(variant, project, 'mergeDex', '', true),
                        proguardTask: GradleUtils.findTaskByName(variant, project, 'minify', 'With(R8|Proguard)', true),
                        jackTransformTask: GradleUtils.findTaskByName(variant, project, 'transformJackWithJackFor', '', true),
                        packageTasks: GradleUtils.findTasksWithSplitByName(variant, project, 'package', ''),
                        minSdkVersion: variant.mergedFlavor.minSdkVersion?.apiLevel ?: 0,
                        wrapperProps: new WrapperProperties(project, apiKey))
                // Runs after the context is stored, once per variant.
                new ProguardConfigurator(this, variant).configure()
            }
            // the variant whose tasks run is the active one
            project.gradle.taskGraph.whenReady { graph ->
                varCtx.values().each { it.isActive = it.javaTask && graph.hasTask(it.javaTask) }
            }
            // Created only after every variant context is in place.
            new BuildAnalyzer(this)
        }
    }

    // keeps list.enc in .safedk current; a failed download does not stop the build
    private void downloadLists() {
        // One handler serves both the asynchronous download failures and the synchronous ones
        // caught below, so every failure ends as a logged warning and not a build error.
        Thread.UncaughtExceptionHandler warn = { Thread thread, Throwable e ->
            project.logger.warn(String.format(Messages.DOWNLOAD_ERROR, e.message))
        }
        try {
            // The trailing separator matters, because list.enc is looked for directly inside this
            // directory.
            DownloadManager downloadManager = new DownloadManager(projectPrivateDir.path + File.separator,
                    CONNECT_TIMEOUT, UPLOAD_TIMEOUT, null, false)
            downloadManager.init(false)
            // As the tests show, this is true when list.enc is missing or stale: a file 25 hours
            // old counts as stale and a fresh one does not.
            if (downloadManager.shouldDownload()) {
                downloadManager.download(warn)
            }
        } catch (Exception e) {
            warn.uncaughtException(Thread.currentThread(), e)
        }
    }
}
