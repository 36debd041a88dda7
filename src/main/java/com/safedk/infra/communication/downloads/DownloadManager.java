/*
 * Decides whether the local list.enc file needs fetching and, if so, downloads it on a separate
 * thread. The flags are set through the overridden hooks and handleMoreArgs, which must run before
 * download or shouldDownload reads them. A missing directory or file forces both a download and
 * blocking, while an existing file is refetched once it is at least 24 hours old. download starts
 * one thread per needed file and joins them all only when mustBlock is set.
 */
package com.safedk.infra.communication.downloads;

import com.safedk.infra.BaseWrapperProperties;
import com.safedk.infra.communication.BaseManager;
import com.safedk.infra.logger.InfraLogger;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class DownloadManager extends BaseManager {

    private static final String S3_URL = "https://download.sdkvendor.example/android/prod/";
    private boolean downloadSdksList;
    private boolean mustBlock;

    public DownloadManager(String directory, int connectTimeout, int readTimeout, BaseWrapperProperties dynamicUrl, boolean debugMode) {
        super(directory, connectTimeout, readTimeout, dynamicUrl, debugMode);
    }

    @Override
    protected void handleMoreArgs(Object... moreParams) {
        // The first extra argument must be a Boolean; a missing one throws an index error, and a
        // null or other type fails on the cast or unboxing.
        mustBlock = (boolean) moreParams[0];
    }

    /**
     * The handler receives failures thrown inside the threads, including the RuntimeException a
     * DownloadFileRunnable throws when crashIfFails is true, as it is for list.enc.
     */
    public void download (Thread.UncaughtExceptionHandler anExceptionHandler) {
        List<DownloadFileRunnable> downloadFileRunnables = createDownloadThreads(connectTimeout, readTimeout);
        final Map<Thread, DownloadFileRunnable> threads = new HashMap<>();
        for (final DownloadFileRunnable runnable : downloadFileRunnables) {
            Thread currentThread = new Thread(runnable);
            currentThread.setUncaughtExceptionHandler(anExceptionHandler);
            threads.put(currentThread, runnable);
            currentThread.start();
        }
        // Without blocking, download returns at once while the threads keep writing in the
        // background.
        if (mustBlock && threads.size() > 0) {
            InfraLogger.getInstance().logDebug("Blocking on download from server...");
            try {
                for (Thread thread : threads.keySet()) {
                    thread.join();
                }
            } catch (InterruptedException e) {
                throw new RuntimeException("Could not download files");
            }
        }
    }

    /**
     * Besides answering, a missing file sets mustBlock, so the caller waits for a first copy
     * instead of going on without one.
     */
    private boolean needsToDownloadFile(String filePath) {
        boolean isOutdated = true;
        File file = new File(filePath);
        if (!file.exists()) {
            isOutdated = true;
            mustBlock = true;
        } else {
            // The difference is taken as an absolute value, so a modification time in the future
            // also counts as age; 23 hours 59 minutes truncates to 23 and is not outdated, while
            // 24 hours is.
            long diff = Math.abs(System.currentTimeMillis() - file.lastModified());
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            isOutdated = hours >= 24;
        }

        return isOutdated;
    }

    private List<DownloadFileRunnable> createDownloadThreads(int connectTimeout, int readTimeout) {
        List<DownloadFileRunnable> downloadFileRunnables = new LinkedList<>();

        if (downloadSdksList) {
            DownloadFileRunnable downloadFileRunnable = new DownloadFileRunnable(
                    S3_URL, "list.enc", "",connectTimeout, readTimeout, directory + "list.enc", true);
            downloadFileRunnables.add(downloadFileRunnable);
        }

        return downloadFileRunnables;
    }

    @Override
    protected void setFlagsWhenDirectoryExists() {
        downloadSdksList  = needsToDownloadFile(directory + "list.enc");
    }

    @Override
    protected void setFlagsWhenDirectoryDoesntExist() {
        // With no directory there can be no cached copy, so the list is fetched and the caller
        // waits for it.
        downloadSdksList = true;
        mustBlock = true;
    }

    public boolean shouldDownload() {
        return downloadSdksList ;
    }
}
