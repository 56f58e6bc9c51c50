// Stand-in for the phone's Nokia UI library (com.nokia.mid.ui): hands out a DirectGraphics
// wrapping an lcdui Graphics.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
