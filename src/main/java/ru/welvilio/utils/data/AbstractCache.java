/*
 * Keeps a working folder of cached files within a byte limit and a file-count limit. The
 * constructor creates the folder. invalidateByContent deletes every entry whose name and length do
 * not match a CachedFile in a given list. cutFolderContent groups entries by last-modified time
 * and deletes the oldest groups first until both limits hold. Subclasses write into mWorkingFolder
 * and can move a file to the newest position by updating its modification time.
 */
package ru.welvilio.utils.data;

import android.util.Log;
import android.util.LongSparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.welvilio.utils.tools.DateTimeUtils;

public abstract class AbstractCache {

    private static final String TAG = AbstractCache.class.getSimpleName();
    /**
     * Size threshold in bytes for the whole folder, not for a single file, as cutFolderContent
     * compares it against the sum of all entry lengths.
     */
    private final long mMaxSizeBytes;
    private final int mMaxFilesCount;

    protected final File mWorkingFolder;


    public AbstractCache(File workingFolder, long maxFileSizeBytes, int maxFilesCount) {
        mWorkingFolder = workingFolder;
        // mkdirs also returns false when the folder already exists, so this line logs in that case
        // too.
        if (!workingFolder.mkdirs()) Log.e(TAG, "Error happens during working folder creation ( " + workingFolder.getAbsolutePath()  + " )");

        mMaxSizeBytes = maxFileSizeBytes;
        mMaxFilesCount = maxFilesCount;
    }

    /**
     * A file matches only when both its name and its exact byte length equal an entry, so a
     * same-named file of another length counts as absent. Each call scans the whole list linearly.
     */
    protected boolean fileIn(File file, List<CachedFile> checkList) {
        for (CachedFile cachedFile : checkList)
            if (cachedFile.name.equals(file.getName()) && cachedFile.sizeBytes == file.length())
                return true;
        return false;
    }

    public void tryReInitWorkingFolder() {
        // Creation is only attempted when the folder is missing, so an existing folder is left
        // untouched and no error is logged for it.
        if (!mWorkingFolder.exists()&& !mWorkingFolder.mkdirs()) {
            Log.e(TAG, "Error happens during working folder creation ( " + mWorkingFolder.getAbsolutePath() + " )");
        }
    }

    public void invalidateByContent(List<CachedFile> validContent) {
        Log.i(TAG, "invalidateByContent started. ");
        tryReInitWorkingFolder();

        if (!mWorkingFolder.exists() || !mWorkingFolder.isDirectory()) {
            Log.e(TAG, "Wrong cache folder, abort...");
            return;
        }

        int deletedFiles = 0;
        // Subdirectories are listed and checked like files; File.delete fails on a non-empty
        // directory, and that failure takes the error branch below. An empty validContent list
        // deletes every entry.
        for (File file : mWorkingFolder.listFiles()) {
            if (!fileIn(file, validContent)) {
                Log.w(TAG, "File " + file.getName() + " not in valid list, deleted...");
                if (file.delete()) {
                    deletedFiles++;
                } else {
                    Log.e(TAG, "File " + file.getName() + " wasn't removed...");
                }
            }
        }

        Log.i(TAG, "invalidateByContent completed, removed " + deletedFiles + " files");

    }

    /**
     * Removes the least recently modified files in the working folder until size and count limits are met
     */
    public void cutFolderContent() {
        Log.i(TAG, "cutFolderContent started. ");
        Log.i(TAG, "Cache folder: " + mWorkingFolder.getAbsolutePath());
        Log.i(TAG, "Max cache size:  " + mMaxSizeBytes + ", max files in the cache: " + mMaxFilesCount );
        tryReInitWorkingFolder();

        if (!mWorkingFolder.exists() || !mWorkingFolder.isDirectory() || null == mWorkingFolder.listFiles()) {
            Log.e(TAG, "Wrong cache folder, abort...");
            return;
        }

        // LongSparseArray keeps its keys sorted ascending, so index 0 holds the entries with the
        // oldest modification time. Entries sharing a timestamp share one list.
        LongSparseArray<List<File>> filesByDate = new LongSparseArray<>();
        long folderSize = 0;
        int folderFilesCount = mWorkingFolder.listFiles().length;
        for(File entry : mWorkingFolder.listFiles()) {
            List<File> list = filesByDate.get(entry.lastModified());
            if (list == null) {
                list = new ArrayList<>();
                filesByDate.append(entry.lastModified(), list);
            }
            list.add(entry);

            folderSize += entry.length();
        }
        Log.i(TAG, "Total files in the cache: " + folderFilesCount + ", total files size: " + folderSize);

        // Returns early only when both totals are strictly under their limits. At exactly the
        // limit, for example 100 files with max 100, execution continues, but the loop below needs
        // a strict excess and removes nothing.
        if (folderSize < mMaxSizeBytes && folderFilesCount < mMaxFilesCount) {
            Log.i(TAG, "Too little cache, abort...");
            return;
        }

        int index = 0;
        List<File> files = filesByDate.valueAt(index);
        int filesRemovedCount = 0;
        // Removes oldest files until both totals are within limits. Example: max 3 files and 5
        // files stamped t1<t2<t3<t4<t5 leads to removing the t1 and t2 files.
        while ((folderSize > mMaxSizeBytes || folderFilesCount > mMaxFilesCount)  && index < filesByDate.size()) {
            // When the current timestamp group has been emptied, the next newer group is taken.
            if (files.size() == 0) files = filesByDate.valueAt(++index);
            File toRemove = files.get(0);
            // The counters are decremented before the delete and regardless of its outcome, so the
            // loop ends once the counts fall within limits even if some deletes fail.
            folderSize -= toRemove.length();
            folderFilesCount--;

            Log.i(TAG, "Removed file: "	+ toRemove.getName() + " with size " + toRemove.length()
                    + " bytes and last access time: " + DateTimeUtils.getHumanReadableDateLocal(toRemove.lastModified(), Locale.ENGLISH)
                    + " " + DateTimeUtils.getHumanReadableTimeLocal(toRemove.lastModified(), Locale.ENGLISH));
            if (!toRemove.delete()) Log.e(TAG, "File " + toRemove.getName() + " wasn't removed...");
            filesRemovedCount++;

            // Removing from the head keeps files.get(0) pointing at the next candidate in the same
            // group.
            files.remove(0);
        }
        Log.i(TAG, "cutFolderContent: removed " + filesRemovedCount + " files, left cache size " + folderSize
                + ", left files count: " + folderFilesCount);
    }

    // STRUCTS
    public static class CachedFile {
        /**
         * The pair of name and byte length is the identity that fileIn matches folder entries
         * against.
         */
        public final String name;
        public final long sizeBytes;

        public CachedFile(String name, long sizeBytes) {
            this.name = name;
            this.sizeBytes = sizeBytes;
        }
    }
}
