package unnamed;

import java.util.Vector;

public class TaskScheduler {
    private final Vector tasks;
    private int idCounter;

    protected TaskScheduler() {
        this.idCounter = 0;
        this.tasks = new Vector();
    }

    /**
     * Ids start at 1 and grow with each task; each task runs wrapped in a RequestRunner that stays
     * listed until unscheduled.
     */
    protected synchronized void schedule(ScheduledTask task) {
        task.setId(++this.idCounter);
        RequestRunner uploadTask = new RequestRunner(task);
        this.tasks.addElement(uploadTask);
        uploadTask.start();
    }

    protected synchronized void unschedule(RequestRunner task) {
        this.tasks.removeElement(task);
    }

    protected synchronized void cancelAll() {
        int i = 0;

        // Cancels without removing; the list size is read once before the loop.
        for(int size = this.tasks.size(); i < size; ++i) {
            RequestRunner task = (RequestRunner)this.tasks.elementAt(i);
            task.cancel();
        }

    }
}
