/*
 * Starts the dictionary app. The constructor publishes itself and the canvas singleton through
 * static fields. startApp then gets the display, runs the canvas on its own thread, shows it, and
 * creates the payment manager with this app as its purchase observer.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TuDienAV extends MIDlet implements PurchaseObserver {

    public static TuDienAV app;
    public static PaymentManager paymentManager;
    public static DictionaryCanvas canvas;
    public static Display display;


    public TuDienAV() {
        try {
            app = this;
            canvas = DictionaryCanvas.getInstance();
            DictionaryCanvas.app = this;

        } catch (Exception ex) {System.out.println(ex);
        }
    }

    public void startApp() {
        try {
            display = Display.getDisplay(this);
            new Thread(canvas).start();
            display.setCurrent(canvas);
            paymentManager = new PaymentManager(this);
        } catch (Exception ex) {System.out.println(ex);}
    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {
        System.gc();
        Display.getDisplay(app).setCurrent(null);
    }

    /**
     * After a purchase, the dictionary form is shown again.
     */
    public void onPurchase() {
        display.setCurrent(DictionaryCanvas.form);
    }
}
