/*
 * Adapts the LCDUI CommandListener callback to a CommandHandler, passing the screen given at
 * construction instead of the Displayable; commands that are not MenuCommands are ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class CommandAdapter implements CommandListener
{
    CommandHandler handler;
    Screen screen;
    
    public CommandAdapter(CommandHandler commandHandler, Screen screen)
    {
        handler = commandHandler;
        this.screen = screen;
    }
    
    public void commandAction(Command c, Displayable d)
    {
    	if (c instanceof MenuCommand) 
    		handler.commandAction((MenuCommand)c, screen);
    }
}
