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
     * Ids start at 1 and grow with each task; each task runs wrapped in an UploadTask2 that stays
     * listed until unscheduled.
     */
    protected synchronized void schedule(ScheduledTask task) {
        task.setId(++this.idCounter);
        UploadTask2 uploadTask = new UploadTask2(task);
        this.tasks.addElement(uploadTask);
        uploadTask.start3();
    }

    protected synchronized void unschedule(UploadTask2 task) {
        this.tasks.removeElement(task);
    }

    protected synchronized void cancelAll() {
        int i = 0;

        // Cancels without removing; the list size is read once before the loop.
        for(int size = this.tasks.size(); i < size; ++i) {
            UploadTask2 task = (UploadTask2)this.tasks.elementAt(i);
            task.cancel();
        }

    }
}
