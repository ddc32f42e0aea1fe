/*
 * Maps an integer type code to a newly built parameter object, with a fresh instance on each call.
 * The chain compares the code against fixed constants that are all distinct, so the order of the
 * branches does not change the result. Several codes share one class, and a code that is not
 * listed falls through to null.
 */
package com.cydelor.render.param;

/**
 * Create ParamBase object by type.
 */
public class ParamFactory {

    public static ParamBase create(int type) {
        // Codes 0x2000 and 0x1301 both produce a ParamEmpty.
        if (type == 0x2000) { // Effect
            return new ParamEmpty();
        } else if (type == 0x1301) { // Filter
            return new ParamEmpty();
        } else if (type == 0xA001) { // Track
            return new ParamTrack();
        } else if (type == 0xA003 || type == 0xA004) { // Deform2
            return new ParamSmear();
        } else if (type == 0xA002) { // Array
            return new ParamList();
        } else if (type == 0xA005) { // Affine
            return new ParamAffine();
        } else if (type == 0x2030) { // BlurRadius
            return new ParamBlurRadius();
        } else if (type == 0xA301) { // FilterOverlay
            return new ParamFilterOverlay();
        } else if (type == 0xA101) { //Glitch
            return new ParamGlitch();
        } else if (type == 0x1000) { //Filter
            // 0x1000 yields FilterParam, whereas 0x1301, also labelled Filter above, yields
            // ParamEmpty.
            return new FilterParam();
        } else if (type == 0xA302) { //Colorkey
            return new ParamColorKey();
        } else if (type == 0xA303) { //Image
            return new ParamImage();
        } else if (type == 0x1400) {
            return new ParamLayerTransform();
        } else if (type == 0xA201 || type == 0xA202 || type == 0xA203) {
            return new ParamTransBlur();
        } else if (type == 0x2010) { //Beauty
            return new ParamBeautyGPU();
        } else if (type == 0x2011) { //BeautyVideo
            return new ParamBeautyVideo();
        } else if (type == 0x2012) { //BeautyTune
            return new ParamBeautyTune();
        } else if (type == 0x2031) {
            return new ParamFacialShape();
        } else if (type == 0x2040) { //Sticker2D
            return new ParamSticker();
        } else if (type == 0x2041) { //FaceWarp
            return new ParamFaceWarp();
        } else if (type == 0x2020) { //Makeup
            return new ParamMakeup();
        } else if (type == 0x2021) { //Name
            return new ParamNamed();
        } else if (type == 0x2042) {
            return new ParamDeform();
        } else if (type == 0x1100) {
            return new ParamBrightNess();
        } else if (type == 0x1101) {
            return new ParamColorAdjust();
        } else if (type == 0x87) {
            return new ParamAlphaMix();
        } else if (type == 0xA204) {
            return new ParamBlurAlphaMix2();
        } else if (type == 0x89) {
            return new ParamIndexed();
        } else if (type == 0xA006) {
            return new ParamMode();
        } else if (type == 0xA102) { // Muscle
            return new ParamMuscle();
        } else if (type == 0x2101) {
            return new ParamText();
        } else if (type == 0xAA01) {
            return new ParamSpirit();
        } else if (type == 0xA011) {
            return new ParamControlPoint();
        } else if (type == 0x3F25) {
            return new ParamTimedResource();
        } else if (type == 0x1500) {
            return new ParamBling();
        } else if (type == 0xB001) {
            return new ParamAlphaPair();
        } else if (type == 0xB003) {
            return new ParamResourcePath();
        } else if (type == 0xA401) {
            return new ParamRotation();
        }
        // An unknown code returns null, so each caller has to check the result before using it.
        return null;
    }
}
