/*
 * Callback interface implemented by objects notified through onCancel.
 */
package unnamed;

public interface Stoppable
{
	public abstract void onCancel();
}
