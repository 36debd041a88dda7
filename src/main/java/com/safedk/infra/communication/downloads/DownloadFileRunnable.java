/*
 * Runnable that downloads one text resource from server plus suffix into a local file. It sends a
 * GET with an optional token and handles the status itself: 200 writes the body, 204 deletes the
 * local file, and any other status throws. All exceptions are caught at the end of run, and
 * crashIfFails decides whether they are rethrown, wrapped in the file's error message, or dropped
 * silently.
 */
package com.safedk.infra.communication.downloads;

import com.safedk.infra.communication.BaseRunnable;
import com.safedk.infra.logger.InfraLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadFileRunnable extends BaseRunnable {

    private String urlSuffix;
    private String saveToFile;
    private boolean crashIfFails;

    DownloadFileRunnable(String server, String urlSuffix, String token, int connectTimeout, int readTimeout, String fileName, boolean crashIfFails) {
        super(server, token, connectTimeout, readTimeout);

        this.urlSuffix = urlSuffix;
        saveToFile = fileName;
        this.crashIfFails = crashIfFails;
    }

    @Override
    public void run() {

        HttpURLConnection urlConnection = null;
        String content = "";
        try {
            URL url = new URL(server + urlSuffix);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("User-Agent", "SafeDK-Gradle-Plugin");

            // An empty token, as DownloadManager passes, sends no Authorization header at all.
            if (token != null && token.length() > 0) {
                urlConnection.setRequestProperty("Authorization", String.format("Token token=%s", token));
            }

            // Redirects are not followed, so a 3xx reply falls into the generic error branch and
            // is thrown with its body.
            urlConnection.setInstanceFollowRedirects(false);

            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);

            InfraLogger.getInstance().logDebug("About to download from: " + url.toString());

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                File file = new File(saveToFile);

                BufferedReader br = null;
                BufferedWriter writer = null;
                // A separator is written before every line except the first, so the file never
                // ends with a separator and line endings become the platform's; a body "a\r\nb\n"
                // is saved as a, separator, b.
                boolean firstLine = true;
                boolean complete = false;
                try {
                    // Opening the FileOutputStream truncates any existing file before the body is
                    // read, which is why an incomplete read must delete it below rather than leave
                    // a cut copy.
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                    String line;
                    InfraLogger.getInstance().logDebug(saveToFile);
                    br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    while ((line = br.readLine()) != null) {
                        if (!firstLine) {
                            writer.write(System.lineSeparator());
                        }
                        writer.write(line);
                        firstLine = false;
                    }
                    complete = true;
                } finally {
                    if (writer != null) {
                        writer.flush();
                        writer.close();
                    }
                    if (br != null) {
                        br.close();
                    }
                    // a failed download leaves no partial file behind
                    if (!complete) {
                        file.delete();
                    }
                }

            } else {

                // 204 means the server has nothing to serve, so any local copy is removed instead
                // of being kept.
                if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    InfraLogger.getInstance().logDebug("No Content response - delete current file if exists");
                    File file = new File(saveToFile);
                    file.delete();
                } else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw new RuntimeException("Authentication failed");
                } else {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getErrorStream()));
                    String line;
                    while ((line = br.readLine()) != null) {
                        content += (line + System.lineSeparator());
                    }
                    br.close();
                    // The message holds the status and trimmed error body, for example "500
                    // internal error".
                    throw new RuntimeException(errorMsg(responseCode + " " + content.trim()));
                }

            }

        } catch (Exception e) {
            if (crashIfFails) {
                throw new RuntimeException(errorMsg(e.getMessage()));
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private String errorMsg(String msg) {
        return String.format("Failed to download file %s, Reason: %s", saveToFile, msg);
    }

}
