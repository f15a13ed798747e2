/*
 * Serves the detail form that DetailScreen builds for one word, so leaving that form brings the
 * shared search form back onto the display.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class DetailBackListener implements CommandListener {

	DetailBackListener(DetailScreen screen) {
	}

	public final void commandAction(Command command, Displayable screen) {
		// Only Command.BACK returns to the word list form.
		if (command.getCommandType() == Command.BACK) {
			TuDienAV.display.setCurrent(DictionaryCanvas.form);
		}
	}
}
