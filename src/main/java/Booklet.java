/*
 * MIDlet entry point: the first startApp opens the data resource and shows a splash image when the
 * header gives a positive resource id. Loading and the root menu then follow on a background
 * thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Booklet extends MIDlet implements Runnable {
    public static MIDlet midlet;
    public static Display display = null;
    private SplashCanvas splash = null;

    public final void startApp() {
        if (display == null) {
            midlet = this;
            display = Display.getDisplay(this);

            BookReader reader = new BookReader();
            int logo = reader.openResource();
            if (logo > 0) {
                String image = BookReader.resourcePath(logo);
                splash = new SplashCanvas(image);
                display.setCurrent(splash);
            }

            Thread thread = new Thread(this);
            thread.start();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
    }

    public final void run() {
        long start = System.currentTimeMillis();
        // The navigator is constructed before load because load fills its tables through
        // ScreenNavigator.instance.
        ScreenNavigator navigator = new ScreenNavigator();

        BookReader.instance.load();

        if (splash != null) {
            // Polls every 200 ms; start precedes loading, so load time counts toward the
            // three-second limit.
            while (!splash.dismissed && System.currentTimeMillis() - start <= 3000)
                try { Thread.sleep(200); } catch (Exception e) {}
            splash = null;
        }

        navigator.showRoot();
    }
}
