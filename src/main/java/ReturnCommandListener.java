import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

 final class ReturnCommandListener
    implements CommandListener
{

	/**
	 * fetcher is not kept.
	 */
	ReturnCommandListener(DefinitionFetcher fetcher)
    {
    }

    public final void commandAction(Command command, Displayable displayable)
    {
        // Only Back returns to the dictionary form.
        if(command.getCommandType() == Command.BACK)
            TuDienAV.display.setCurrent(DictionaryCanvas.form);
    }
}
