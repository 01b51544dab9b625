/*
 * Draws a view into a new bitmap of the view's current size, stores that bitmap in the image cache
 * under one fixed key and returns it; a null view or one with zero width or height gives null and
 * touches no cache.
 */
package cn.prirator.magazinegirl.widget.flipper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.prirator.magazinegirl.util.ConfigManager;
import cn.prirator.magazinegirl.util.imageload.GoogleImageCache;
import cn.prirator.magazinegirl.util.imageload.GoogleUtils;
import cn.yohoutils.Logger;

public class GrabIt {

    /**
     * The private constructor keeps the class from being instantiated, so only the static method
     * is used.
     */
    private GrabIt() {
    }

    /**
     * 对View图像抓取并保存
     *
     * @param view
     * @param bitmapConfig
     */
    public static Bitmap takeScreenshot(Context context, View view, Bitmap.Config bitmapConfig) {
        int width = view != null ? view.getWidth() : 0;
        int height = view != null ? view.getHeight() : 0;
        Bitmap returnedBitmap = null;
        if (view != null && width > 0 && height > 0) {
            returnedBitmap = Bitmap.createBitmap(width, height, bitmapConfig);
            Canvas canvas = new Canvas(returnedBitmap);

            view.draw(canvas);

            GoogleImageCache.ImageCacheParams cacheParams = new GoogleImageCache.ImageCacheParams(ConfigManager.IMAGE_CACHE_DIR);
            int memClass = GoogleUtils.getMemoryClass(context);
            // The memory cache gets a third of the memory class, read as megabytes; for example, a
            // memory class of 48 gives 1024 * 1024 * 48 / 3 = 16,777,216 bytes.
            cacheParams.memCacheSize = 1024 * 1024 * memClass / 3;
            // Every call stores its bitmap under this same key.
            final String key = "tempScreenshot";
            GoogleImageCache cache = GoogleImageCache.findOrCreateCache(context, cacheParams);
            Logger.d("2121", "cache ID:" + cache);
            cache.addBitmapToCache(key, returnedBitmap);
        }
        return returnedBitmap;
    }

}
