package com.mivalio.worker.imgloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片异步加载
 * <p>
 * Loads images off the main thread into a memory cache. Each ImageView is tagged with the path it
 * last asked for, and a loaded bitmap is set only if the tag still matches, so a recycled row
 * never shows an older picture. A failed load leaves the view as it is.
 */
public class ImageLoader {

    /** Order in which waiting loads run: FIFO oldest first, LIFO newest first. */
    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader mInstance;

    private final LruCache<String, Bitmap> mLruCache;
    private final ThreadPoolExecutor mThreadPool;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, final Type type) {
        // An eighth of the heap, counted in bytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
            @Override
            public boolean offer(Runnable r) {
                return type == Type.LIFO ? offerFirst(r) : offerLast(r);
            }
        };
        mThreadPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
    }

    /**
     * The first call decides the thread count and order; later arguments are ignored.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            mInstance = new ImageLoader(threadCount, type);
        }
        return mInstance;
    }

    /**
     * Shows the image at path in imageView: from the cache at once, otherwise once it has loaded,
     * from the network (isFromNet) or from a local file.
     */
    public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
        imageView.setTag(path);
        Bitmap cached = mLruCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = isFromNet ? download(path) : BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    return;
                }
                mLruCache.put(path, bitmap);
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns null on any failure, e.g. a bad url, an HTTP error or data that is not an image.
     */
    private static Bitmap download(String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
