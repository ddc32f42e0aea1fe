/*
 * Package-private marker that extends EditEngine for BeautyEngine; it adds no members.
 */
package com.cydelor.beautyedit;

import com.cydelor.advanceditor.editbase.engine.EditEngine;

interface BeautyEditEngine extends EditEngine {

}
