/*
 * Appends frames to an in-progress file and turns that file into a completed one when a flush
 * frame arrives. Each writeFrame call moves onto the writer's own queue. There it opens the shared
 * buffered stream if none is open, posting a persisted counter entry when the open succeeds, and
 * then hands the frame to FrameStore as a LockedCallbackTask. A flush frame switches the writer to
 * state 3, and while it holds, incoming frames wait in pendingFrames. The callback sent with the
 * flush frame closes the stream, moves or deletes the file, sets state 4 and replays the waiting
 * frames in order.
 */
package app.analytics;

import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Objects;

import storage.UrlBuilder;

public final class FrameWriter extends BaseWriter {
    public FrameStore frameStore = null;

    public FrameWriter() {
        super(null);
        this.frameStore = new FrameStore();
    }

    @Override
    public final void writeFrame(FrameEntry frameEntry) {
        // State 3 means a rotation is under way, so the frame is parked instead of going to a file
        // about to be moved; the completion callback drains the queue.
        if (writerState == 3) {
            pendingFrames.add(frameEntry);
            Objects.toString(frameEntry.getType());
            return;
        }
        final FrameEntry frameEntry2 = frameEntry;
        post(new SafeRunnable() {
            @Override
            public final void doWork() {
                boolean streamOpened = true;
                // outputStream is static on FrameStore, so every writer shares one stream, and it
                // is opened only while none exists.
                if (FrameStore.outputStream == null) {
                    FrameWriter frameWriter = FrameWriter.this;
                    if (FrameStore.outputStream != null) {
                        frameWriter.frameStore.closeStream();
                    }
                    FrameStore frameStore = frameWriter.frameStore;
                    // The in-progress file always lives at the base URL plus separator plus
                    // fInProgress, under the fixed name currentFile; the completion callback
                    // builds the same path.
                    String directory = new StringBuilder(UrlBuilder.getBaseUrl()).append(File.separator).append("fInProgress").toString();
                    // Taking the store's lock keeps the stream from being opened while the
                    // completion callback closes and moves the same file under that lock.
                    frameStore.lock.lock();
                    try {
                        File file = new File(directory, "currentFile");
                        // Parent directories are created only when the file does not exist yet; if
                        // that fails, the IOException below is caught and the counter step is
                        // skipped.
                        if (!file.exists() && !FileHelper.createParentDirs(file)) {
                            throw new IOException("Frame file: Error creating directory for :" + file.getAbsolutePath());
                        }
                        // Opened in append mode, so frames already in currentFile are kept.
                        FileOutputStream fileStream = new FileOutputStream(file, true);
                        FrameStore.outputStream = new BufferedOutputStream(fileStream);
                    } catch (IOException e) {
                        e.getMessage();
                        // The stream stays null on failure, so the next frame tries to open it
                        // again; the current frame still goes on to be posted below.
                        streamOpened = false;
                    } finally {
                        frameStore.lock.unlock();
                    }
                    if (streamOpened) {
                        FrameStore frameStore2 = FrameWriter.this.frameStore;
                        // The counter is read and written back one higher before use: a stored 4
                        // becomes frame counter 5 and is saved as 5.
                        long storedCount = SharedPrefs.getLong("frame.counter", 0L);
                        long frameCount = storedCount + 1L;
                        SharedPrefs.putLong("frame.counter", frameCount);
                        FrameCounter frameCounter = new FrameCounter(frameCount);
                        CounterFrameEntry counterEntry = new CounterFrameEntry(frameCounter);
                        Objects.toString(EventType.FRAME_COUNTER);
                        frameStore2.post(new LockedCallbackTask(frameStore2, counterEntry, null));
                    }
                }
                if (frameEntry2.getType().equals(EventType.FLUSH_FRAME)) {
                    // The state is set to 3 here on the worker, before the store handles the
                    // flush, so frames that come in meanwhile are held back.
                    FrameWriter.this.writerState = 3;
                    frameEntry2.prepare();
                    FrameStore frameStore3 = FrameWriter.this.frameStore;
                    FrameStore frameStore4 = frameStore3;
                    Objects.toString(frameEntry2.getType());
                    // This callback, sent along with the flush frame, carries out the rotation of
                    // the in-progress file.
                    frameStore4.post(new LockedCallbackTask(frameStore4, frameEntry2, new CompletionCallback() {
                        public final void onComplete() {
                            FrameWriter.this.writerState = 3;
                            FrameStore frameStore = FrameWriter.this.frameStore;
                            frameStore.lock.lock();
                            try {
                                // The stream is closed under the lock before the file is moved, so
                                // nothing is written to the old file during the move.
                                if (FrameStore.outputStream != null) {
                                    frameStore.closeStream();
                                }
                                PathPair pathPair = new PathPair(0, new StringBuilder(UrlBuilder.getBaseUrl()).append(File.separator).append("fInProgress").toString(), "currentFile");
                                // With file state 2 the file is moved to the completed folder;
                                // with any other state it is deleted.
                                if (FileStateChecker.getFileState(new File((String) pathPair.first, (String) pathPair.second)) == 2) {
                                    // The completed name is completed- plus the current
                                    // millisecond time, formatted with Locale.US so the digits
                                    // stay ASCII.
                                    PathPair pathPair2 = new PathPair(0, new StringBuilder(UrlBuilder.getBaseUrl()).append(File.separator).append("fCompleted").toString(), String.format(Locale.US, "completed-%d", Long.valueOf(System.currentTimeMillis())));
                                    PathPair[] pathPairs = {pathPair, pathPair2};
                                    boolean allPresent = true;
                                    for (int i = 0; i < 2; i++) {
                                        if (pathPairs[i] == null) {
                                            allPresent = false;
                                        }
                                    }
                                    if (allPresent) {
                                        String[] paths = {(String) pathPair.first, (String) pathPair.second, (String) pathPair2.first, (String) pathPair2.second};
                                        boolean pathsValid = true;
                                        for (int i = 0; i < 4; i++) {
                                            // If any directory or file name is empty, the move is
                                            // skipped and currentFile stays where it is.
                                            if (TextUtils.isEmpty(paths[i])) {
                                                pathsValid = false;
                                                break;
                                            }
                                        }
                                        // The source is deleted only after a successful move; if
                                        // the move fails, currentFile stays in place.
                                        if (pathsValid && FileMover.move(pathPair, pathPair2)) {
                                            new File((String) pathPair.first, (String) pathPair.second).delete();
                                        }
                                    }
                                } else {
                                    synchronized (ErrorLogger.getInstance()) {
                                    }
                                    new File((String) pathPair.first, (String) pathPair.second).delete();
                                }
                            } finally {
                                frameStore.lock.unlock();
                            }
                            // State 4 is set after the lock is released, so each replayed frame
                            // passes the state-3 check in writeFrame and is posted normally, in
                            // the order it was queued.
                            FrameWriter.this.writerState = 4;
                            FrameWriter frameWriter = FrameWriter.this;
                            while (frameWriter.pendingFrames.peek() != null) {
                                FrameEntry frameEntry = (FrameEntry) frameWriter.pendingFrames.poll();
                                frameEntry.prepare();
                                frameWriter.writeFrame(frameEntry);
                            }
                        }
                    }));
                    return;
                }
                Objects.toString(frameEntry2.getType());
                // Other frames are prepared and posted without a callback, so nothing runs after
                // their write.
                frameEntry2.prepare();
                FrameStore frameStore5 = FrameWriter.this.frameStore;
                frameStore5.getClass();
                Objects.toString(frameEntry2.getType());
                frameStore5.post(new LockedCallbackTask(frameStore5, frameEntry2, null));
            }
        });
    }
}
