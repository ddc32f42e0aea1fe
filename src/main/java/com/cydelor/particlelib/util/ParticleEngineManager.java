/*
 * Tracks native particle engine handles as an undoable stack of fragments. particleFragmentList
 * holds the live fragments, newest last, and tempFragmentList holds withdrawn ones so they can be
 * restored. Removing moves the newest live fragment to the withdrawn list, reverting moves the
 * newest withdrawn one back, and adding a new fragment permanently releases everything withdrawn.
 * Lifecycle, draw, seek and touch calls are forwarded to each live handle through BZParticleUtil,
 * while pause and surface creation reach withdrawn ones as well.
 */
package com.cydelor.particlelib.util;

import com.cydelor.particlelib.BZParticleUtil;

import java.util.ArrayList;
import java.util.List;

public class ParticleEngineManager {
    /**
     * Live fragments in the order they were added; the last entry is the current fragment.
     */
    private List<Long> particleFragmentList = new ArrayList<>();
    /**
     * Withdrawn fragments, most recently withdrawn last, kept paused-capable until restored or
     * released.
     */
    private List<Long> tempFragmentList = new ArrayList<>();

    public void addParticleFragment(Long particleFragment) {
        // A zero handle is ignored; a null argument throws NullPointerException when unboxed for
        // this comparison.
        if (particleFragment == 0) {
            return;
        }
        particleFragmentList.add(particleFragment);

        //appending a new fragment releases all fragments that have been withdrawn
        for (Long temp :tempFragmentList) {
            BZParticleUtil.particlesOnPause(temp);
            BZParticleUtil.releaseParticleEngine(temp);
        }
        tempFragmentList.clear();
    }

    public void removeCurrentParticleFragment() {
        if (!particleFragmentList.isEmpty()) {
            tempFragmentList.add(particleFragmentList.get(particleFragmentList.size() - 1));
            // size() - 1 is an int, so this removes by index rather than searching for an equal
            // Long.
            particleFragmentList.remove(particleFragmentList.size() - 1);
        }
    }

    public int revertParticleFragment() {
        if (!tempFragmentList.isEmpty()) {
            // Restores from the end, so if A then B are withdrawn, B comes back first.
            particleFragmentList.add(tempFragmentList.get(tempFragmentList.size() - 1));
            tempFragmentList.remove(tempFragmentList.size() - 1);
        }
        // Returns how many withdrawn fragments remain: after withdrawing A and B, one revert
        // brings B back and returns 1.
        return tempFragmentList.size();
    }

    public int getParticleFragmentSize() {
        return particleFragmentList.size();
    }

    /**
     * Returns the live list itself, so changes made by the caller alter this manager's state.
     */
    public List<Long> getParticleFragments() { return particleFragmentList; };

    /**
     * Releases every handle in both lists, then leaves both lists empty.
     */
    public void releaseParticleFragment() {
        if (!particleFragmentList.isEmpty()) {
            for (Long particleFragment : particleFragmentList) {
                BZParticleUtil.releaseParticleEngine(particleFragment);
            }
            particleFragmentList.clear();
        }
        if (!tempFragmentList.isEmpty()) {
            for (Long particleFragment : tempFragmentList) {
                BZParticleUtil.releaseParticleEngine(particleFragment);
            }
            tempFragmentList.clear();
        }
    }

    public void particlesOnSurfaceChanged(int screenWidth, int screenHeight, int screenWidthRate, int screenHeightRate) {
        for (Long particleFragment: particleFragmentList) {
            BZParticleUtil.particlesOnSurfaceChanged(particleFragment, screenWidth, screenHeight, screenWidthRate, screenHeightRate);
        }
    }

    public void particlesOnDrawFrame(long currentTime) {
        //render all fragments
        for (Long particleFragment : particleFragmentList) {
            BZParticleUtil.particlesOnDrawFrame(particleFragment, currentTime);
        }
    }

    public void particlesOnDrawCurrentFrame(long currentTime) {
        //render current fragment
        if (!particleFragmentList.isEmpty()) {
            // Draws only the newest live fragment; with no live fragments nothing happens.
            BZParticleUtil.particlesOnDrawFrame(particleFragmentList.get(particleFragmentList.size() - 1), currentTime);
        }
    }

    public int particlesSeek(long sequenceTime, boolean isEdit, float scaleRate) {
        for (Long particleFragment : particleFragmentList) {
            BZParticleUtil.particlesSeek(particleFragment, sequenceTime, isEdit, scaleRate);
        }
        // Seeks every live fragment and returns 0 regardless of their results.
        return 0;
    }

    public void particlesTouchEvent(float percentX, float percentY) {
        for (Long particleFragment : particleFragmentList) {
            BZParticleUtil.particlesTouchEvent(particleFragment, percentX, percentY);
        }
    }

    /**
     * Withdrawn fragments are paused as well, since they still hold engines that may be restored.
     */
    public void particlesOnPause() {
        for (Long temp: particleFragmentList) {
            BZParticleUtil.particlesOnPause(temp);
        }
        for (Long temp: tempFragmentList) {
            BZParticleUtil.particlesOnPause(temp);
        }
    }

    public void particlesOnSurfaceCreated() {
        for (Long temp: particleFragmentList) {
            BZParticleUtil.particlesOnSurfaceCreated(temp);
        }
        for (Long temp: tempFragmentList) {
            BZParticleUtil.particlesOnSurfaceCreated(temp);
        }
    }
}
