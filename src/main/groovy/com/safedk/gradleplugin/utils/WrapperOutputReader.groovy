/*
 * Reader of the wrapper's output for a variant; VariantContext holds one.
 */
package com.safedk.gradleplugin.utils

class WrapperOutputReader {
}
