/*
 * Builds a single shared set of analytics components and wires them through constructor arguments.
 * One EventBus is handed to the FrameQueue and the AppStateTracker, and that tracker is then
 * passed on to the session state tracker, frame source, sender, trigger, listener and session
 * manager. The field initializers run top to bottom, so every dependency exists before it is
 * passed on. The constructor also queues a frame-queue cleanup and two session setup tasks before
 * the instance is handed out.
 */
package app.analytics;

// Singleton that creates and holds the analytics components.
public final class AnalyticsManager {

    public static AnalyticsManager instance = null; // created on demand by getInstance()

    public EventBus cache = new EventBus();
    public Config sessionStore = new Config();
    public TimezoneTracker timezoneTracker = new TimezoneTracker();
    public FileStore fileStore = new FileStore();
    /**
     * Must stay below cache because it receives that instance; field initializers run in textual
     * order.
     */
    public FrameQueue frameQueue = new FrameQueue(cache);
    public AppStateTracker eventBus = new AppStateTracker(cache);
    public SessionStateTracker stateTracker = new SessionStateTracker(eventBus);
    public FrameSource frameSource = new FrameSource(eventBus);
    /**
     * The sender takes both the frame queue and the state tracker, so both have to be declared
     * above it.
     */
    public EventSender sender = new EventSender(frameQueue, eventBus);
    public SessionTrigger dispatcher = new SessionTrigger(eventBus);
    public Listener listener = new Listener(eventBus);
    public SessionManager flusher = new SessionManager(eventBus);
    public ProviderStub lowPriorityQueue = new ProviderStub(1);
    /**
     * Needs the session manager and the frame queue, so it follows both of them.
     */
    public SessionReporter reporter = new SessionReporter(flusher, frameQueue);
    public ProviderStub highPriorityQueue = new ProviderStub(0);
    public Timer timer = new Timer();

    public AnalyticsManager() {
        frameSource.getClass();
        this.cache.getClass();
        sessionStore.getClass();
        timezoneTracker.getClass();
        fileStore.getClass();
        this.frameQueue.getClass();
        // The cleaner is queued on the frame queue during construction, ahead of any frames
        // callers post later.
        this.frameQueue.post(new FrameQueueCleaner(frameQueue));
        eventBus.getClass();
        this.stateTracker.getClass();
        // The release task is posted before the config task, so on the state tracker's queue it
        // runs first.
        stateTracker.post(new ReleaseTask(this.stateTracker));
        stateTracker.post(new ConfigTask(this.stateTracker));
        sender.getClass();
        dispatcher.getClass();
        listener.getClass();
        flusher.getClass();
        lowPriorityQueue.getClass();
        reporter.getClass();
        highPriorityQueue.getClass();
        timer.getClass();
    }

    /**
     * Synchronized so that callers racing on first use create just one instance; every later call
     * returns the stored one.
     */
    public static synchronized AnalyticsManager getInstance(){
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }
}
