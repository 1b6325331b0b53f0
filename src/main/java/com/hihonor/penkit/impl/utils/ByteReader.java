/*
 * Pools reusable readers that each hold one heap buffer: obtain() returns a pooled reader whose
 * weak reference is still live or creates a new one, read() fills the buffer from a file channel,
 * and recycle() puts the reader back into a pool of at most five entries.
 */
package com.hihonor.penkit.impl.utils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * IO读取操作的缓存区，可复用，利于性能
 *
 */
public class ByteReader {

    /**
     * Read only when a reader is constructed, so changing it affects only readers created
     * afterwards.
     */
    private static int defaultBufferSize = 256 * 1024; // 默认256kb

    private static Queue<WeakReference<ByteReader>> readerQueue = new LinkedBlockingQueue<>(5);

    // 读取操作缓冲区
    private ByteBuffer byteBuffer = ByteBuffer.allocate(defaultBufferSize);

    private ByteReader() {
    }

    public static ByteReader obtain() {
        WeakReference<ByteReader> reference;
        // 遍历所有的弱引用，直到找到尚未被回收的对象
        while ((reference = readerQueue.poll()) != null) {
            if (reference.get() != null) {
                return reference.get();
            }
        }
        return new ByteReader();
    }

    public static void setDefaultBufferSize(int defaultBufferSize) {
        ByteReader.defaultBufferSize = defaultBufferSize;
    }

    // 获取缓存区byte[]
    public byte[] buffer() {
        return byteBuffer.array();
    }

    // 从channel读取数据
    public int read(FileChannel channel) throws IOException {
        byteBuffer.clear();
        return channel.read(byteBuffer);
    }

    // 回收利用
    public void recycle() {
        byteBuffer.clear();
        // offer() returns false when the five-slot queue is full, and the reader is then simply
        // not pooled.
        readerQueue.offer(new WeakReference<>(this));
    }
}
