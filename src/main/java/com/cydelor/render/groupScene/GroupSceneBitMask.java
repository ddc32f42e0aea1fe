/*
 * Bit positions 0 to 13, one per GroupSceneState flag in declaration order. The values match
 * GroupSceneStateBitMask exactly.
 */
package com.cydelor.render.groupScene;

interface GroupSceneBitMask {
    int BIT_VALID = 0;
    int BIT_MOUTH = 1;
    int BIT_BLINK = 2;
    int BIT_NEEDFACE = 3;
    int BIT_NEEDMOUTH = 4;
    int BIT_NEEDBLINK = 5;
    int BIT_FRONTCAM = 6;
    int BIT_BACKCAM = 7;
    int BIT_LANDSCAPE = 8;
    int BIT_PORTRAIT = 9;
    int BIT_NEEDVIDEO = 10;
    int BIT_FOURGRID = 11;
    int BIT_BGM = 12;
    int BIT_MAGIC = 13;
}
