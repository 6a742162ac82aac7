/*
 * Reports sizes of the internal data partition in bytes, each from a fresh StatFs call, as block
 * count times block size; for example, 1000 blocks of 4096 bytes is 4,096,000 bytes.
 */
package com.privenex.datacleaner.logic;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {

    public static long getAvailableInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    public static long getTotalInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        return totalBlocks * blockSize;
    }

    public static long getUsedInternalMemorySize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long totalBlocks = stat.getBlockCountLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        // Available blocks leave out blocks reserved by the filesystem, so this used figure
        // includes the reserved space.
        return (totalBlocks-availableBlocks) * blockSize;
    }
}
