/*
 * Unpacks a zip archive into the folder that contains it on a background thread, reporting
 * progress, completion or failure to a listener. extract stores the path and listener in fields
 * and starts a thread on this object; starting the thread makes those writes visible to run. run
 * first walks the archive once to count entries, then streams the entries in order and writes each
 * regular file whose resolved path lies under the destination. The listener's callbacks come from
 * the worker thread, not the caller's.
 */
package app.core;

import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipExtractor implements Runnable {
    private String archivePath;
    private ExtractListener listener;

    public void extract(String path, ExtractListener listener) {
        this.archivePath = path;
        this.listener = listener;
        new Thread(this).start();
    }

    @Override
    public void run() {
        ZipFile archive = null;
        ZipInputStream input = null;
        BufferedOutputStream output = null;
        InputStream entryStream = null;
        try {
            File file = new File(archivePath);
            archive = new ZipFile(file);
            Enumeration<? extends ZipEntry> enumeration = archive.entries();
            // The counting pass supplies the total passed with each onProgress call.
            int total = 0;
            for (; enumeration.hasMoreElements(); total++) {
                enumeration.nextElement();
            }

            String destination = file.getAbsoluteFile().getParentFile().getAbsolutePath();
            // The trailing separator stops a sibling folder sharing the prefix, such as data2
            // beside data, from counting as inside the destination.
            String canonicalDestination = file.getAbsoluteFile().getParentFile().getCanonicalPath() + File.separator;
            FileInputStream fileStream = new FileInputStream(archivePath);
            input = new ZipInputStream(new BufferedInputStream(fileStream));
            byte[] buffer = new byte[4096];
            int extracted = 0;

            // Entry order comes from the ZipInputStream, but each file's bytes are read through
            // archive.getInputStream for the same entry.
            for (ZipEntry entry = input.getNextEntry(); entry != null; entry = input.getNextEntry()) {
                File outFile = new File(destination, entry.getName());
                String canonicalPath = outFile.getCanonicalPath();
                // Entries that resolve outside the destination folder are not written
                boolean insideDestination = canonicalPath.startsWith(canonicalDestination);
                // Progress counts every entry, including directories and skipped ones, and is
                // reported before that entry's data is written.
                extracted++;
                listener.onProgress(extracted, total);

                if (insideDestination && !entry.isDirectory()) {
                    String outputPath = destination + "/" + entry.getName();
                    File target = new File(outputPath);
                    // Parent folders are created on demand because directory entries themselves
                    // are never written.
                    if (!target.getParentFile().exists()) {
                        target.getParentFile().mkdirs();
                    }

                    // FileOutputStream replaces any existing file at the target path.
                    output = new BufferedOutputStream(new FileOutputStream(target));
                    entryStream = new BufferedInputStream(archive.getInputStream(entry));

                    int read;
                    while ((read = entryStream.read(buffer)) != -1) {
                        output.write(buffer, 0, read);
                    }

                    entryStream.close();
                    output.close();
                }
            }

            archive.close();
            input.close();
            fileStream.close();
            // Reached only when every entry succeeded. Any exception goes to onError instead.
            listener.onFinished();
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(e.toString());
        } finally {
            // Closes whatever is still open after an exception; closing streams that were already
            // closed is harmless here.
            StreamUtils.closeQuietly(entryStream);
            StreamUtils.closeQuietly(output);
            StreamUtils.closeQuietly(input);
            StreamUtils.closeQuietly(archive);
        }
    }

    /**
     * Callbacks run on the extraction thread; onProgress receives a 1-based count of entries
     * reached and the archive's total entry count.
     */
    public interface ExtractListener {
        void onProgress(int completed, int total);

        void onFinished();

        void onError(String msg);
    }
}
