/*
 * Saves one waterfall response per file name in the cache directory from StorageUtil and reads it
 * back, either with a staleness flag or only when its sign matches. All reads and writes
 * synchronize on the single instance, so through this class a file is never read while it is being
 * rewritten. The file's modification time acts as the freshness clock: a write sets it, readBySign
 * refreshes it on a match, and readWithExpiry compares the file's age in seconds with the
 * response's strategy_expire_timestamp.
 */
package com.velrilio.sdk.adcache;

import android.text.TextUtils;

import com.velrilio.sdk.models.WaterfallResponse;
import com.velrilio.sdk.utils.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class WaterfallCache {

    private static WaterfallCache instance;

    /**
     * Creates the single instance on first use and checks for null twice, so the lock is taken
     * only while the instance is still unset.
     */
    public static WaterfallCache getInstance() {

        if (instance == null) {
            synchronized (WaterfallCache.class) {
                if (instance == null)
                    instance = new WaterfallCache();
            }
        }

        return instance;

    }

    private WaterfallCache() {
    }

    /**
     * Returns null when the file is missing, cannot be decoded, or has no waterfall. Otherwise it
     * returns a map whose "value" is the response and whose "key" is true when the data is stale.
     * Example: a file last modified 90 s ago with strategy_expire_timestamp 60 fails 90 < 60, so
     * "key" is true.
     */
    public Map<String, Object> readWithExpiry(String fileName) {

        Map<String, Object> map = null;
        File file = new File(StorageUtil.getCacheDir() + File.separator + fileName);

        synchronized (this) {
            if (file.exists()) {
                ObjectInputStream ois = null;
                FileInputStream fis = null;
                try {
                    // The age is taken before decoding and rounded down to whole seconds.
                    long time = (System.currentTimeMillis() - file.lastModified()) / 1000;
                    ois = new ObjectInputStream(fis = new FileInputStream(file));
                    WaterfallResponse waterfallResponse = WaterfallResponse.ADAPTER.decode(ois);
                    if (waterfallResponse != null && waterfallResponse.waterfall != null) {
                        map = new HashMap<>();
                        map.put("value", waterfallResponse);
                        if (time < waterfallResponse.waterfall.strategy_expire_timestamp) {
                            map.put("key", false);
                        } else {
                            map.put("key", true);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                } finally {
                    // Closing the object stream also closes the file stream under it. The file
                    // stream is closed on its own only when the object stream's constructor
                    // failed, for example when the stream header is missing.
                    if (ois != null) {
                        try {
                            ois.close();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else if (fis != null) {
                        try {
                            fis.close();
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * Writes only when the waterfall is present and strategy_expire_timestamp is positive. A zero
     * or negative value deletes any existing file instead, so later reads find nothing. A null
     * response throws inside the outer try and is printed.
     */
    public void writeCache(WaterfallResponse waterfallResponse, String fileName) {

        try {
            if (waterfallResponse.waterfall != null) {
                File file = new File(StorageUtil.getCacheDir() + File.separator + fileName);

                if (waterfallResponse.waterfall.strategy_expire_timestamp > 0) {
                    synchronized (this) {
                        ObjectOutputStream oos = null;
                        try {

                            if (file.exists()) {
                                file.delete();
                            }
                            // ObjectOutputStream writes a stream header that the ObjectInputStream
                            // constructors in both readers expect, so writer and readers must wrap
                            // the file the same way.
                            oos = new ObjectOutputStream(new FileOutputStream(file));
                            waterfallResponse.encode(oos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (oos != null) {
                                try {
                                    oos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } else {
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * An empty or null sign returns null without touching the disk. On a match, the modification
     * time is reset to now, which restarts the age that readWithExpiry measures. A mismatch leaves
     * the file untouched and returns null.
     */
    public WaterfallResponse readBySign(String sign, String fileName) {

        if (!TextUtils.isEmpty(sign)) {
            File file = new File(StorageUtil.getCacheDir() + File.separator + fileName);
            synchronized (this) {

                if (file.exists()) {
                    ObjectInputStream ois = null;
                    FileInputStream fis = null;
                    try {
                        ois = new ObjectInputStream(fis = new FileInputStream(file));
                        WaterfallResponse waterfallResponse = WaterfallResponse.ADAPTER.decode(ois);
                        if (waterfallResponse != null && sign.equals(waterfallResponse.sign)) {
                            file.setLastModified(System.currentTimeMillis());
                            // Returning inside the try still runs the finally block below, so the
                            // streams are closed on this path too.
                            return waterfallResponse;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    } finally {
                        if (ois != null) {
                            try {
                                ois.close();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        } else if (fis != null) {
                            try {
                                fis.close();
                            } catch (Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
}
