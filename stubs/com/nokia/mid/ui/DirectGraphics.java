// Stand-in for the phone's Nokia UI library (com.nokia.mid.ui): setARGBColor sets the colour of
// the Graphics it wraps (lcdui Graphics has no alpha, so the alpha byte is dropped).
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public void setARGBColor(int argb) {
        graphics.setColor(argb & 0xFFFFFF);
    }
}
