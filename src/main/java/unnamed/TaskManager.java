/*
 * Numbers each request with an increasing id, wraps it in a task that starts immediately and is
 * kept in a list, and lets runAll execute every listed task in order while holding the manager's
 * lock.
 */
package unnamed;

import java.util.Vector;

public class TaskManager
{
	private int counter;

	protected TaskManager()
	{
		counter = 0;
	}

	protected synchronized void addTask(Request request)
	{
		int i = ++counter;
		request.setId(i);
		Task task = new Task(request);
		tasks.addElement(task);
		task.launch();
	}

	protected synchronized void removeTask(Task task)
	{
		tasks.removeElement(task);
	}

	protected synchronized void runAll()
	{
		int i = tasks.size();
		for(int j = 0; j < i; j++)
		{
			Task task = (Task)tasks.elementAt(j);
			task.execute();
		}

	}

	private final Vector tasks = new Vector();
}
