import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class MenuCommandListener
    implements CommandListener
{
    public final void commandAction(Command command, Displayable displayable)
    {
        // Commands are compared by reference to the static DictionaryCanvas fields.
        if(command == DictionaryCanvas.aboutCommand)
        {
        	DictionaryCanvas.getInstance().showAboutForm();
            return;
        }
        if(command == DictionaryCanvas.lookupCommand)
        {
        	DictionaryCanvas.getInstance().onSearch();
            return;
        }
        if(command == DictionaryCanvas.buyCommand)
        {
        	DictionaryCanvas.getInstance().showPurchaseAlert();
            return;
        }
        if(command == DictionaryCanvas.exitCommand)
        {
        	// If the form holds more than its first item, exit removes the extra items; with
        	// only the first left, it sets the canvas to state 3.
        	if (DictionaryCanvas.form.size()>1)
        	{
        		while (DictionaryCanvas.form.size()>1)
        			DictionaryCanvas.form.delete(DictionaryCanvas.form.size()-1);
        		System.gc();
        	}
        	else
        		DictionaryCanvas.getInstance().setState(3);
            return;
        }
        return;
    }
}
