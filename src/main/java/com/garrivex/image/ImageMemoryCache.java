/*
 * Two-level bitmap cache keyed by URL. Each instance keeps an access-ordered LinkedHashMap holding
 * up to 40 strong references. Entries pushed past that limit drop into a static map of soft
 * references that all instances share, where the garbage collector may clear them. Lookups try the
 * strong map first, then the soft map, and move a surviving soft hit back into the strong map;
 * adds write to both maps and deletes remove from both.
 */
package com.garrivex.image;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImageMemoryCache {
    private static final int HARD_CACHE_CAPACITY = 40;
    /**
     * The true flag orders entries by access, so the least recently read or written URL is the
     * eldest. removeEldestEntry runs after each put, and once the size reaches 41 that eldest
     * entry is moved to the soft map and evicted here, so this map never holds more than 40.
     */
    private HashMap<String, Bitmap> hashMap = new LinkedHashMap<String, Bitmap>(
            20, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            if (size() > HARD_CACHE_CAPACITY) {
                mSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(
                        eldest.getValue()));
                return true;
            } else
                return false;
        }
    };

    private final static ConcurrentHashMap<String, SoftReference<Bitmap>> mSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
            20);

    /**
     * 从缓存中获取图片
     */
    public Bitmap getBitmapFromCache(String url) {
        Bitmap bitmap;
        // 先从内存缓存中获取图片
        if (hashMap != null && hashMap.size() > 0) {
            synchronized (hashMap) {
                try {

                    bitmap = hashMap.get(url);
                    if (bitmap != null) {
                        // 如果找到的话，把元素移到linkedhashmap的最前面，从而保证在LRU算法中是最后被删除
                        hashMap.remove(url);
                        hashMap.put(url, bitmap);
                        return bitmap;
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }

        }
        // 如果内存缓存中没有，则到软引用的缓存中取
        if (mSoftBitmapCache != null && !TextUtils.isEmpty(url)) {
            SoftReference<Bitmap> bitmapReference = mSoftBitmapCache.get(url);
            if (bitmapReference != null) {
                try {

                    bitmap = bitmapReference.get();
                    if (bitmap != null) {
                        // Putting the entry back may push the strong map past 40, which moves its
                        // eldest entry into the soft map.
                        synchronized (hashMap) {
                            hashMap.put(url, bitmap);
                        }
                        mSoftBitmapCache.remove(url);
                        mSoftBitmapCache.put(url,
                                new SoftReference<Bitmap>(bitmap));
                        return bitmap;
                    }
                    // 软引用已被回收，移除失效的条目
                    else
                        mSoftBitmapCache.remove(url);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 添加图片到缓存中去
     */
    public void addBitmapToCache(String url, Bitmap bitmap) {
        // 当bitmap不为空
        if (bitmap != null) {
            synchronized (hashMap) {
                hashMap.put(url, bitmap);
                mSoftBitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }
    }

    /**
     * 删除内存中指定的bitmap
     */
    public void deleteBitmapFromCache(String url) {
        synchronized (hashMap) {
            if (hashMap.containsKey(url)) {
                hashMap.remove(url);
            }
        }
        if (mSoftBitmapCache.containsKey(url)) {
            mSoftBitmapCache.remove(url);
        }
    }
}
