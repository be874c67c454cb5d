/*
 * Clears and uploads crash log files kept in a "crash" folder on external storage. One shared
 * instance runs two worker threads in a fixed order: the first deletes files whose names contain
 * any of several listed substrings, then the second posts each remaining file to the error report
 * URL. A file is deleted only after the server answers with HTTP 200. Both threads list the folder
 * themselves, so the upload only sees what the delete pass left behind.
 */
package com.valmetor.gbpassenger.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BugReporter {
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls still create
     * only one.
     */
    private static BugReporter INSTANCE = null;

    /**
     * Built once when the class loads, from the external storage root at that moment.
     */
    private static String dirPath = Environment.getExternalStorageDirectory() + "/crash";

    private BugReporter() {

    }

    public synchronized static BugReporter getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BugReporter();
        }
        return INSTANCE;
    }

    /**
     * Returns null when the path is missing or is not a directory; listFiles can also return null,
     * and both callers treat null like an empty folder.
     */
    private File[] checkLogFiles() {
        File dirFile = new File(dirPath);
        if (dirFile.isDirectory()) {
            return dirFile.listFiles();
        } else {
            return null;
        }
    }

    /**
     * Blocks the caller until both threads end, since each is joined before the next step.
     * Deleting first keeps the matching files from being uploaded.
     */
    public void reportBugs() throws InterruptedException {
        DeleteFileThread deleteFileThread = new DeleteFileThread();
        SubmitLogFile submitLogFile = new SubmitLogFile();

        deleteFileThread.start();
        deleteFileThread.join();

        submitLogFile.start();
        submitLogFile.join();
    }

    private class SubmitLogFile extends Thread {
        @Override
        public void run() {
            File[] bugList = checkLogFiles();
            if (bugList == null || bugList.length == 0) {
                return;
            }

            // One connection per file. The body is the text "filename=<name>&" followed by the raw
            // file bytes, not a multipart form.
            for (File file : bugList) {
                HttpURLConnection conn = null;
                try {
                    String postUrl = Constants.UPLOAD_ERROR_REPORT_URL;

                    URL url = new URL(postUrl);

                    StringBuilder builder = new StringBuilder();

                    OutputStream out = null;

                    byte[] bytes = new byte[1024];

                    conn = (HttpURLConnection) url.openConnection();

                    conn.setRequestMethod("POST");
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(20000);

                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    FileInputStream fileInputStream = new FileInputStream(file);

                    try {
                        out = conn.getOutputStream();
                        builder.append("filename=");
                        builder.append(file.getName());
                        builder.append("&");
                        // getBytes uses the platform default charset for the file name.
                        out.write(builder.toString().getBytes());
                        int numReadByte = 0;
                        // Copies in chunks of up to 1024 bytes until read returns -1 at end of
                        // file.
                        while ((numReadByte = fileInputStream.read(bytes, 0, 1024)) > 0) {
                            out.write(bytes, 0, numReadByte);
                        }
                        conn.getOutputStream().flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Nested finally so the file stream is still closed if closing the output
                        // stream throws.
                        try {
                            if (out != null) {
                                out.close();
                            }
                        } finally {
                            if (fileInputStream != null) {
                                fileInputStream.close();
                            }
                        }
                    }
                    // Files that failed, or got any status other than 200, stay in the folder and
                    // are sent again on the next reportBugs call.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        file.delete();
                        conn.getInputStream().close();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }
    }

    private class DeleteFileThread extends Thread {
        @Override
        public void run() {
            File[] bugFiles = checkLogFiles();
            if (bugFiles == null || bugFiles.length == 0) {
                return;
            }

            for (File file : bugFiles) {
                // Matches the substring anywhere in the file name, not only as a prefix.
                if (file.getName().contains("2015")
                        || file.getName().contains("2016-01")
                        || file.getName().contains("2016-02")
                        || file.getName().contains("2016-03")
                        || file.getName().contains("2016-04")) {
                    file.delete();
                }
            }
        }
    }
}
