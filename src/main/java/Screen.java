/*
 * Contract for what the core displays: show and hide bracket display time, render draws frames.
 */
import javax.microedition.lcdui.Graphics;

public interface Screen {

    public boolean render(final Graphics g);

    public void show();

    public void hide();
}
