package donation;

import android.app.DownloadManager;

/**
 * A thread-based downloading routine that download the URL into the file.
 */
public final class DownloadThread extends Thread {

    public final DownloadManager manager;
    public final DownloadManager.Request request;

    public DownloadThread(DownloadManager manager, DownloadManager.Request request) {
        super("Browser download");
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void run() {
        this.manager.enqueue(this.request);
    }
}
