/*
 * Thread named "Browser download" that hands one prepared DownloadManager.Request to the system
 * download manager, so the enqueue call runs off the calling thread.
 */
package app.dashboard;

import android.app.DownloadManager;

public final class DownloadThread extends Thread {
    public DownloadThread(DownloadManager manager, DownloadManager.Request request) {
        super("Browser download");
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void run() {
        manager.enqueue(request);
    }

    public final DownloadManager manager;
    public final DownloadManager.Request request;
}
