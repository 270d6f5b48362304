/*
 * Holds one process-wide session. init creates the single instance from the id, key, server URL
 * and device strings, and every static accessor goes through get(), which throws before init and
 * after shutdown. The instance also keeps a list of scheduled tasks that findTask searches by task
 * id and removeTask drops, and shutdown cancels its scheduler and timer.
 */
package unnamed;

import java.util.Timer;
import java.util.Vector;

public class SessionData {

    private static SessionData instance;
    private int id;
    private byte[] key;
    private String serverUrl;
    private String brand;
    private String model;
    // -127 marks an unset state
    private byte state;
    private FileTransferManager transferManager;
    private TaskScheduler queue;
    private final Vector tasks;
    private final Timer timer;

    private SessionData(final int id, final String key, final String serverUrl,
            final String brand, final String model) {
        super();

        // Starts unset, so hasState is false until setState stores another value.
        this.state = -127;
        this.queue = new TaskScheduler();
        this.tasks = new Vector();
        this.timer = new Timer();
        this.id = id;
        // String.getBytes() with no argument encodes the key in the platform default charset;
        // setKey does the same.
        this.key = key.getBytes();
        this.serverUrl = serverUrl;
        this.brand = brand;
        this.model = model;
    }

    /**
     * Every static accessor depends on this check, so all of them throw until init has run.
     */
    protected static SessionData get() {
        if (instance == null) {
            throw new RuntimeException("PleexData not initialized!");
        }
        return instance;
    }

    public static void setId(final int id) {
        get().id = id;
    }

    public static void setKey(final String key) {
        get().key = key.getBytes();
    }

    protected static int getId() {
        return get().id;
    }

    protected static byte[] getKey() {
        return get().key;
    }

    protected static String getBrand() {
        return get().brand;
    }

    protected static String getModel() {
        return get().model;
    }

    protected static String getLanguage() {
        return "en";
    }

    protected static String getServerUrl() {
        return get().serverUrl;
    }

    /**
     * Returns true only when the value changes: setting 3 twice returns true, then false.
     */
    protected static boolean setState(final byte state) {
        if (get().state != state) {
            get().state = state;
            return true;
        }

        return false;
    }

    /**
     * -127 is reserved for the unset state, so storing it with setState makes hasState false
     * again.
     */
    protected static boolean hasState() {
        return get().state != -127;
    }

    protected static byte getState() {
        return get().state;
    }

    public static FileTransferManager getTransferManager() {
        return get().transferManager;
    }

    protected TaskScheduler getQueue() {
        return queue;
    }

    protected Timer getTimer() {
        return timer;
    }

    /**
     * A second init throws, so shutdown must run before the session can be initialized again.
     */
    public static synchronized void init(final int id, final String key,
            final String serverUrl, final String brand, final String model) {
        if (instance != null) {
            throw new RuntimeException("PleexData already initialized!");
        }
        instance = new SessionData(id, key, serverUrl, brand, model);
        // Assigned after construction, so the instance holds the FileTransferManager singleton.
        instance.transferManager = FileTransferManager.getInstance();
    }

    /**
     * Pending tasks and the timer are cancelled and the transfers are persisted before the instance
     * is dropped.
     * Calling this without init does nothing.
     */
    public static synchronized void shutdown() {
        if (instance == null) {
            return;
        }
        instance.queue.cancelAll();
        instance.queue = null;
        instance.timer.cancel();

        // The transfers are persisted before the reference is dropped, so nothing is lost on
        // shutdown.
        instance.transferManager.persist();
        instance.transferManager = null;
        instance = null;
    }

    /**
     * Returns the task so the caller can keep it; scheduleUnique queues the same kind of task but
     * sets it with setOwnHandler and returns nothing.
     */
    public static synchronized ScheduledTask schedule(final String service,
            final int destinationId, final ResponseHandler handler) {
        final SessionData data = get();

        // Tasks are only appended; several tasks may share a destination id.
        final ScheduledTask task = new ScheduledTask(service, destinationId);

        data.tasks.addElement(task);
        task.setHandler(handler);

        return task;
    }

    public static synchronized void scheduleUnique(final String service,
            final int destinationId, final ResponseHandler handler) {
        final SessionData data = get();

        final ScheduledTask task = new ScheduledTask(service, destinationId);

        data.tasks.addElement(task);
        task.setOwnHandler(handler);
    }

    protected static synchronized ScheduledTask findTask(final int id) {
        // Ids of 0 or less never match; the scheduler numbers tasks from 1, whatever their
        // destination id.
        if (id > 0) {
            final SessionData data = get();
            ScheduledTask task;

            // A linear scan that returns the first task with a matching id.
            for (int i = 0, sz = data.tasks.size(); i < sz; i++) {
                task = (ScheduledTask) data.tasks.elementAt(i);

                if (task.getId() == id) {
                    return task;
                }
            }
        }

        return null;
    }

    /**
     * Vector.removeElement removes only the first occurrence, found by equals.
     */
    protected static synchronized void removeTask(final ScheduledTask task) {
        get().tasks.removeElement(task);
    }
}
