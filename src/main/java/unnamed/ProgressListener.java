/*
 * Callback interface through which progress is reported as two integers.
 */
package unnamed;

public interface ProgressListener
{
	void onProgress(int i, int j);
}
