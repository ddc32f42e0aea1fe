/*
 * Invokes the optional block with the stored new text layer id; does nothing if the block is null.
 */
package com.calnonex.component.staticedit

internal class NewTextLayerCallback(private val block: ((String) -> Unit)?, private val newTextLayerId: String) :
    () -> Unit {

    override fun invoke() {
        block?.invoke(newTextLayerId)
    }

}
