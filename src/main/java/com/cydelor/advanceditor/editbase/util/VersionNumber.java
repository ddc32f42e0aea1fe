/*
 * Holds a two-part version and compares it major part first, then minor part.
 */
package com.cydelor.advanceditor.editbase.util;

/**
 * Description: 版本号对象
 */
public class VersionNumber {
    //主版本号
    private int mPreVersion;
    //次版本号
    private int mSuffVersion;

    /**
     * Negative parts are clamped to 0 here, but the setters store values unchanged.
     */
    public VersionNumber(int preVersion, int suffVersion) {
        mPreVersion = preVersion < 0 ? 0 : preVersion;
        mSuffVersion = suffVersion < 0 ? 0 : suffVersion;
    }

    public int getmPreVersion() {
        return mPreVersion;
    }

    public void setmPreVersion(int mPreVersion) {
        this.mPreVersion = mPreVersion;
    }

    public int getmSuffVersion() {
        return mSuffVersion;
    }

    public void setmSuffVersion(int mSuffVersion) {
        this.mSuffVersion = mSuffVersion;
    }

    /**
     * The comparison is strict. 2.0 beats 1.9, 1.3 against 1.3 gives false, and any version beats
     * null.
     */
    public boolean bigThan(VersionNumber versionNumber) {
        if (versionNumber == null) {
            return true;
        }

        if (mPreVersion > versionNumber.mPreVersion) {
            return true;
        }

        if (mPreVersion == versionNumber.mPreVersion && mSuffVersion > versionNumber.mSuffVersion) {
            return true;
        }

        return false;
    }
}
