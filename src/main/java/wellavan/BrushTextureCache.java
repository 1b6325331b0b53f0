/*
 * Keeps brush textures in an LRU cache whose capacity counts bytes, because each entry weighs its
 * texture's byte count. Textures pushed out by that limit are recycled on eviction. Both public
 * methods lock on the wrapper.
 */
package wellavan;

import android.util.LruCache;

public class BrushTextureCache {
    private final LruCache<Integer, BrushTexture> cache;

    public BrushTextureCache(int size) {
        cache = new LruCache<Integer, BrushTexture>(size) {
            @Override
            protected BrushTexture create(Integer key) {
                return super.create(key);
            }

            @Override
            protected int sizeOf(Integer key, BrushTexture value) {
                // returns the byte size of the texture
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, Integer key, BrushTexture oldValue, BrushTexture newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Only evictions recycle; explicit removal or replacement leaves the old texture's
                // bitmaps alive.
                if (evicted) {
                    if (oldValue != null) {
                        oldValue.recycle();
                    }
                }
            }
        };

    }

    // if not exist in cache, then put
    public synchronized void put(Integer key, BrushTexture value) {
        // An existing key keeps its first texture, and this lookup also marks that entry as most
        // recently used.
        if (get(key) == null && cache != null && value != null) {
            cache.put(key, value);
        }
    }

    // if has, return the value
    public synchronized BrushTexture get(Integer key) {
        if (cache != null) {
            return cache.get(key);
        }
        return null;
    }
}
