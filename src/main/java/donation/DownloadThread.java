package donation;

import android.app.DownloadManager;

/**
 * A thread-based downloading routine that download the URL into the file.
 */
public final class DownloadThread extends Thread {

    public final DownloadManager request;
    public final DownloadManager.Request downloadRequest;

    public DownloadThread(DownloadManager requestManager, DownloadManager.Request request) {
        super("Browser download");
        this.request = requestManager;
        this.downloadRequest = request;
    }

    @Override
    public final void run() {
        this.request.enqueue(this.downloadRequest);
    }
}
