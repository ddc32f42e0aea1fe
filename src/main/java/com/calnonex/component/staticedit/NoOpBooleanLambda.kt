/*
 * Provides one shared (Boolean) -> Unit that discards every value it receives.
 */
package com.calnonex.component.staticedit

/**
 * 忽略布尔结果的空回调
 */
internal object NoOpBooleanLambda : (Boolean) -> Unit {
    override operator fun invoke(value: Boolean) {
        // nothing
    }
}
