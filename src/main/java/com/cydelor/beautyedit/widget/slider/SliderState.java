/*
 * States of the slider model; advance only acts while AUTO, and a finished fling ends in NONE.
 */
package com.cydelor.beautyedit.widget.slider;

public enum SliderState
{
	PXE_SLIDER_STATE_NONE, 
    PXE_SLIDER_STATE_DOWN, 
    PXE_SLIDER_STATE_MOVE, 
    PXE_SLIDER_STATE_UPUP,
    PXE_SLIDER_STATE_STAP,
    PXE_SLIDER_STATE_AUTO;
}
