/*
 * Full-screen black canvas that centres an optional image. dismissed becomes true on any key press
 * or when the image fails to load, and Booklet.run polls it to end the splash early.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

    private Image image = null;
    public boolean dismissed = false;

    /**
     * A null resource leaves the canvas blank without setting dismissed.
     */
    public SplashCanvas(String resource) {
        try {
            if (resource != null) {
                this.image = Image.createImage(resource);
            }
        } catch (IOException e1) {
            this.image = null;
            dismissed = true;
        }
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, getWidth(), getHeight());
        if (image != null) {
            graphics.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public final void keyPressed(int keyCode) {
        dismissed = true;
    }
}
