/*
 * Keeps every entry it created in one list guarded by lock and hands entries out by key. State 0
 * means free, -1 handed out and -2 released. acquireCodec first looks for a free entry with equal
 * mime type, type and direction, ageing the other entries along the way; failing that, it creates
 * an entry outside the lock and adds it. returnCodec marks an entry free again, while releaseCodec
 * and releaseAllCodecs drop entries from the list and queue them on CodecReleaseManager.
 */
package com.cydelor.codecsdk.base.pool;

import android.media.MediaCodec;

import com.cydelor.common.utils.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pool of reusable {@link android.media.MediaCodec} instances.
 */
class CodecPool {
    /**
     * Monitors are reentrant, so nested calls on one thread, such as findReuseCodec to
     * checkCodecStatus to releaseCodec, take this lock again without blocking.
     */
    private final Object lock = new byte[1];
    /**
     * checkCodecStatus adds one miss for each scan that passes over a free entry and releases the
     * entry once its count exceeds 5. A non-matching entry starting at 0 reaches 6 after six scans
     * and is released on the seventh.
     */
    private static final int MAX_MISS_COUNT = 5;
    /**
     * removeOverCodecs acts only when more than 6 entries are free, and then it releases every
     * free entry, not just the excess: with 7 free, all 7 go.
     */
    private static final int MAX_FREE_LIST = 6;

    private List<CodecEntry> codecs;

    public CodecPool() {
        this.codecs = new ArrayList<>();
    }

    /**
     * Returns null when creation throws IOException. Creation runs outside the lock, so two
     * threads asking for the same key at once may each get a new entry.
     */
    public CodecEntry acquireCodec(CodecKey key) {
        synchronized (lock) {
            if (codecs != null) {
                CodecEntry codecEntry = findReuseCodec(key);
                if (codecEntry != null) {
                    Logger.logf("CodecPool", "findReuseCodec success action: " + describeAction(codecEntry)
                            + " codec: " + codecEntry, new Object[0]);
                    // The entry is marked as handed out before pruning, so removeOverCodecs does
                    // not count it as free and release it.
                    codecEntry.setState(-1);
                    removeOverCodecs();
                    return codecEntry;
                }
            }
        }

        try {
            Logger.logf("CodecPool", "createCodec start", new Object[0]);
            CodecEntry codecEntry = createCodec(key);
            Logger.logf("CodecPool", "createCodec end", new Object[0]);
            // createCodec leaves the state at 0. Setting -1 before the entry joins the list keeps
            // a concurrent findReuseCodec from handing it to a second caller.
            codecEntry.setState(-1);
            addToPool(codecEntry);
            Logger.logf("CodecPool", "create new codec mime " + key.getMimeType()
                    + " action: " + describeAction(codecEntry) + " codec: " + codecEntry, new Object[0]);
            return codecEntry;
        } catch (IOException e) {
            Logger.info("CodecPool", "Codec pool get codec fail!");
        }

        return null;
    }

    /**
     * add a codec to the pool.
     */
    private void addToPool(CodecEntry codecEntry) {
        synchronized (lock) {
            codecs.add(codecEntry);
            Logger.logf("CodecPool", "addCodec to pool  codecAction: "
                    + describeAction(codecEntry) + " current pool size:  " + getPoolSize(), new Object[0]);
        }
    }

    int getPoolSize() {
        synchronized (lock) {
            return codecs.size();
        }
    }

    /**
     * The first reusable entry wins and its missCount resets to 0. Every other entry, before or
     * after it, goes through checkCodecStatus, so each acquire also ages idle entries and evicts
     * stale ones.
     */
    private CodecEntry findReuseCodec(CodecKey key) {
        CodecEntry candidate = null;
        boolean found = false;
        synchronized (lock) {
            Logger.logf("CodecPool", "findReuseCodec currentSize: " + codecs.size(), new Object[0]);
            // iterate over a copy, checkCodecStatus may remove entries from codecs
            for (CodecEntry codecEntry : new ArrayList<>(codecs)) {
                if (!found) {
                    if (isReusable(key, codecEntry)) {
                        candidate = codecEntry;
                        candidate.setMissCount(0);
                        found = true;
                    } else {
                        checkCodecStatus(codecEntry);
                    }
                } else {
                    checkCodecStatus(codecEntry);
                }
            }
        }

        return candidate;
    }

    private void removeOverCodecs() {
        synchronized (lock) {
            ArrayList<CodecEntry> freeCodecs = collectFreeCodecs();
            if (freeCodecs.size() > MAX_FREE_LIST) {
                Logger.logf("CodecPool", "removeOverCodec freeListSize: " + freeCodecs.size(), new Object[0]);
                for (int i = 0; i < freeCodecs.size(); i++) {
                    CodecEntry entry = freeCodecs.get(i);
                    releaseCodec(entry);
                }
            }
        }
    }

    private ArrayList<CodecEntry> collectFreeCodecs() {
        synchronized (lock) {
            ArrayList<CodecEntry> freeCodecs = new ArrayList<>();
            for (int i = 0; i < codecs.size(); i++) {
                CodecEntry codecEntry = codecs.get(i);
                if (codecEntry.getState() == 0) {
                    freeCodecs.add(codecEntry);
                }
            }
            return freeCodecs;
        }
    }

    private String describeAction(CodecEntry codecEntry) {
        return codecEntry.getKey().getDirection() == 0 ? "decoder" : "encoder";
    }

    /**
     * findReuseCodec calls this with lock held. An entry past the limit is released whatever its
     * state; otherwise only a free entry gains a miss.
     */
    private void checkCodecStatus(CodecEntry codecEntry) {
        int missCounts = codecEntry.getMissCount();
        if (missCounts > MAX_MISS_COUNT) {
            Logger.logf("CodecPool", "checkCodecStatus missCounts too large release codec: " + missCounts + " " + codecEntry, new Object[0]);
            releaseCodec(codecEntry);
        } else if (codecEntry.getState() == 0) {
            Logger.logf("CodecPool", "checkCodecStatus missCounts : "
                    + missCounts + " action: " + describeAction(codecEntry) + " codec: " + codecEntry, new Object[0]);
            missCounts += 1;
            codecEntry.setMissCount(missCounts);
        }
    }

    public void releaseCodec(CodecEntry codecEntry) {
        synchronized (lock) {
            codecEntry.setState(-2);
            // Removal is by identity, since CodecEntry does not override equals. An entry that is
            // not in the list is still marked -2 and queued.
            codecs.remove(codecEntry);
            Logger.logf("CodecPool", "releaseCodec current pool codec size: " + codecs.size(), new Object[0]);
            CodecReleaseManager.getInstance().queueRelease(codecEntry);
        }
    }

    /**
     * release all codecs in the pool.
     */
    public void releaseAllCodecs(boolean wait, int waitTimeout) {
        // Every entry is queued, including ones still handed out, and then the list is cleared.
        // With wait set, the notify message is sent after all the release messages. The thread
        // then blocks in waitForRelease while still holding lock, so other pool calls wait as
        // well.
        synchronized (lock) {
            Logger.logf("CodecPool", "releaseAllCodec", new Object[0]);
            for (CodecEntry codecEntry : codecs) {
                codecEntry.setState(-2);
                CodecReleaseManager.getInstance().queueRelease(codecEntry);
            }
            codecs.clear();

            if (wait) {
                CodecReleaseManager.getInstance().postNotify();
                CodecReleaseManager.getInstance().waitForRelease(waitTimeout);
            }
        }
    }

    /**
     * reset the codec you no longer use, put it back to pool.
     */
    public void returnCodec(CodecEntry codecEntry) {
        // Only an entry still in the list becomes free again. A released entry has already been
        // removed, so it keeps state -2 and is never reused.
        synchronized (lock) {
            for (CodecEntry codec : codecs) {
                if (codecEntry == codec) {
                    codec.setState(0);
                    Logger.debug("CodecPool", "release codec to pool  " + codec);
                    break;
                }
            }
        }
    }

    /**
     * Any type other than 0 yields an entry with its key but no codec and state 0.
     */
    private CodecEntry createCodec(CodecKey key) throws IOException {
        // MediaCodec's create methods throw IOException when no codec fits the mime type, and
        // acquireCodec reports that as null. With type 0 and a direction other than 0 or 1, the
        // codec stays null while the entry is still marked free.
        String mimeType = key.getMimeType();
        int type = key.getType();
        int direction = key.getDirection();

        CodecEntry entry = new CodecEntry();
        entry.setKey(key);
        if (type == 0) {
            MediaCodec codec = null;
            if (direction == 0) {
                codec = MediaCodec.createDecoderByType(mimeType);
            } else if (direction == 1) {
                codec = MediaCodec.createEncoderByType(mimeType);
            }
            entry.setKey(key);
            entry.setState(0);
            entry.setMissCount(0);
            entry.setMediaCodec(codec);
        }
        return entry;
    }

    /**
     * check codecEntry available.
     */
    private boolean isReusable(CodecKey key, CodecEntry codecEntry) {
        // Compares fields because CodecKey has no equals. The requested key's mime type must be
        // non-null, while a null mime type on the entry only fails the match.
        String mimeType = key.getMimeType();
        int direction = key.getDirection();
        int type = key.getType();
        boolean isReusable = mimeType.equals(codecEntry.getKey().getMimeType())
                && direction == codecEntry.getKey().getDirection()
                && type == codecEntry.getKey().getType()
                && codecEntry.getState() == 0;
        return isReusable;
    }
}
