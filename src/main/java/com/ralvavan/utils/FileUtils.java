package com.ralvavan.utils;

import java.io.File;

/**
 * File helpers.
 */
public final class FileUtils
{
    private FileUtils()
    {
    }

    /**
     * Deletes the file or the folder with all it holds.
     *
     * @return true when nothing is left at the path
     */
    public static boolean deleteDirectory(String path)
    {
        return path != null && deleteDirectory(new File(path));
    }

    public static boolean deleteDirectory(File file)
    {
        // listFiles gives null for a plain file or an unreadable folder, so only the path itself
        // is then deleted.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                deleteDirectory(child);
            }
        }
        file.delete();
        return !file.exists();
    }
}
