/*
 * Timer task that forwards each run to its owner's onTimer; cancelTask stops later runs.
 */
package unnamed;

import java.util.TimerTask;

public class PollTask extends TimerTask {
	private ScheduledTask owner;
	
	public PollTask(ScheduledTask owner) {
		this.owner=owner;
	}
	
	public void run() {
		owner.onTimer();
	}
	
	public void cancelTask() {
		cancel();
	}
}
