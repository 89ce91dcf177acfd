// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the calls the
// game makes. DirectUtils.getDirectGraphics hands out the implementation.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Declares only two of Nokia's DirectGraphics methods and none of its constants.
 */
public interface DirectGraphics {

    /** Draws img turned counter-clockwise by manipulation degrees: 0, 90, 180 or 270. */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);

    /** Fills the triangle in the colour argb (0xAARRGGBB; the alpha byte is not blended). */
    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argb);
}
