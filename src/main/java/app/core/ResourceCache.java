/*
 * Caches four kinds of loaded resources in static parallel arrays: animation data, images, raw
 * byte payloads and text strings, each slot tagged with a group id byte. On a miss, the load
 * methods load from storage and append a slot by growing the arrays by one. Animation and image
 * lookups prefer a hit in the requested group, then any other group; blob lookup ignores groups.
 * evictGroup nulls every slot of one group across all four caches, then compacts each cache to its
 * surviving slots or drops it entirely. totalCost keeps the summed pixel area of cached images in
 * step with the image cache.
 */
package app.core;

import app.ui.Screen;
import drawing.CanvasImage;

public final class ResourceCache {
    /**
     * Index i in entries, keys, flagsA, flagsB and groups describes the same cached animation, so
     * every change has to touch all five arrays together or the indices drift apart.
     */
    private static AnimationData[] entries;
    private static String[] keys;
    private static boolean[] flagsA;
    private static boolean[] flagsB;
    private static byte[] groups;
    /**
     * Image cache; objectKeys and objectGroups run parallel to it by index.
     */
    private static CanvasImage[] objects;
    private static String[] objectKeys;
    private static byte[] objectGroups;
    /**
     * Byte payload cache, parallel by index with blobKeys and blobGroups.
     */
    private static byte[][] blobs;
    private static String[] blobKeys;
    private static byte[] blobGroups;
    /**
     * Text cache, parallel by index with textKeys and textGroups.
     */
    private static String[] texts;
    private static String[] textKeys;
    private static byte[] textGroups;
    /**
     * Sum of width times height over cached images; a 64 by 32 image adds 2048 when it is cached
     * and subtracts 2048 when its group is evicted.
     */
    private static int totalCost = 0;

    /**
     * Each cache goes through two steps: a marking pass nulls every slot whose group equals
     * groupId and counts the non-null slots left, then a compaction builds arrays sized to that
     * count. For example groups {1, 2, 1} with groupId 1 leave one survivor, so the arrays are
     * rebuilt with length one holding the former middle slot. Slots of other groups that were
     * already null are also dropped by the compaction.
     */
    public static synchronized void evictGroup(int groupId) {
        int kept = 0;
        for (int i = 0; entries != null && i < entries.length; i++) {
            // Each animation slot is handled inside its own try, so an exception on one slot is
            // printed and the loop carries on with the next slot.
            try {
                if (groups[i] == groupId) {
                    entries[i] = null;
                    keys[i] = null;
                    flagsA[i] = false;
                    flagsB[i] = false;
                }

                if (entries[i] != null) {
                    kept++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Compaction happens only when at least one slot is empty; with no survivors the five
        // arrays become null, the same state as before anything was cached.
        if (entries != null && kept < entries.length) {
            if (kept == 0) {
                entries = null;
                keys = null;
                flagsA = null;
                flagsB = null;
                groups = null;
            } else {
                AnimationData[] nextEntries = new AnimationData[kept];
                String[] nextKeys = new String[kept];
                byte[] nextGroups = new byte[kept];
                boolean[] nextFlagsA = new boolean[kept];
                boolean[] nextFlagsB = new boolean[kept];
                int index = 0;

                for (int i = 0; entries != null && i < entries.length; i++) {
                    if (entries[i] != null) {
                        nextEntries[index] = entries[i];
                        nextKeys[index] = keys[i];
                        nextGroups[index] = groups[i];
                        nextFlagsA[index] = flagsA[i];
                        nextFlagsB[index] = flagsB[i];
                        index++;
                    }
                }

                entries = nextEntries;
                keys = nextKeys;
                groups = nextGroups;
                flagsA = nextFlagsA;
                flagsB = nextFlagsB;
            }
        }

        int keptObjects = 0;
        for (int i = 0; objects != null && i < objects.length; i++) {
            if (objectGroups[i] == groupId) {
                // The image's area is subtracted before its reference is cleared, so totalCost
                // keeps matching the area of the images still cached.
                if (objects[i] != null) {
                    totalCost -= objects[i].getWidth() * objects[i].getHeight();
                    objects[i] = null;
                }
                objectKeys[i] = null;
            }

            if (objects[i] != null) {
                keptObjects++;
            }
        }

        // keptObjects counts exactly the non-null image slots, which is the size shrinkObjects
        // requires.
        shrinkObjects(keptObjects);
        int keptBlobs = 0;

        for (int i = 0; blobs != null && i < blobs.length; i++) {
            if (blobGroups[i] == groupId) {
                blobs[i] = null;
                blobKeys[i] = null;
            }

            if (blobs[i] != null) {
                keptBlobs++;
            }
        }

        // Same compaction as for animations, applied to the three blob arrays.
        if (blobs != null && keptBlobs < blobs.length) {
            if (keptBlobs == 0) {
                blobs = null;
                blobKeys = null;
                blobGroups = null;
            } else {
                byte[][] nextBlobs = new byte[keptBlobs][];
                String[] nextBlobKeys = new String[keptBlobs];
                byte[] nextBlobGroups = new byte[keptBlobs];
                int index = 0;

                for (int i = 0; blobs != null && i < blobs.length; i++) {
                    if (blobs[i] != null) {
                        nextBlobs[index] = blobs[i];
                        nextBlobKeys[index] = blobKeys[i];
                        nextBlobGroups[index] = blobGroups[i];
                        index++;
                    }
                }

                blobs = nextBlobs;
                blobKeys = nextBlobKeys;
                blobGroups = nextBlobGroups;
            }
        }

        int keptTexts = 0;

        for (int i = 0; texts != null && i < texts.length; i++) {
            if (textGroups[i] == groupId) {
                texts[i] = null;
                textKeys[i] = null;
            }

            if (texts[i] != null) {
                keptTexts++;
            }
        }

        shrinkTexts(keptTexts);
    }

    /**
     * Drops all four caches at once and resets totalCost, with no per-group bookkeeping.
     */
    public static void clear() {
        entries = null;
        flagsA = null;
        flagsB = null;
        groups = null;
        keys = null;
        objects = null;
        objectKeys = null;
        objectGroups = null;
        totalCost = 0;
        blobs = null;
        blobKeys = null;
        blobGroups = null;
        texts = null;
        textKeys = null;
        textGroups = null;
    }

    /**
     * Rebuilds the image arrays to hold only non-null slots, in their original order. keepCount
     * must equal the number of non-null slots, because the new arrays are sized from it and a
     * smaller value would overrun index while copying. A keepCount of zero nulls the arrays; a
     * value not below the current length leaves them unchanged.
     */
    private static synchronized void shrinkObjects(int keepCount) {
        if (objects != null && keepCount < objects.length) {
            if (keepCount == 0) {
                objects = null;
                objectKeys = null;
                objectGroups = null;
            } else {
                CanvasImage[] nextObjects = new CanvasImage[keepCount];
                String[] nextKeys = new String[keepCount];
                byte[] nextGroups = new byte[keepCount];
                int index = 0;

                for (int i = 0; objects != null && i < objects.length; i++) {
                    if (objects[i] != null) {
                        nextObjects[index] = objects[i];
                        nextKeys[index] = objectKeys[i];
                        nextGroups[index] = objectGroups[i];
                        index++;
                    }
                }

                objects = nextObjects;
                objectKeys = nextKeys;
                objectGroups = nextGroups;
            }
        }
    }

    /**
     * Same contract as shrinkObjects, for the three text arrays: keepCount must be the number of
     * non-null texts, and zero clears the cache.
     */
    public static synchronized void shrinkTexts(int keepCount) {
        if (texts != null && keepCount < texts.length) {
            if (keepCount == 0) {
                texts = null;
                textKeys = null;
                textGroups = null;
            } else {
                String[] nextTexts = new String[keepCount];
                String[] nextKeys = new String[keepCount];
                byte[] nextGroups = new byte[keepCount];
                int index = 0;

                for (int i = 0; texts != null && i < texts.length; i++) {
                    if (texts[i] != null) {
                        nextTexts[index] = texts[i];
                        nextKeys[index] = textKeys[i];
                        nextGroups[index] = textGroups[i];
                        index++;
                    }
                }

                texts = nextTexts;
                textKeys = nextKeys;
                textGroups = nextGroups;
            }
        }
    }

    /**
     * Passes null uniq arrays, uniqAll of -1 and useEnemyCode false; lookup and caching follow
     * loadEntry.
     */
    public static AnimationData openEntry(String path, String data, boolean optimized, int groupId) {
        return loadEntry(path, data, null, null, null, null, -1, optimized, false, groupId);
    }

    /**
     * Returns a cached AnimationData when one fits, otherwise builds, loads and caches a new one.
     * A negative groupId skips the lookup entirely, but the newly loaded entry is still appended
     * under that id. If load(path) returns false, the unloaded object is returned without being
     * cached, so the result is non-null either way.
     */
    public static AnimationData loadEntry(String path, String data, String[] uniq, String[] uniq2, int[] uniqY, int[] uniqX, int uniqAll, boolean animOptimized, boolean useEnemyCode, int groupId) {
        CommonUtil.baseName(path);
        AnimationData result = null;
        boolean cached = false;

        if (groupId >= 0) {
            for (int i = 0; entries != null && i < entries.length; i++) {
                // Candidates need the same group and fileName. The flag test below never skips
                // when maxPlayers is zero. A negative maxPlayers skips every candidate, since
                // maxPlayers <= 0 and maxPlayers != 0 are then both true.
                if (groups[i] == groupId && entries[i] != null && entries[i].fileName.equals(path)) {
                    // With a positive maxPlayers a cached entry must also match both flags
                    if ((Screen.maxPlayers <= 0 || animOptimized != flagsA[i] || useEnemyCode != flagsB[i]) && Screen.maxPlayers != 0) {
                        continue;
                    }

                    if (entries[i].matches(path, uniq, uniq2)) {
                        result = entries[i];
                        cached = true;
                        break;
                    }
                }
            }

            // Fallback pass with the same tests over entries from other groups, so an animation
            // already loaded under one group is reused rather than loaded again.
            if (!cached) {
                for (int i = 0; entries != null && i < entries.length; i++) {
                    if (groups[i] != groupId && entries[i] != null && entries[i].fileName.equals(path)) {
                        if ((Screen.maxPlayers <= 0 || animOptimized != flagsA[i] || useEnemyCode != flagsB[i]) && Screen.maxPlayers != 0) {
                            continue;
                        }

                        if (entries[i].matches(path, uniq, uniq2)) {
                            result = entries[i];
                            cached = true;
                            break;
                        }
                    }
                }
            }
        }

        if (!cached) {
            result = new AnimationData();
            if (result.load(path)) {
                result.loadFrames(data, uniq, uniq2, uniqY, uniqX, uniqAll, animOptimized, useEnemyCode, groupId);
                // The arrays grow by one per new entry; keys, flags and groups are appended in the
                // same order so their indices stay aligned with entries.
                if (entries == null) {
                    entries = new AnimationData[1];
                } else {
                    AnimationData[] temp = new AnimationData[entries.length + 1];
                    System.arraycopy(entries, 0, temp, 0, entries.length);
                    entries = temp;
                }

                entries[entries.length - 1] = result;
                keys = CommonUtil.appendString(keys, path);
                flagsA = CommonUtil.appendBoolean(flagsA, animOptimized);
                flagsB = CommonUtil.appendBoolean(flagsB, useEnemyCode);
                groups = CommonUtil.appendByte(groups, groupId);
            }
        }

        return result;
    }

    /**
     * Lookup compares keys across every group regardless of groupId, and a hit is returned as a
     * fresh copy so changes the caller makes never reach the cached bytes.
     */
    public static byte[] loadBlob(String filename, int groupId) {
        byte[] payload = null;
        boolean cached = false;

        for (int i = 0; blobKeys != null && i < blobKeys.length; i++) {
            if (blobKeys[i] != null && CommonUtil.sameResource(blobKeys[i], filename)) {
                payload = new byte[blobs[i].length];
                System.arraycopy(blobs[i], 0, payload, 0, blobs[i].length);
                cached = true;
                break;
            }
        }

        if (!cached) {
            // Names ending in .gf, .png or .jpg, in any letter case, go through loadResource;
            // every other name goes through loadBytes.
            if (!filename.toLowerCase().endsWith(".gf") && !filename.toLowerCase().endsWith(".png") && !filename.toLowerCase().endsWith(".jpg")) {
                payload = CommonUtil.loadBytes(filename);
            } else {
                payload = CommonUtil.loadResource(filename);
            }

            // A failed load returns null and leaves the cache unchanged.
            if (payload == null) {
                return null;
            }

            // Only a non-negative groupId stores the payload, and the stored array is a clone,
            // separate from the one returned.
            if (groupId >= 0) {
                if (blobs == null) {
                    blobs = new byte[1][];
                } else {
                    byte[][] temp = new byte[blobs.length + 1][];
                    System.arraycopy(blobs, 0, temp, 0, blobs.length);
                    blobs = temp;
                }

                blobs[blobs.length - 1] = payload.clone();
                blobKeys = CommonUtil.appendString(blobKeys, filename);
                blobGroups = CommonUtil.appendByte(blobGroups, groupId);
            }
        }

        return payload;
    }

    /**
     * Loads under group 0.
     */
    public static CanvasImage loadObject(String resourceName) {
        return loadObject(resourceName, 0);
    }

    /**
     * Returns the cached image instance itself, not a copy, so callers asking for the same
     * resource share one object. Hits in groupId win over hits in other groups; a negative groupId
     * bypasses the cache for both lookup and storage.
     */
    public static CanvasImage loadObject(String resourceName, int groupId) {
        CanvasImage image = null;
        boolean cached = false;

        if (groupId >= 0) {
            for (int i = 0; objectKeys != null && i < objectKeys.length; i++) {
                if (objectGroups[i] == groupId && objectKeys[i] != null && CommonUtil.sameResource(objectKeys[i], resourceName)) {
                    image = objects[i];
                    cached = true;
                    break;
                }
            }

            if (!cached) {
                for (int i = 0; objectKeys != null && i < objectKeys.length; i++) {
                    if (objectGroups[i] != groupId && objectKeys[i] != null && CommonUtil.sameResource(objectKeys[i], resourceName)) {
                        image = objects[i];
                        cached = true;
                        break;
                    }
                }
            }
        }

        if (!cached) {
            image = CommonUtil.loadImage(resourceName);
            if (image == null) {
                return null;
            }

            if (groupId >= 0) {
                if (objects == null) {
                    objects = new CanvasImage[1];
                } else {
                    CanvasImage[] temp = new CanvasImage[objects.length + 1];
                    System.arraycopy(objects, 0, temp, 0, objects.length);
                    objects = temp;
                }

                objects[objects.length - 1] = image;
                objectKeys = CommonUtil.appendString(objectKeys, resourceName);
                objectGroups = CommonUtil.appendByte(objectGroups, groupId);
                totalCost += image.getWidth() * image.getHeight();
            }
        }

        return image;
    }
}
