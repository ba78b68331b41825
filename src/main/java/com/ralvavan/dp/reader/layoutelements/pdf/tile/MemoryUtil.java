package com.ralvavan.dp.reader.layoutelements.pdf.tile;

/**
 * Memory figures of the running VM.
 */
public class MemoryUtil {

    /**
     * @return the memory the VM may still allocate, in KB
     */
    public static long freeMemory() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free; e.g. max 256 MB, total 100 MB and free 20 MB give 176 MB,
        // or 180224 KB.
        return (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) / 1024;
    }
}
