package com.calnonex.component.staticedit.param

/**
 * The static editor's store of per-layer edit parameters (StaticEditOps.editParam). The layer
 * edit operations that read and write it are not in the build yet, so it holds no members.
 */
class EditParamStore
