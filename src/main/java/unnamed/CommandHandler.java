/*
 * Callback that receives a chosen menu command with the screen showing it.
 */
package unnamed;

public interface CommandHandler
{
	void commandAction(MenuCommand cmd, Screen current);
}
