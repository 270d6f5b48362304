/*
 * Checked exception with an optional message and no added state.
 */
package unnamed;

public class FormException extends Exception
{
	public FormException()
	{
		super();
	}

	public FormException(String message)
	{
		super(message);
	}
}
