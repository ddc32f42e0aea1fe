/*
 * Turns face data and camera state into a sequence of numbered tips sent to a UserTipListener.
 * showFaceTips picks where the requirements come from by asking the StickerManager singleton: the
 * GroupSceneState when a group-scene sticker is active, otherwise the StickerState. Two parallel
 * methods walk these requirements in the same order of checks. Each enabled check sends one of two
 * codes, and in most checks one branch returns early, so a call sends the chain only up to that
 * point. The setters only store references, and nothing is sent until the chosen source has been
 * set.
 */
package com.melnetor.selfie.camera;

import com.melnetor.selfie.manager.StickerManager;
import com.cydelor.advanceditor.editbase.sticker.UserTipListener;
import com.cydelor.render.param.ParamFace;
import com.cydelor.render.sticker.StickerState;

public class FaceTipController {

    /**
     * Requirement source used when the group-scene flag is on; showConfigTips does nothing while
     * it is null.
     */
    private GroupSceneState config;
    /**
     * Requirement source used otherwise; showStickerTips does nothing while it is null.
     */
    private StickerState sticker;
    /**
     * May be null: every send is guarded, so the checks still run but no tip is delivered.
     */
    private UserTipListener tipListener;

    public void setSticker(StickerState stickerState) {
        sticker = stickerState;
    }

    public void setConfig(GroupSceneState groupSceneState) {
        config = groupSceneState;
    }

    public void setTipListener(UserTipListener userTipListener) {
        tipListener = userTipListener;
    }

    /**
     * The flag is read on every call, so switching stickers between frames changes the source
     * without clearing either stored state.
     */
    public void showFaceTips(ParamFace param, boolean isFront, boolean landscape) {
        if(StickerManager.getInstance().isGroupSceneSticker()) {
            showConfigTips(param, isFront, landscape);
        } else {
            showStickerTips(param, isFront, landscape);
        }
    }

    private void showConfigTips(ParamFace param, boolean isFront, boolean landscape) {
        // Returns before param is touched, so a null config sends no tips at all, not even 4096.
        if(config == null) return;
        //单张人脸
        if(config.isNeedFace) {
            // Only param.count comes from the face data, and it is read only when the face check
            // is on. With that check off, 4096 is sent whatever the count. The mouth and blink
            // states below are read from config itself.
            if(param.count <= 0) {
                if (tipListener != null) tipListener.showTip(4097);
                return;
            }
            else {
                if (tipListener != null) tipListener.showTip(4096);
            }
        }
        else {
            if (tipListener != null) tipListener.showTip(4096);
        }

        //前置
        if(config.isNeedFrontCam) {
            // Example: with the face check on, a count of 1, the front-camera check on and isFront
            // false, the listener gets 4096 and then 4098, and the call stops. The back-camera,
            // orientation, mouth, blink and video checks are not reached.
            if (!isFront) {
                if (tipListener != null) tipListener.showTip(4098);
                return;
            } else {
                if (tipListener != null) tipListener.showTip(4099);
            }
        }

        //后置
        if(config.isNeedBackCam) {
            if (isFront) {
                if (tipListener != null) tipListener.showTip(4100);
                return;
            } else {
                if (tipListener != null) tipListener.showTip(4101);
            }
        }

        //横拍
        if(config.isNeedLandscape) {
            if (landscape) {
                if (tipListener != null) tipListener.showTip(4104);
                return;
            } else {
                if (tipListener != null) tipListener.showTip(4105);
            }
        }

        //竖拍
        if(config.isNeedPortrait) {
            if (!landscape) {
                if (tipListener != null) tipListener.showTip(4102);
                return;
            } else {
                if (tipListener != null) tipListener.showTip(4103);
            }
        }

        //张嘴
        if(config.isNeedMouth) {
            // The open-mouth flag comes from config, not from param, so this step reflects
            // whatever that object holds at the time of the call.
            if(!config.isMouthOpen) {
                if (tipListener != null) tipListener.showTip(4112);
                return;
            }
            else {
                if (tipListener != null) tipListener.showTip(4113);
            }
        }
        else {
            // With the mouth check off, 4113 is still sent, the same code as a passing check. The
            // blink step below works the same way with 4116.
            if (tipListener != null) tipListener.showTip(4113);
        }

        //眨眼
        if(config.isNeedBlink) {
            if(!config.isEyeBlink) {
                if (tipListener != null) tipListener.showTip(4115);
                return;
            }
            else {
                if (tipListener != null) tipListener.showTip(4116);
            }
        }
        else {
            if (tipListener != null) tipListener.showTip(4116);
        }

        //录像
        if(config.isNeedVideo) {
            // Video is the last step and has no early return or alternative code: 4114 is sent
            // only when its flag is set, and nothing is sent otherwise.
            if (tipListener != null) tipListener.showTip(4114);
        }
    }

    /**
     * Mirrors showConfigTips step for step with the same codes, reading the flags from the
     * StickerState. Keep both methods in the same order when a check is added.
     */
    private void showStickerTips(ParamFace param, boolean isFront, boolean landscape) {
        if (sticker == null) return;
        //单张人脸
        if (sticker.isNeedFace) {
            if (param.count <= 0) {
                if (tipListener != null) {
                    tipListener.showTip(4097);
                }
                return;
            } else {
                if (tipListener != null) {
                    tipListener.showTip(4096);
                }
            }
        }
        else {
            if (tipListener != null) {
                tipListener.showTip(4096);
            }
        }

        //前置
        if (sticker.isNeedFrontCam) {
            if (!isFront) {
                if (tipListener != null) {
                    tipListener.showTip(4098);
                }
                return;
            }
            else {
                if (tipListener != null) {
                    tipListener.showTip(4099);
                }
            }
        }

        //后置
        if (sticker.isNeedBackCam) {
            if (isFront) {
                if (tipListener != null) {
                    tipListener.showTip(4100);
                }
                return;
            }
            else {
                if (tipListener != null) {
                    tipListener.showTip(4101);
                }
            }
        }

        //横拍
        if (sticker.isNeedLandscape) {
            if (landscape) {
                if (tipListener != null) {
                    tipListener.showTip(4104);
                }
                return;
            }
            else {
                if (tipListener != null) {
                    tipListener.showTip(4105);
                }
            }
        }

        //竖拍
        if (sticker.isNeedPortrait) {
            if (!landscape) {
                if (tipListener != null) {
                    tipListener.showTip(4102);
                }
                return;
            }
            else {
                if (tipListener != null) {
                    tipListener.showTip(4103);
                }
            }
        }

        //张嘴
        if (sticker.isNeedMouth) {
            if (!sticker.isMouthOpen) {
                if (tipListener != null) {
                    tipListener.showTip(4112);
                }
                return;
            }
            else {
                if (tipListener != null) {
                    tipListener.showTip(4113);
                }
            }
        }
        else {
            if (tipListener != null) {
                tipListener.showTip(4113);
            }
        }

        //眨眼
        if (sticker.isNeedBlink) {
            if (!sticker.isEyeBlink) {
                if (tipListener != null) {
                    tipListener.showTip(4115);
                }
                return;
            }
            else {
                if (tipListener != null) {
                    tipListener.showTip(4116);
                }
            }
        }
        else {
            if (tipListener != null) {
                tipListener.showTip(4116);
            }
        }

        //录像
        if (sticker.isNeedVideo) {
            if (tipListener != null) {
                tipListener.showTip(4114);
            }
        }
    }

}
