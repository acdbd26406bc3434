/*
 * Hands out fixed 1 MB OpenGL buffers, each created with immutable storage and mapped for writing
 * once for its whole life. initialize() creates totalSizeMB blocks and queues them as free.
 * acquire() takes a block from the queue, or creates an extra one when the queue is empty, and
 * release() resets a block and queues it again. Each block is a bump allocator whose offset only
 * reset() rewinds. usedBytes counts whole acquired blocks, not the bytes allocated inside them.
 */
package com.pritemex.render;

import com.pritemex.PriteMexMod;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL44;

/**
 * GPU buffer pool.
 * Manages persistent mapped buffers for zero-copy CPU-GPU data transfer.
 */
public class BufferPool {

    private static final int BLOCK_SIZE = 1024 * 1024; // 1 MB per block
    /**
     * A persistent mapping needs storage created with the same persistent and coherent bits, hence
     * the identical sets. Coherent means writes through the mapping need no explicit flush.
     */
    private static final int MAP_FLAGS = GL44.GL_MAP_WRITE_BIT | GL44.GL_MAP_PERSISTENT_BIT | GL44.GL_MAP_COHERENT_BIT;
    private static final int STORAGE_FLAGS = GL44.GL_MAP_WRITE_BIT | GL44.GL_MAP_PERSISTENT_BIT | GL44.GL_MAP_COHERENT_BIT;

    private final int totalSizeMB;
    private final List<BufferBlock> allBlocks = new ArrayList<>();
    private final Deque<BufferBlock> freeBlocks = new ArrayDeque<>();
    /**
     * Moves by exactly BLOCK_SIZE on each acquire and release.
     */
    private final AtomicLong usedBytes = new AtomicLong(0);
    private long totalCapacityBytes = 0;
    private boolean initialized = false;

    public BufferPool(int totalSizeMB) {
        this.totalSizeMB = totalSizeMB;
    }

    /**
     * Initializes the pool, allocating persistent mapped GPU buffers.
     * Must be called on the OpenGL thread.
     */
    public void initialize() {
        if (initialized) return;

        // The long cast keeps the byte count from overflowing int. For example, 4096 MB is
        // 4,294,967,296 bytes, which would wrap to 0 as an int, and here gives 4096 blocks. A size
        // of 0 MB creates no blocks.
        int blockCount = (int) (((long) totalSizeMB * 1024 * 1024) / BLOCK_SIZE);
        PriteMexMod.LOGGER.info("[PriteMex] BufferPool: allocating {} blocks ({} MB)", blockCount, totalSizeMB);

        for (int i = 0; i < blockCount; i++) {
            BufferBlock block = new BufferBlock(BLOCK_SIZE);
            allBlocks.add(block);
            freeBlocks.add(block);
        }

        totalCapacityBytes = (long) blockCount * BLOCK_SIZE;
        initialized = true;
        PriteMexMod.LOGGER.info("[PriteMex] BufferPool initialized: {} blocks", blockCount);
    }

    /**
     * Acquires a free buffer block.
     */
    public BufferBlock acquire() {
        // poll() returns null on an empty queue instead of throwing, and that null triggers the
        // extra block.
        BufferBlock block = freeBlocks.poll();
        if (block == null) {
            PriteMexMod.LOGGER.warn("[PriteMex] BufferPool exhausted, allocating emergency block");
            block = new BufferBlock(BLOCK_SIZE);
            allBlocks.add(block);
            // The extra block joins allBlocks, so release() later adds it to the free queue and
            // the pool stays larger until shutdown().
            totalCapacityBytes += BLOCK_SIZE;
        }
        // Counts the full megabyte, however much the caller later allocates inside the block.
        usedBytes.addAndGet(BLOCK_SIZE);
        return block;
    }

    /**
     * Returns a buffer block back to the pool.
     */
    public void release(BufferBlock block) {
        if (block == null) return;
        // Rewinding the offset lets the next owner allocate from byte 0; the old contents stay in
        // the buffer. Nothing checks whether the block is already free, so releasing it twice
        // queues it twice and subtracts BLOCK_SIZE twice.
        block.reset();
        freeBlocks.offer(block);
        usedBytes.addAndGet(-BLOCK_SIZE);
    }

    /**
     * Destroys all OpenGL buffers. Must be called on GL thread.
     */
    public void shutdown() {
        // Every block ever created, free or still acquired, is deleted, so no caller may use a
        // block after this.
        for (BufferBlock block : allBlocks) {
            block.delete();
        }
        allBlocks.clear();
        freeBlocks.clear();
        usedBytes.set(0);
        totalCapacityBytes = 0;
        // Clearing the flag lets initialize() allocate a new set of blocks.
        initialized = false;
        PriteMexMod.LOGGER.info("[PriteMex] BufferPool shut down");
    }

    public long getUsedBytes() { return usedBytes.get(); }
    public long getTotalCapacityBytes() { return totalCapacityBytes; }
    public int getFreeBlockCount() { return freeBlocks.size(); }
    public int getTotalBlockCount() { return allBlocks.size(); }

    /**
     * A single pooled OpenGL buffer with persistent mapping.
     */
    public static class BufferBlock {

        private final int glBuffer;
        private final int size;
        /**
         * Maps the whole buffer from construction until delete().
         */
        private ByteBuffer mappedBuffer;
        private int offset = 0;
        private boolean deleted = false;

        public BufferBlock(int size) {
            this.size = size;
            // Needs a current OpenGL context with buffer storage support (GL 4.4); the storage
            // size cannot change later.
            this.glBuffer = GL15.glGenBuffers();
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, glBuffer);
            // Allocate storage with persistent mapping
            GL44.glBufferStorage(GL15.GL_ARRAY_BUFFER, size, STORAGE_FLAGS);
            // Get persistent mapped pointer
            mappedBuffer = GL44.glMapBufferRange(GL15.GL_ARRAY_BUFFER, 0, size, MAP_FLAGS);
            // Leaves GL_ARRAY_BUFFER bound to 0, not to whatever was bound before.
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        }

        public int getGlBuffer() { return glBuffer; }
        public ByteBuffer getMappedBuffer() { return mappedBuffer; }
        public int getSize() { return size; }
        public int getOffset() { return offset; }

        /**
         * Allocates a sub-region within this block.
         * Returns the byte offset, or -1 if insufficient space.
         */
        public int allocate(int bytes) {
            // Example on a 1,048,576-byte block: allocate(600000) returns 0. A second
            // allocate(600000) would need 1,200,000 bytes, so it returns -1 and the offset stays
            // at 600000.
            if (offset + bytes > size) return -1;
            int pos = offset;
            offset += bytes;
            return pos;
        }

        public boolean hasSpace(int bytes) {
            return offset + bytes <= size;
        }

        public void reset() {
            offset = 0;
        }

        public void delete() {
            // The flag makes repeat calls do nothing. Deleting the buffer also ends its mapping,
            // so mappedBuffer must not be used afterwards.
            if (!deleted) {
                GL30.glBindVertexArray(0);
                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
                GL15.glDeleteBuffers(glBuffer);
                deleted = true;
            }
        }
    }
}
