package unnamed;

/**
 * The style sheet's OK and Cancel commands.
 */
public class Command2 extends MenuCommand {
    public Command2(String label, int commandType, int priority) {
        super(label, commandType, priority);
    }
}
