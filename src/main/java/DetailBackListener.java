import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class DetailBackListener implements CommandListener {

	DetailBackListener(DetailScreen vContext) {
	}

	public final void commandAction(Command command, Displayable screen) {
		// Only Command.BACK (type 2) returns to the word list form.
		if (command.getCommandType() == 2) {
			TuDienAV.display.setCurrent(DictionaryCanvas.form);
		}
	}
}
