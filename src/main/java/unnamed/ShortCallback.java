/*
 * Callback that receives one short value from its caller.
 */
package unnamed;

public interface ShortCallback
{
	void accept(short value);
}
