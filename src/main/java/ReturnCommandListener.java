import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

 final class ReturnCommandListener
    implements CommandListener
{

	/**
	 * parentMenu is not kept.
	 */
	ReturnCommandListener(DefinitionFetcher parentMenu)
    {
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Type 2 is Command.BACK; only Back returns to the dictionary form.
        if(command.getCommandType() == 2)
            TuDienAV.display.setCurrent(DictionaryCanvas.form);
    }
}
