/*
 * Handles the purchase prompt by command label: "Mua" starts a purchase of the first product id
 * through the shared payment manager, and "Hủy" returns to the search form; labels are matched
 * exactly.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BuyCommandListener implements CommandListener {
    BuyCommandListener(DictionaryCanvas dictionaryCanvas) {
    }

    @Override // javax.microedition.lcdui.CommandListener
    public final void commandAction(Command command, Displayable displayable) {
        if (command.getLabel().equals("Mua")) {
            TuDienAV.paymentManager.purchase(DictionaryCanvas.productIds[0]);
        }
        if (command.getLabel().equals("Hủy")) {
            TuDienAV.display.setCurrent(DictionaryCanvas.form);
        }
    }
}
