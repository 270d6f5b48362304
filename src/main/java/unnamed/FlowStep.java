package unnamed;

/**
 * Interface of a step of a flow.
 */
public interface FlowStep
{
	/**
	 * Processes the data of the step.
	 * 
	 * @param direction direction after the step
	 */
	void process(int direction) throws SyncException;

	/**
	 * Returns the form where a flow should be sent in case of an error.
	 * 
	 * @return the form to handle the error
	 */
	Screen getErrorForm();

	/**
	 * Returns the next form the user should see.
	 * 
	 * @return the form for the step
	 */
	Screen getNextForm(byte op);
}
