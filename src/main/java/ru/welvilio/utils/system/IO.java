/*
 * Static helpers for file and stream work: reading and writing text, writing to content URIs,
 * copying and moving files, counting or deleting files by name suffix, listing recently changed
 * files, zipping, and asking the media scanner to index a file. The methods keep no shared state.
 * Where one relies on another, writeToUriFromFile streams through copyStreams and move falls back
 * to copyFile. Most failures are thrown as IOException. readFile, copyFile and zip catch their own
 * exceptions instead.
 */
package ru.welvilio.utils.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class IO {
    /**
     * Reads line by line with the platform default charset and appends "\n" after every line, so
     * "a\r\nb" becomes "a\nb\n" and an empty stream gives "". Closing the reader also closes the
     * passed stream.
     */
    public static String convertStreamToString(InputStream is) throws IOException{
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    public static String getStringFromFile (File fl) throws Exception {
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        fin.close();
        return ret;
    }

    /**
     * FileOutputStream truncates an existing file. Closing the writer flushes its buffered
     * characters and closes the file, so text written without the close could be lost.
     */
    public static void makeFileFromString( File targetFile, String input) throws IOException {
        FileOutputStream fin = new FileOutputStream(targetFile);
        OutputStreamWriter writer = new OutputStreamWriter(fin);
        writer.write(input);
        writer.close();
    }

    /**
     * openOutputStream may return null, and that case is turned into an IOException so callers see
     * a single failure type.
     */
    public static void writeToUriFromString(Context ctx, Uri targetUri, String input) throws IOException {
        OutputStream out = ctx.getContentResolver().openOutputStream(targetUri);
        if (out == null) {
            throw new IOException( "Unable to make output stream...");
        }
        OutputStreamWriter writer = new OutputStreamWriter(out);
        writer.write(input);
        writer.close();
    }

    /**
     * Copies 8192-byte chunks until read returns -1, writing only bytesRead bytes so a short final
     * chunk is copied exactly. Neither stream is closed here; the caller owns both.
     */
    private static void copyStreams(final InputStream in, final OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int bytesRead;
        while (true) {
            bytesRead = in.read(buffer);
            if (bytesRead == -1) {
                break;
            }
            out.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The target is opened before the source, so a null output stream fails without ever opening
     * srcFile.
     */
    public static void writeToUriFromFile(Context ctx, Uri targetUri, File srcFile) throws IOException {
        OutputStream out = ctx.getContentResolver().openOutputStream(targetUri);
        if (out == null) {
            throw new IOException( "Unable to make output stream...");
        }
        FileInputStream fIn = new FileInputStream( srcFile );
        copyStreams( fIn, out);
        fIn.close( );
        out.close();
    }


    /**
     * The array is sized from file.length(), which is 0 for a missing file, so a missing file
     * yields an empty array plus a printed FileNotFoundException. Open and read errors are printed
     * and the buffer is still returned. Null comes back only when sizing or allocating the array
     * throws.
     */
    public static byte[] readFile(File file)
    {
        try
        {
            byte[] bytes = new byte[(int) file.length()];
            try (FileInputStream fin = new FileInputStream(file))
            {
                fin.read(bytes);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return bytes;
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Looks only at regular files directly inside the folder, never subfolders. The suffix test
     * ignores case, so ".LOG" matches "a.log". A null suffix selects every file. The count
     * includes only files whose delete() succeeded, and it is 0 for a missing path or one that is
     * not a directory.
     */
    public static int deleteFilesInFolder( File folderFile, String extEndsWith ) {
        int deletedCount = 0;
        // listFiles() returns null on an I/O error, so it is checked before the loop lists the
        // folder again.
        if ( folderFile.exists() && folderFile.isDirectory() && folderFile.listFiles() != null ) {
            for (File file : folderFile.listFiles()) {
                boolean mustDelete;
                if (extEndsWith == null) {
                    mustDelete = file.isFile();
                }
                else {
                    mustDelete = file.isFile() && (file.getName().toLowerCase().endsWith(extEndsWith.toLowerCase()));
                }

                if (mustDelete && file.delete()) {
                    deletedCount++;
                }
            }
        }
        return deletedCount;
    }

    /**
     * Same selection rules as deleteFilesInFolder, but it only counts the matching files.
     */
    public static int calcFiles( File folderFile, String extEndsWith) {
        int findedCount = 0;
        if ( folderFile.exists() && folderFile.isDirectory() && folderFile.listFiles() != null ) {
            for (File file : folderFile.listFiles()) {
                boolean validForCalculations;
                if (extEndsWith == null) {
                    validForCalculations = file.isFile();
                }
                else {
                    validForCalculations = file.isFile() && (file.getName().toLowerCase().endsWith(extEndsWith.toLowerCase()));
                }
                if (validForCalculations) {
                    findedCount++;
                }
            }
        }
        return findedCount;
    }

    public static void shareFileForSystem(Context ctx, File file) {
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        ctx.sendBroadcast(intent);
    }

    public static void shareObjectUriForSystem(Context ctx, Uri uriToFile) {
        final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uriToFile);
        ctx.sendBroadcast(intent);
    }
    
    /**
     * Missing parent folders are created first. Any exception is logged and turned into false,
     * including the NullPointerException thrown when toFile has no parent path.
     */
    public static boolean copyFile(File fromFile, File toFile) {
        try {
            File parentToFile = toFile.getParentFile();
            if (!parentToFile.exists()) {
                parentToFile.mkdirs();
            }
            InputStream in = new FileInputStream(fromFile);
            OutputStream out = new FileOutputStream(toFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            return true;
        } catch (Exception ex) {
            Log.e("tag", ex.getMessage());
            return false;
        }
    }

    /**
     * Tries a rename first. If that fails, it copies and then deletes the source, so true means
     * the source is gone. A failed copy leaves the source untouched.
     */
    public static boolean move(File fromFile, File toFile) {
        if (fromFile.renameTo(toFile)) {
            return true;
        }
        else {
            if (copyFile(fromFile, toFile)) {
                return fromFile.delete();
            }
            else {
                return false;
            }
        }
    }


    /**
     * Returns non-empty regular files modified no more than ageMs before now. With ageMs 60000, a
     * file changed 30 s ago is kept and one changed 90 s ago is skipped. A null path or a
     * non-directory gives an empty list, never null.
     */
    public static List<File> getLastModifiesFiles( long ageMs, String dirPath ) {
        if ( dirPath == null ) {
            return new ArrayList<>();
        }
        File dir = new File( dirPath );
        if ( !dir.isDirectory() ) {
            return new ArrayList<>() ;
        }
        else{
            List<File> retVal = new ArrayList<>( );
            long now = System.currentTimeMillis();
            if ( dir.listFiles() != null ) {
                for ( File f : dir.listFiles() ) {

                    if ( f.isFile() && f.length() > 0 ) {
                        if (now - f.lastModified() <= ageMs){
                            retVal.add(f);
                        }
                    }
                }
            }
            return retVal;
        }
    }

    /**
     * Each entry is named by the file's bare name, so two files with the same name make
     * putNextEntry throw. All exceptions are printed, not rethrown. Files are read through a 100
     * KB buffer.
     */
    public static void zip(List<File> files, File dstZipFile) {
        Log.w( "Zipper", "Try to write zip archive " + dstZipFile.getName() );
        try {
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(dstZipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[ 100 * 1024 ];
            for (File i : files) {
                Log.i("Zipper", "Adding: " + i.getName() );
                FileInputStream fi = new FileInputStream(i);
                origin = new BufferedInputStream(fi, 100 * 1024);
                ZipEntry entry = new ZipEntry(i.getName());
                out.putNextEntry(entry);
                int count;
                while ((count = origin.read(data, 0, 100 * 1024)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }
            // Closing the ZipOutputStream writes the archive's central directory, which the
            // archive needs in order to be readable.
            out.close();
            Log.w( "Zipper", "Zip archive " + dstZipFile.getName() + " has completed" );
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
