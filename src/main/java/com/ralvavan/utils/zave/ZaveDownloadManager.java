/*
 * A single manager for the whole process runs at most one ZaveTask per zave id, keeping it in
 * tasks from getZave until the task ends or is cancelled. For each part url, the task downloads a
 * temporary zip, unpacks it into the destination folder, deletes the archive and creates a part
 * marker, then creates the completed marker after the last part. The markers let a later run skip
 * parts and let isDownloaded and isFirstPartDownloaded answer from the disk alone. Progress goes
 * from the background work through publishProgress to onProgressUpdate and the listeners, and each
 * task's end is reported by onPostExecute or onCancelled.
 */
package com.ralvavan.utils.zave;

import android.content.Context;

import com.ralvavan.tasks.Task;
import com.ralvavan.tasks.TaskInfo;
import com.ralvavan.tasks.TasksManagerProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads zaves (the zip archives of an issue, in one part or several) and unpacks them into their folder,
 * one download task each, telling its listeners of the progress on the main thread. A folder holds a marker
 * file for each part unpacked and one once the zave is complete.
 */
public class ZaveDownloadManager
{
    public static enum ZaveType
    {
        SINGLEPART, MULTIPART
    }

    /**
     * Told on the main thread of each download's progress and end; metadatas are the ones given to getZave.
     */
    public interface ZaveDownloadManagerListener
    {
        void onFirstPartCompleted(String zaveId, HashMap<String, Object> metadatas, boolean isZaveInitialized);

        void onProgressChanged(String zaveId, HashMap<String, Object> metadatas, int globalDownloadProgress, int firstPartDownloadProgress);

        void onCanceled(String zaveId, HashMap<String, Object> metadatas);

        void onCompleted(String zaveId, HashMap<String, Object> metadatas);

        void onExceptionOccurred(String zaveId, HashMap<String, Object> metadatas, Exception exception);
    }

    private static final String COMPLETED_MARKER = ".zave_completed";

    /**
     * Each part marker is this prefix followed by the part index, so part 0 leaves the file
     * .zave_part_0.
     */
    private static final String PART_MARKER = ".zave_part_";

    /**
     * Created once from the application context, so the manager holds no activity and lasts as
     * long as the process.
     */
    private static ZaveDownloadManager instance;

    private final Context context;

    /**
     * A copy-on-write list, so listeners can be added while a task is iterating over them;
     * addIfAbsent keeps a single entry per listener.
     */
    private final CopyOnWriteArrayList<ZaveDownloadManagerListener> listeners = new CopyOnWriteArrayList<ZaveDownloadManagerListener>();

    /**
     * Maps each zave id to its running task. getZave fills it, the task's end callbacks empty it,
     * and the getters read it from any thread.
     */
    private final Map<String, ZaveTask> tasks = new ConcurrentHashMap<String, ZaveTask>();

    public static synchronized ZaveDownloadManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ZaveDownloadManager(context.getApplicationContext());
        }
        return instance;
    }

    private ZaveDownloadManager(Context context)
    {
        this.context = context;
    }

    public void addListener(ZaveDownloadManagerListener listener)
    {
        if (listener != null)
        {
            this.listeners.addIfAbsent(listener);
        }
    }

    /**
     * @return the folder a zave is unpacked into: "issues/" of the app's external files
     */
    public String getFinalDestPath(String zaveId)
    {
        // For id 42, the folder is issues/42 under the root given by getExternalFilesDir(null).
        return this.context.getExternalFilesDir(null).getAbsolutePath() + File.separator + "issues" + File.separator + zaveId;
    }

    public boolean isDownloaded(String zaveId)
    {
        return isDownloaded(zaveId, getFinalDestPath(zaveId));
    }

    /**
     * @param path the folder the zave was unpacked into
     */
    public boolean isDownloaded(String zaveId, String path)
    {
        // Depends only on the completed marker, so a folder whose unpacking stopped partway counts
        // as not downloaded.
        return new File(path, COMPLETED_MARKER).exists();
    }

    public boolean isFirstPartDownloaded(String zaveId)
    {
        // True once part 0 has its marker, or once the completed marker shows the whole zave is
        // done.
        return new File(getFinalDestPath(zaveId), PART_MARKER + 0).exists() || isDownloaded(zaveId);
    }

    /**
     * @return the progress of the running download in percent, or -1 when none runs
     */
    public int getGlobalProgress(String zaveId)
    {
        ZaveTask task = this.tasks.get(zaveId);
        // Returns -1 as soon as the task leaves the map, including after it finishes; whether a
        // zave is complete is reported by isDownloaded instead.
        return task != null ? task.globalProgress : -1;
    }

    public int getFirstPartProgress(String zaveId)
    {
        ZaveTask task = this.tasks.get(zaveId);
        return task != null ? task.firstPartProgress : -1;
    }

    /**
     * @return the running download task of a zave, or null
     */
    public Task<?, ?, ?> getTaskFromZaveId(String zaveId)
    {
        return this.tasks.get(zaveId);
    }

    public long getDownloadTaskIdForZaveId(String zaveId)
    {
        ZaveTask task = this.tasks.get(zaveId);
        return task != null ? task.getId() : -1;
    }

    /**
     * Starts the download of a zave unless one runs already; the parts already unpacked of a multipart zave are
     * not fetched again.
     *
     * @param destPath the folder to unpack into, null for getFinalDestPath
     * @param tempPath the folder for the archives while they download, null for the cache folder
     * @param parts the parts of a multipart zave (the first one is the source itself)
     */
    public void getZave(Context context, String zaveId, String url, TaskInfo taskInfo, ZaveType zaveType, String destPath,
            String tempPath, List<ZavePart> parts, Map<String, Object> metadatas)
    {
        // A second request for a zave that is already running is dropped, even if it names other
        // urls or folders.
        if (this.tasks.containsKey(zaveId))
        {
            return;
        }
        List<String> urls = new ArrayList<String>();
        // A multipart zave with a non-empty part list downloads each part's url in list order,
        // with one marker per index; in every other case url alone is downloaded as part 0.
        if (zaveType == ZaveType.MULTIPART && parts != null && !parts.isEmpty())
        {
            for (ZavePart part : parts)
            {
                urls.add(part.getUrl());
            }
        }
        else
        {
            urls.add(url);
        }
        // The metadatas are copied, so later changes the caller makes to its own map do not reach
        // the task or its listeners.
        ZaveTask task = new ZaveTask(zaveId, urls, destPath != null ? destPath : getFinalDestPath(zaveId),
                tempPath != null ? tempPath : this.context.getCacheDir().getAbsolutePath(),
                metadatas != null ? new HashMap<String, Object>(metadatas) : new HashMap<String, Object>());
        // Registered before execution, so a call that arrives meanwhile already finds the task and
        // is dropped.
        this.tasks.put(zaveId, task);
        TasksManagerProxy.getInstance(context).execute(task, taskInfo);
    }

    /**
     * Downloads and unpacks the parts in turn; its result is the exception that stopped it, if any.
     */
    private class ZaveTask extends Task<Void, Integer, Exception>
    {
        final String zaveId;

        final List<String> urls;

        final String destPath;

        final String tempPath;

        final HashMap<String, Object> metadatas;

        /**
         * Volatile because the background work writes it while getGlobalProgress and
         * getFirstPartProgress read it from other threads.
         */
        volatile int globalProgress = 0;

        volatile int firstPartProgress = 0;

        ZaveTask(String zaveId, List<String> urls, String destPath, String tempPath, HashMap<String, Object> metadatas)
        {
            this.zaveId = zaveId;
            this.urls = urls;
            this.destPath = destPath;
            this.tempPath = tempPath;
            this.metadatas = metadatas;
        }

        @Override
        protected Exception doInBackground(Void... params)
        {
            try
            {
                File dest = new File(this.destPath);
                dest.mkdirs();
                int count = this.urls.size();
                for (int i = 0; i < count; i++)
                {
                    // A part whose marker exists was unpacked by an earlier run and is not
                    // downloaded again, but its progress is still published.
                    File marker = new File(dest, PART_MARKER + i);
                    if (!marker.exists())
                    {
                        // The archive is named from the zave id and the part index, for example
                        // 42_1.zip for the second part of zave 42.
                        File archive = new File(this.tempPath, this.zaveId + "_" + i + ".zip");
                        download(this.urls.get(i), archive, i, count);
                        unzip(archive, dest);
                        archive.delete();
                        // The marker is created only after the whole archive has been unpacked, so
                        // a part that was interrupted is downloaded again on the next run.
                        marker.createNewFile();
                    }
                    // With 3 parts, the progress after each part is 33, 66 and then 100.
                    this.globalProgress = (i + 1) * 100 / count;
                    if (i == 0)
                    {
                        this.firstPartProgress = 100;
                    }
                    // The third value is the index of the part just finished; onProgressUpdate
                    // looks for index 0 to report the first part.
                    publishProgress(this.globalProgress, this.firstPartProgress, i);
                }
                new File(dest, COMPLETED_MARKER).createNewFile();
                return null;
            }
            catch (Exception e)
            {
                // Any failure, including the CancellationException thrown by download, becomes the
                // task's result and reaches the listeners through onPostExecute.
                return e;
            }
        }

        private void download(String url, File archive, int index, int count) throws IOException
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Returns -1 when the server sends no length; in that case nothing is published while
            // that part downloads.
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(archive);
            try
            {
                byte[] buffer = new byte[8192];
                long read = 0;
                int published = -1;
                int n;
                while ((n = in.read(buffer)) != -1)
                {
                    // Cancellation is checked after each read, so a cancelled task stops within
                    // one buffer.
                    if (isCancelled())
                    {
                        throw new CancellationException();
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    if (length > 0)
                    {
                        int partProgress = (int) (read * 100 / length);
                        // With 4 parts, part index 2 at 50 percent gives (200 + 50) / 4 = 62
                        // percent overall.
                        this.globalProgress = (index * 100 + partProgress) / count;
                        if (index == 0)
                        {
                            this.firstPartProgress = partProgress;
                        }
                        // published at each new percent of the part, with no part completed (-1)
                        if (partProgress != published)
                        {
                            published = partProgress;
                            publishProgress(this.globalProgress, this.firstPartProgress, -1);
                        }
                    }
                }
            }
            finally
            {
                out.close();
                in.close();
                connection.disconnect();
            }
        }

        private void unzip(File archive, File dest) throws IOException
        {
            ZipInputStream zip = new ZipInputStream(new java.io.FileInputStream(archive));
            try
            {
                byte[] buffer = new byte[8192];
                // Canonical paths resolve ".." and links, so each entry is judged by where its
                // file would actually be written.
                String root = dest.getCanonicalPath();
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null)
                {
                    File file = new File(dest, entry.getName());
                    String path = file.getCanonicalPath();
                    // An entry whose real path is neither the folder itself nor inside it stops
                    // the unpacking with an IOException, and that ends the task.
                    if (!path.equals(root) && !path.startsWith(root + File.separator))
                    {
                        throw new IOException("Zip entry outside of the destination folder: " + entry.getName());
                    }
                    if (entry.isDirectory())
                    {
                        file.mkdirs();
                        continue;
                    }
                    // The parent folders are created for each file, because a zip may list a
                    // folder's entry after its files or not at all.
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    try
                    {
                        int n;
                        while ((n = zip.read(buffer)) != -1)
                        {
                            out.write(buffer, 0, n);
                        }
                    }
                    finally
                    {
                        out.close();
                    }
                }
            }
            finally
            {
                zip.close();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            for (ZaveDownloadManagerListener listener : ZaveDownloadManager.this.listeners)
            {
                listener.onProgressChanged(this.zaveId, this.metadatas, values[0], values[1]);
                // Only the update published after part 0 is done carries index 0, since the
                // per-percent updates carry -1.
                if (values[2] == 0)
                {
                    listener.onFirstPartCompleted(this.zaveId, this.metadatas, true);
                }
            }
        }

        @Override
        protected void onPostExecute(Exception exception)
        {
            // The task is removed before the listeners are told, so a listener may request the
            // same zave again from inside its callback.
            ZaveDownloadManager.this.tasks.remove(this.zaveId);
            for (ZaveDownloadManagerListener listener : ZaveDownloadManager.this.listeners)
            {
                if (exception == null)
                {
                    listener.onCompleted(this.zaveId, this.metadatas);
                }
                else
                {
                    listener.onExceptionOccurred(this.zaveId, this.metadatas, exception);
                }
            }
        }

        @Override
        protected void onCancelled()
        {
            // Removed from the map here as well, so a cancelled zave can be requested again.
            ZaveDownloadManager.this.tasks.remove(this.zaveId);
            for (ZaveDownloadManagerListener listener : ZaveDownloadManager.this.listeners)
            {
                listener.onCanceled(this.zaveId, this.metadatas);
            }
        }
    }
}
