/*
 * Runs the wrapper for a variant; VariantContext holds one.
 */
package com.safedk.gradleplugin.tasks

class WrapperExecutor {
}
