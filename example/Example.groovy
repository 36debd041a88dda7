/*
 * The host's part, as Gradle plays it: makes an Android application project with ProjectBuilder,
 * applies the Android plugin stand-in and 'applovin', evaluates it, prints what the plugin
 * configured, then ends the build with a failure in com.safedk code so that the crash report is
 * posted to the compile URL given as the first argument.
 */
import com.safedk.appwrapper.WrapperProperties
import org.gradle.BuildResult
import org.gradle.testfixtures.ProjectBuilder

File dir = File.createTempDir()
def project = ProjectBuilder.builder().withProjectDir(dir).build()
project.extensions.extraProperties.set('compile_url', args[0])
project.apply plugin: 'com.android.application'
project.android.productFlavors.create('free') { applicationId = 'com.example.free'; versionCode = 3 }
project.android.productFlavors.create('paid') { applicationId = 'com.example.paid'; versionCode = 3 }
project.android.buildTypes.release.minifyEnabled = true
project.apply plugin: 'applovin'
project.applovin.apiKey = 'example-api-key'
// the build script has been read: Gradle's after-evaluate hooks run
project.projectEvaluationBroadcaster.afterEvaluate(project, project.state)

def plugin = project.plugins.getPlugin('applovin')
println "Keep rules: ${plugin.proguardFile}"
plugin.varCtx.each { name, ctx ->
    println "$name: java=${ctx.javaTask?.name} dex=${ctx.dexTask?.name} proguard=${ctx.proguardTask?.name} package=${ctx.packageTasks*.name}"
}
project.android.buildTypes.each { println "${it.name} ProGuard files: ${it.proguardFiles}" }

File props = new File(dir, 'wrapper.properties')
props.text = 'output_dir=out\n'
try {
    WrapperProperties.getInstance().loadFrom(props.path)
} catch (Exception failure) {
    println "Build failed: ${failure.message}; reporting to ${args[0]}"
    project.gradle.buildListenerBroadcaster.buildFinished(new BuildResult(project.gradle, failure))
}
