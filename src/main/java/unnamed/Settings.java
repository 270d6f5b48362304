/*
 * Lazily created singleton resource whose private constructor opens a store through StoreFactory
 * with a fixed name and a label. getInstance locks the class and clearInstance locks getClass(),
 * which is the same monitor for a Settings object, so clearing cannot interleave with creation.
 */
package unnamed;

public class Settings
    extends Resource
{

    /**
     * The singleton instance.
     */
    protected static Resource instance;

    /**************************************************************************
     * MANAGEMENT FUNCTIONS
     **************************************************************************/

    /**
     * Default constructor.
     */
    private Settings() {

        store = StoreFactory.open("dece1949f9ee416faca857345dd6ab0e", "Pleex");
    }

    public static synchronized Settings getInstance()
    {
        if (instance == null)
            instance = new Settings();
        return (Settings)instance;
    }

    protected void clearInstance() {

        synchronized(getClass()) {

            instance = null;
        }
    }
}
