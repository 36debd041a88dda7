/*
 * Runs the plugin inside ProjectBuilder projects against an in-process HTTP server that records
 * each post's path, Authorization header and gunzipped body. androidProject builds a two-flavor
 * Android application, applies the plugin with compile_url pointing at that server, and fires the
 * afterEvaluate hooks by hand, so the plugin fills varCtx exactly as in a real build. failBuild
 * fires buildFinished with a failure to drive crash reporting. The tests cover apply, crash
 * posting and its opt-out, build info JSON, ProGuard flag detection, failure JSON and GradleUtils
 * task lookup.
 */
package com.safedk.gradleplugin

import com.safedk.gradleplugin.utils.BuildAnalyzer
import com.safedk.gradleplugin.utils.GradleUtils
import com.sun.net.httpserver.HttpServer
import groovy.json.JsonSlurper
import java.util.zip.GZIPInputStream
import org.gradle.BuildResult
import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.After
import org.junit.Before
import org.junit.Test

import static org.junit.Assert.*

class GradlePluginTest {
    HttpServer server
    // Filled by the server's handler thread, so the tests check it only after the call that posts
    // has returned.
    List<Map> posts = []

    @Before
    void startServer() {
        // Port 0 lets the system pick a free port, which androidProject reads back.
        server = HttpServer.create(new InetSocketAddress('127.0.0.1', 0), 0)
        server.createContext('/') { exchange ->
            posts << [path: exchange.requestURI.path, auth: exchange.requestHeaders.getFirst('Authorization'),
                      body: new GZIPInputStream(exchange.requestBody).text]
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
    }

    @After
    void stopServer() {
        server.stop(0)
    }

    // an Android application with two flavors and two build types, as a build script would set it up
    Project androidProject(Closure configure = {}) {
        Project project = ProjectBuilder.builder().withProjectDir(File.createTempDir()).build()
        // An extra property, found by WrapperProperties through hasProperty, so each variant's
        // settings carry this server's URL.
        project.extensions.extraProperties.set('compile_url', "http://127.0.0.1:${server.address.port}")
        project.apply plugin: 'com.android.application'
        project.android.productFlavors.create('free') { applicationId = 'com.example.free'; versionCode = 7 }
        // freeHigh shares the prefix of free, which lets the task lookup tests show the two are
        // not confused.
        project.android.productFlavors.create('freeHigh')
        project.android.buildTypes.release.minifyEnabled = true
        project.apply plugin: 'applovin'
        project.applovin.apiKey = 'key-1'
        // Runs before the afterEvaluate hooks, so settings such as disableReportUpload are already
        // in place when the plugin reads them.
        configure(project)
        project.projectEvaluationBroadcaster.afterEvaluate(project, project.state)
        project
    }

    GradlePlugin plugin(Project project) {
        project.plugins.getPlugin(GradlePlugin)
    }

    void failBuild(Project project, Throwable failure) {
        // This is the end-of-build event the plugin's reporting listens for.
        project.gradle.buildListenerBroadcaster.buildFinished(new BuildResult(project.gradle, failure))
    }

    @Test
    void applyConfiguresExtensionKeepRulesAndVariants() {
        Project project = androidProject()
        GradlePlugin plugin = plugin(project)
        assertNotNull(project.extensions.findByName('applovin'))
        assertEquals(new File(project.projectDir, '.safedk/safedk-proguard.txt'), plugin.proguardFile)
        assertTrue(plugin.proguardFile.text.contains('-keep class com.safedk.** { *; }'))
        project.android.buildTypes.each { assertTrue(it.proguardFiles.contains(plugin.proguardFile)) }
        // Two flavors times two build types give four variants.
        assertEquals(['freeDebug', 'freeRelease', 'freeHighDebug', 'freeHighRelease'] as Set, plugin.varCtx.keySet())
        VariantContext release = plugin.varCtx.freeRelease
        assertEquals('compileFreeReleaseJavaWithJavac', release.javaTask.name)
        assertEquals('minifyFreeReleaseWithR8', release.proguardTask.name)
        assertEquals(['packageFreeRelease'], release.packageTasks*.name)
        // Debug is not minified, so no minify task exists and the lookup gives null.
        assertNull(plugin.varCtx.freeDebug.proguardTask)
        assertEquals('key-1', release.wrapperProps.apiKey)
    }

    @Test
    void applyFailsWithoutAndroidApplicationPlugin() {
        Project project = ProjectBuilder.builder().build()
        // Gradle wraps the plugin's exception, so the message is on the cause.
        def e = assertThrows(Exception) { project.apply plugin: 'applovin' }
        assertTrue(e.cause.message.contains(Messages.ANDROID_PLUGIN_NOT_FOUND))
    }

    @Test
    void failedBuildInSafedkCodeIsPostedOnlyWhenReportingIsOn() {
        Project project = androidProject()
        Exception other = new IllegalStateException('build failed')
        // Only a frame outside the plugin's packages, so nothing is posted.
        other.stackTrace = [new StackTraceElement('org.example.Task', 'run', 'Task.java', 1)]
        failBuild(project, other)
        assertEquals([], posts)

        Exception failure = new Exception('wrapper failed')
        failure.stackTrace = [new StackTraceElement('com.safedk.appwrapper.Wrapper', 'run', 'Wrapper.java', 1)]
        // The plugin's frame is on the cause, not on the outer exception, so the check follows the
        // cause chain.
        failBuild(project, new RuntimeException('outer', failure))
        assertEquals(1, posts.size())
        assertEquals('/api/v1/plugin/crash', posts[0].path)
        // The header is built from the apiKey set in androidProject.
        assertEquals('Token token=key-1', posts[0].auth)
        def json = new JsonSlurper().parseText(posts[0].body)
        assertTrue(json.STACK_TRACE.contains('com.safedk.appwrapper.Wrapper.run'))
        // Matches the Android plugin on the test classpath, read through Version.of.
        assertEquals('7.4.0', json.ANDROID_PLUGIN_VERSION)

        Project quiet = androidProject { it.applovin.disableReportUpload = true }
        failBuild(quiet, failure)
        // With disableReportUpload on, the same failure adds no post.
        assertEquals(1, posts.size())
    }

    @Test
    void buildInfoDescribesTheNamedVariant() {
        Project project = androidProject()
        project.android.buildTypes.release.proguardFile(project.file('rules.pro'))
        // The first line sets a flag; the second only mentions one inside a comment.
        project.file('rules.pro').text = '-flattenpackagehierarchy\n# -repackageclasses x\n'
        BuildAnalyzer analyzer = new BuildAnalyzer(plugin(project))

        def info = new JsonSlurper().parseText(analyzer.getBuildInfoAsJson('freeRelease')).androidVariant
        assertEquals('com.example.free', info.applicationId)
        assertEquals(7, info.versionCode)
        assertTrue(info.javaTask && info.dexTask && info.proguardTask && info.packageTask)
        assertTrue(info.hasProguardFlagFlattenpackagehierachy)
        assertFalse(info.hasProguardFlagRepackageclasses)
        // An unknown variant name yields a null androidVariant.
        assertNull(new JsonSlurper().parseText(analyzer.getBuildInfoAsJson('nope')).androidVariant)
    }

    @Test
    void proguardFlagCountsOnlyBeforeAComment() {
        Project project = androidProject()
        // Groovy's outer.new Inner() syntax is needed because VariantInfo is an inner class bound
        // to an analyzer.
        def variantInfo = new BuildAnalyzer(plugin(project)).new BuildAnalyzer.VariantInfo()
        // A flag counts when it appears before the '#'.
        assertTrue(variantInfo.doesFlagExistInProguardLines(['-repackageclasses # x'], 'repackageclasses'))
        assertFalse(variantInfo.doesFlagExistInProguardLines(['# -repackageclasses'], 'repackageclasses'))
        assertFalse(variantInfo.doesFlagExistInProguardLines(['-keep class a'], 'repackageclasses'))
    }

    @Test
    void failureJsonTakesTheActiveVariantElseTheLast() {
        Project project = androidProject()
        GradlePlugin plugin = plugin(project)
        BuildAnalyzer analyzer = new BuildAnalyzer(plugin)
        def json = new JsonSlurper().parseText(analyzer.getFailureAsJson('local variable type mismatch at 3'))
        // No variant is active yet, so the variant fields fall back to '' and 0.
        assertEquals('', json.ACTIVE_VARIANT)
        assertEquals(0, json.APP_VERSION_CODE)

        // The task graph never becomes ready in this test, so the flag is set by hand.
        plugin.varCtx.freeDebug.isActive = true
        json = new JsonSlurper().parseText(analyzer.getFailureAsJson('local variable type mismatch at 3'))
        assertEquals('freeDebug', json.ACTIVE_VARIANT)
        assertEquals('com.example.free', json.APPLICATION_ID)
        // Only some failure messages produce JSON; any other gives null.
        assertNull(analyzer.getFailureAsJson('another message'))
    }

    @Test
    void gradleUtilsFindsTasksOfAVariant() {
        Project project = androidProject {
            // Split names place Arm between the flavor and the build type.
            it.tasks.register('processFreeArmReleaseResources')
            it.tasks.register('processFreeHighArmReleaseResources')
        }
        def variant = project.android.applicationVariants.find { it.name == 'freeRelease' }
        // Without the exact flag the split-named task is found, and freeRelease does not pick up
        // freeHigh's task.
        assertEquals('processFreeArmReleaseResources',
                GradleUtils.findTaskByName(variant, project, 'process', 'Resources', false).name)
        // With the exact flag, only processFreeReleaseResources would match, and no such task
        // exists.
        assertNull(GradleUtils.findTaskByName(variant, project, 'process', 'Resources', true))
        assertEquals(['processFreeArmReleaseResources'],
                GradleUtils.findTasksWithSplitByName(variant, project, 'process', 'Resources')*.name)
        // The result maps each variant name to its task.
        Map tasks = GradleUtils.getMapOfTasksByName(project.android.applicationVariants, project, 'mergeDex', '', true)
        assertEquals('mergeDexFreeHighDebug', tasks.freeHighDebug.name)
    }
}
