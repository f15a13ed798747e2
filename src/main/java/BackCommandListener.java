/*
 * Command listener that puts the shared search form back on the display when a Back command fires
 * on the screen it serves.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BackCommandListener implements CommandListener {

	BackCommandListener(DictionaryCanvas canvas) {
	}

	public final void commandAction(Command command, Displayable screen) {
		// Any command other than Back is ignored.
		if (command.getCommandType() == Command.BACK) {
			TuDienAV.display.setCurrent(DictionaryCanvas.form);
		}
	}
}
