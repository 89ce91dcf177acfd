/*
 * Lets the core use whichever canvas class it loads by name.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public interface GameView {

    public void paintArea(Graphics g, int x, int y, int direction, int frame);

    public Canvas getCanvas();

}
