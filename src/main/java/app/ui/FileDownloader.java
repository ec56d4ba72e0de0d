/*
 * Downloads a URL to a local file on a background thread and reports progress, completion or
 * failure to a ProgressListener. download() deletes any file already at the path, fills a new
 * instance's fields and starts a thread running run(). run() loops over attempts. Each attempt
 * reopens the connection, takes the current file length as the resume offset for an HTTP Range
 * request, and writes the body at that offset. An exception leads to a retry one second later, up
 * to ten retries, and a 416 reply deletes the partial file and starts again.
 */
package app.ui;

import app.core.Log;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader implements Runnable {
    String sourceUrl;
    String resolvedUrl;
    String targetPath;
    ProgressListener listener;

    /**
     * The file is deleted first, so every call starts from zero and the Range resume only serves
     * later attempts inside the same run(). The resolvedUrl set here is replaced at the top of
     * each attempt.
     */
    public static void download(String url, String savePath, ProgressListener listener) {
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        FileDownloader downloader = new FileDownloader();
        downloader.sourceUrl = url;
        downloader.resolvedUrl = Cheats.resolveUrl(url);
        downloader.targetPath = savePath;
        downloader.listener = listener;
        new Thread(downloader).start();
    }

    @Override
    public void run() {
        BufferedInputStream inputStream = null;
        InputStream rawStream = null;
        RandomAccessFile fileWriter = null;
        HttpURLConnection connection = null;

        // The loop retries while retryCount is below 10, so at most eleven attempts can end in an
        // exception before onError. A 416 restart does not reset the count.
        int maxRetries = 10;
        int retryCount = 0;

        while (true) {
            // The URL is resolved again on every attempt, after Cheats.onRequestFailed may
            // have run.
            resolvedUrl = Cheats.resolveUrl(sourceUrl);
            // The resume offset is the current file length. For example, a 5000-byte partial file
            // sends "Range: bytes=5000-".
            long downloadedBytes = 0L;
            File targetFile = new File(targetPath);
            if (targetFile.exists()) {
                downloadedBytes = targetFile.length();
            }

            // Only the 416 branch sets this flag. Any other way out of the try that skips break
            // and continue ends the loop at the check after the finally block.
            boolean shouldRetryAfterReset = false;

            try {
                connection = (HttpURLConnection) new URL(resolvedUrl).openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.setDoInput(true);
                connection.setDoOutput(false);
                connection.setUseCaches(false);

                if (downloadedBytes > 0L) {
                    connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
                }

                connection.connect();
                int statusCode = connection.getResponseCode();
                Log.debugLog("statusCode = " + statusCode);

                // Statuses other than 200, 206 and 416 call onError once and end the loop without
                // a retry, because no exception is thrown.
                if (statusCode != 200 && statusCode != 206) {
                    if (statusCode == 416) {
                        // Range not satisfiable: drop the partial file and start over.
                        shouldRetryAfterReset = true;
                        targetFile.delete();
                    } else {
                        listener.onError("download resource fail,statusCode=" + statusCode);
                    }
                } else {
                    // A 200 reply carries the whole body even though a Range was sent, so the
                    // offset is dropped and the file is truncated below.
                    if (statusCode == 200) {
                        downloadedBytes = 0L;
                    }

                    // Read from the header: getContentLength() stops at 2 GB, and getContentLengthLong()
                    // needs Android API 24 (minSdk is 21).
                    String lengthField = connection.getHeaderField("Content-Length");
                    long contentLength = lengthField != null && lengthField.trim().matches("\\d+") ? Long.parseLong(lengthField.trim()) : -1L;
                    // Resuming at 5000 with a Content-Length of 3000 gives 8000. With no usable
                    // Content-Length, contentLength is -1, so totalSize is downloadedBytes minus
                    // one unless the Content-Range branch replaces it.
                    long totalSize = downloadedBytes + contentLength;
                    String rangeField = connection.getHeaderField("Content-Range");
                    if (statusCode == 206 && contentLength < 0L && rangeField != null && rangeField.matches("bytes \\d+-\\d+/\\d+")) {
                        // A 206 without a length still names the whole file: "bytes 5000-7999/8000".
                        totalSize = Long.parseLong(rangeField.substring(rangeField.lastIndexOf('/') + 1));
                    }

                    if (downloadedBytes > 0L) {
                        Log.debugLog("开始断点续传:" + downloadedBytes + "/" + totalSize);
                    }

                    // A negative total, for example a 200 reply without Content-Length, goes to
                    // onError and ends the loop.
                    if (totalSize < 0L) {
                        listener.onError("download resource fail,fileSize=" + totalSize);
                    } else {
                        rawStream = connection.getInputStream();
                        inputStream = new BufferedInputStream(rawStream);
                        fileWriter = new RandomAccessFile(targetFile, "rw");

                        // A 206 reply continues at the resume offset. A 200 reply cuts the file to
                        // zero so that no old bytes past the new body remain.
                        if (statusCode == 206) {
                            fileWriter.seek(downloadedBytes);
                        } else {
                            fileWriter.setLength(0L);
                            fileWriter.seek(0L);
                        }

                        byte[] buffer = new byte[16384];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            fileWriter.write(buffer, 0, bytesRead);
                            downloadedBytes += bytesRead;
                            // Called once per buffer read, on the download thread, with a running
                            // count that includes the resumed prefix.
                            listener.onProgress(downloadedBytes, totalSize);
                        }

                        fileWriter.close();
                        listener.onComplete();
                        // Leaves without checking shouldRetryAfterReset. The finally block still
                        // runs first.
                        break;
                    }
                }
            } catch (Exception e) {
                // Exceptions here include timeouts and I/O errors during the transfer. The partial
                // file stays on disk, so the next attempt resumes from its length.
                Cheats.onRequestFailed();
                e.printStackTrace();
                if (retryCount >= maxRetries) {
                    listener.onError("download resource fail,err=" + e.toString());
                    break;
                } else {
                    retryCount++;
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException ex) {
                        // An interrupt during the wait ends the thread with a RuntimeException and
                        // never calls onError.
                        throw new RuntimeException(ex);
                    }
                    // Skips the shouldRetryAfterReset check. The finally block runs before the
                    // next attempt.
                    continue;
                }
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (rawStream != null) {
                    try {
                        rawStream.close();
                    } catch (Exception ignored) {
                    }
                }
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (Exception ignored) {
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }

            if (!shouldRetryAfterReset) {
                break;
            }
        }

        // Runs after the loop exits through break. It calls close and disconnect again on the
        // objects from the last attempt, because the variables are never cleared.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ignored) {
            }
        }
        if (rawStream != null) {
            try {
                rawStream.close();
            } catch (Exception ignored) {
            }
        }
        if (fileWriter != null) {
            try {
                fileWriter.close();
            } catch (Exception ignored) {
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Callbacks run on the download thread. Each run() ends with exactly one onComplete or onError
     * call, or with none when the retry wait is interrupted.
     */
    public interface ProgressListener {
        public abstract void onProgress(long downloaded, long total);

        public abstract void onComplete();

        public abstract void onError(String errorMessage);
    }
}
