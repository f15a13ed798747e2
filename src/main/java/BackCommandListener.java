import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BackCommandListener implements CommandListener {

	BackCommandListener(DictionaryCanvas vContext) {
	}

	public final void commandAction(Command command, Displayable screen) {
		// Type 2 is Command.BACK. Any other command is ignored.
		if (command.getCommandType() == 2) {
			TuDienAV.display.setCurrent(DictionaryCanvas.form);
		}
	}
}
