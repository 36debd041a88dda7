/*
 * Looks up Gradle tasks for build variants by matching task names built from a prefix, the
 * capitalized flavor and build type, and a suffix. The map methods walk a variant collection with
 * `all`, hand each variant to a single-variant finder and key the results by variant name. The
 * single finder returns the first task whose whole name matches a regex. The split finder collects
 * every task named prefix+flavor…buildType+suffix, then drops those whose middle text carries
 * fragments that set other application variants apart, which it reads from
 * `project.android.applicationVariants`.
 */
package com.safedk.gradleplugin.utils

import org.gradle.api.Project
import org.gradle.api.Task

/**
 * Gradle utils for getting Project tasks
 */
class GradleUtils {

    /**
     * Finds a task for each variant in the project and return a map of the variant name to a task
     * @param variants The set of variants for which to find tasks
     * @param project Gradle project to search tasks on
     * @param prefixRegex perfix of task, for example: "process", "merge"
     * @param suffixRegex suffix of task, for example: "Resources", "Assets"
     * @param forceExactMatch whether the build type must directly follow the flavor in the task name
     * @return a map of the variant name to a task
     */
    public static Map<String, Task> getMapOfTasksByName(def variants,
                                                        Project project,
                                                        String prefixRegex,
                                                        String suffixRegex,
                                                        boolean forceExactMatch) {

        Map<String, Task> tasksMap = new HashMap<String, Task>()
        variants.all { variant ->
            Task task = findTaskByName(variant, project, prefixRegex, suffixRegex, forceExactMatch)
            // Groovy truth skips a null result, so variants with no matching task get no key and a
            // lookup for them yields null.
            if (task) {
                tasksMap[variant.name] = task
                return task
            }

            return null
        }

        return tasksMap
    }

    /**
     * Finds tasks for each variant in the project and return a map of the variant name to a list of tasks
     * @param variants The set of variants for which to find tasks
     * @param project Gradle project to search tasks on
     * @param prefixRegex perfix of task, for example: "process", "merge"
     * @param suffixRegex suffix of task, for example: "Resources", "Assets"
     * @return a map of the variant name to a list of tasks
     */
    public static Map<String, List<Task>> getMapOfSplitTasksByName(def variants,
                                                                   Project project,
                                                                   String prefixRegex,
                                                                   String suffixRegex) {

        Map<String, List<Task>>  tasksMap = new HashMap<String, List<Task>>()
        variants.all { variant ->
            List<Task> list = findTasksWithSplitByName(variant, project, prefixRegex, suffixRegex)

            // Unlike getMapOfTasksByName, every variant gets an entry here, possibly an empty
            // list.
            tasksMap[variant.name] = list

            return list
        }

        return tasksMap
    }

    /**
     * Finds a task by name for a variant
     * @param variant The variant for which to find task
     * @param project Gradle project to search tasks on
     * @param prefixRegex perfix of task, for example: "process", "merge"
     * @param suffixRegex suffix of task, for example: "Resources", "Assets"
     * @param forceExactMatch whether the build type must directly follow the flavor in the task name
     * @return a task, or null if none matches
     */
    public static Task findTaskByName(def variant,
                                      Project project,
                                      String prefixRegex,
                                      String suffixRegex,
                                      boolean forceExactMatch) {

        String variantName = variant.name.capitalize()
        String flavor = variant.flavorName.capitalize()
        String buildType = variant.buildType.name.capitalize()

        // With ".*" anything may sit between flavor and build type: prefix "process", flavor
        // "Free", build type "Debug", suffix "Resources" give "processFree.*DebugResources", which
        // matches "processFreeArmDebugResources"; an exact match accepts only
        // "processFreeDebugResources".
        String suffix = forceExactMatch ? "" : ".*"
        // Prefix and suffix are spliced in unescaped, so regex metacharacters in them take effect.
        String regex = "${prefixRegex}${flavor}${suffix}${buildType}${suffixRegex}"
        // Only the first match in the iteration order of project.tasks is returned, even if
        // several match.
        for (Task task : project.tasks) {
            // `==~` requires the whole task name to match, not just a part of it.
            if (task.name ==~ regex) {
                return task
            }
        }

        return null
    }

    /**
     * Finds a tasks by name that supports a split APK
     * @param variant For which to find tasks of split APK
     * @param project Gradle project
     * @param prefixRegex perfix of task, for example: "process", "merge"
     * @param suffixRegex suffix of task, for example: "Resources", "Assets"
     * @return list of tasks
     */
    public static List<Task> findTasksWithSplitByName(def variant,
                                                      Project project,
                                                      String prefixRegex,
                                                      String suffixRegex) {

        String flavor = variant.flavorName.capitalize()
        String buildType = variant.buildType.name.capitalize()

        // flavor is a prefix of another flavor, for ex. debug/debugHighDebug: collect the remaining parts
        Set<String> commonSuffixesOrPrefixes = []
        // For flavor "Free", another variant with flavor "FreeHigh" adds the fragment "High"; the
        // flavor itself is excluded, so fragments are never empty.
        project.android.applicationVariants.all { applicationVariant ->

            String variantFlavor = applicationVariant.flavorName.capitalize()
            if (!variantFlavor.equals(flavor) && variantFlavor.startsWith(flavor)) {
                commonSuffixesOrPrefixes << variantFlavor.substring(flavor.length())
            }
        }

        // the same here with buildType, when it is a suffix of another build type, for example: release/betaRelease
        project.android.applicationVariants.all { applicationVariant ->
            String variantBuildType = applicationVariant.buildType.name.capitalize()
            if (!variantBuildType.equals(buildType) && variantBuildType.endsWith(buildType)) {
                // For build type "Release", another variant with "BetaRelease" adds the fragment
                // "Beta", taken from the front of the longer name.
                commonSuffixesOrPrefixes << variantBuildType.substring(0,variantBuildType.length()-buildType.length())
            }
        }

        List tasks = []
        // Despite the parameter names, the start and end are compared literally with startsWith
        // and endsWith, not as regexes.
        String taskNameStart = prefixRegex + flavor
        String taskNameEnd = buildType + suffixRegex
        for (Task task : project.tasks) {
            String taskName = task.name
            if (taskName.startsWith(taskNameStart) && taskName.endsWith(taskNameEnd)) {
                // The middle is what lies between the two ends: "processFreeArmReleaseResources"
                // with start "processFree" and end "ReleaseResources" leaves "Arm".
                String middle = taskName.substring(taskNameStart.length(), taskName.length()-taskNameEnd.length())

                // skip tasks that belong to another variant sharing this flavor or build type
                boolean belongsToOtherVariant = false
                for (String commonPart : commonSuffixesOrPrefixes) {
                    // A middle such as "HighArm" contains the fragment "High", so that task is
                    // treated as a "FreeHigh" variant's task and left out.
                    if (middle.contains(commonPart)) {
                        belongsToOtherVariant = true
                        break
                    }
                }

                if (!belongsToOtherVariant) {
                    tasks << task
                }
            }

        }

        return tasks
    }

}
