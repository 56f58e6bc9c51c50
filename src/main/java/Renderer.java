import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws sprites, text and shapes for every screen, loads the image groups and lays out text.
 * A sprite is one rectangle of a group image: layoutTable row id holds group, source x, source y,
 * width, height, anchor x and anchor y, read from "/spr" (one row of seven numbers per sprite
 * id). Group g is the image "/g" + g + ".png", loaded in batches by loadRequestedGroups.
 */
public final class Renderer {
	/**
	 * Switches the loading ring on for the next loadRequestedGroups. Only the first batch at boot runs
	 * without it.
	 */
	static boolean loadingRingEnabled;
	// True while loadRequestedGroups loads with the ring; GameLoop.paint draws it.
	static boolean showLoading;
	static int loadingFrame;
	static int loadProgress;
	static int loadTotal;
	// Lines made by the last layoutLines.
	static byte lineCount;
	// Line pitch of fonts 0..3.
	static byte[] lineHeights;
	// Height of fonts 0..3 down to the baseline.
	static byte[] fontHeights;
	static short[][] layoutTable;
	// images[g][0] is the Image of group g once it is loaded, otherwise images[g] is null.
	static Object[][] images;
	// The lines made by the last layoutLines, null after the last one.
	static String[] wrappedLines;
	// A full turn in 512 steps, sin * 65536. The cosine is 128 steps ahead.
	static int[] sinTable;
	public static DirectGraphics directGraphics;

	private static final int GROUP_COUNT = 62;
	// Text colours by the index in bits 8 and up of the style: white, grey, yellow.
	private static final int[] textColors = {0xFFFFFF, 0x969696, 0xFFFF00};
	private static Font[] fonts;
	private static Graphics target;
	private static boolean[] requested;
	// Particles: position and speed in 16.16 pixels, the speed loss per frame, frames left and
	// colour.
	private static final int PARTICLE_COUNT = 64;
	private static int[] particleX;
	private static int[] particleY;
	private static int[] particleVX;
	private static int[] particleVY;
	private static int[] particleDX;
	private static int[] particleDY;
	private static byte[] particleLife;
	private static int[] particleColor;
	private static int nextParticle;

	private Renderer() {}

	static void init() {
		sinTable = new int[512];
		for (int i = 0; i < 512; i++) {
			sinTable[i] = (int) (Math.sin(i * Math.PI / 256.0) * 65536.0);
		}
		wrappedLines = new String[64];
		particleX = new int[PARTICLE_COUNT];
		particleY = new int[PARTICLE_COUNT];
		particleVX = new int[PARTICLE_COUNT];
		particleVY = new int[PARTICLE_COUNT];
		particleDX = new int[PARTICLE_COUNT];
		particleDY = new int[PARTICLE_COUNT];
		particleLife = new byte[PARTICLE_COUNT];
		particleColor = new int[PARTICLE_COUNT];
	}

	/**
	 * Font 0 is body text, 1 menu rows and labels, 2 titles and 3 the carousel label.
	 */
	static void loadFonts() {
		fonts = new Font[] {Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
				Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE)};
		lineHeights = new byte[4];
		fontHeights = new byte[4];
		for (int i = 0; i < 4; i++) {
			lineHeights[i] = (byte) fonts[i].getHeight();
			fontHeights[i] = (byte) fonts[i].getBaselinePosition();
		}
	}

	/**
	 * Reads the sprite table. It must run at boot: class initialisers read layoutTable. "/spr" is
	 * text, one sprite per line: group srcX srcY width height anchorX anchorY.
	 */
	static void loadSpriteTable() {
		images = new Object[GROUP_COUNT][];
		requested = new boolean[GROUP_COUNT];
		byte[] data;
		try {
			InputStream in = Buzz.instance.getClass().getResourceAsStream("/spr");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
			data = out.toByteArray();
		} catch (Exception ex) {
			data = new byte[0];
		}
		int rows = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == '\n') {
				rows++;
			}
		}
		layoutTable = new short[rows][7];
		int row = 0;
		int col = 0;
		int value = 0;
		boolean inNumber = false;
		boolean negative = false;
		for (int i = 0; i < data.length; i++) {
			int c = data[i];
			if (c >= '0' && c <= '9') {
				value = value * 10 + c - '0';
				inNumber = true;
			} else if (c == '-') {
				negative = true;
			} else {
				if (inNumber) {
					layoutTable[row][col++] = (short) (negative ? -value : value);
				}
				if (c == '\n') {
					row++;
					col = 0;
				}
				value = 0;
				inNumber = false;
				negative = false;
			}
		}
	}

	/**
	 * Keeps g for the calls that take no Graphics. Nothing is cleared: the loading overlay darkens
	 * the previous frame, which must still be on the screen.
	 */
	static void beginFrame(Graphics g) {
		target = g;
		directGraphics = DirectUtils.getDirectGraphics(g);
	}

	/**
	 * Starts a fresh batch: every loaded group is freed and nothing is requested.
	 */
	static void clearGroups() {
		for (int g = 0; g < GROUP_COUNT; g++) {
			images[g] = null;
			requested[g] = false;
		}
		System.gc();
	}

	static void requestGroup(int group) {
		requested[group] = true;
	}

	/**
	 * Each group is a single image here, so the list of sub-images is not needed; the group is
	 * requested as a whole.
	 */
	static void requestGroup(int group, byte[] parts) {
		requestGroup(group);
	}

	static void requestGroups(short[] groups) {
		for (int i = 0; i < groups.length; i++) {
			requestGroup(groups[i]);
		}
	}

	/**
	 * Runs the batch. Loaded groups that were not requested again are freed, then the requested
	 * groups that are missing are loaded. With loadingRingEnabled set the canvas is repainted after each
	 * group, so GameLoop.paint shows the ring at loadProgress of loadTotal.
	 */
	static void loadRequestedGroups() {
		int total = 0;
		for (int g = 0; g < GROUP_COUNT; g++) {
			if (!requested[g]) {
				images[g] = null;
			} else if (images[g] == null) {
				total++;
			}
		}
		System.gc();
		boolean showsProgress = loadingRingEnabled && total > 0;
		if (showsProgress) {
			loadingFrame = 0;
			loadProgress = 0;
			loadTotal = total;
			showLoading = true;
		}
		int done = 0;
		for (int g = 0; g < GROUP_COUNT; g++) {
			if (requested[g] && images[g] == null) {
				try {
					images[g] = new Object[] {Image.createImage("/g" + g + ".png")};
				} catch (Exception ex) {}
				done++;
				if (showsProgress) {
					loadProgress = done;
					GameScreen.instance.repaint();
					GameScreen.instance.serviceRepaints();
				}
			}
			requested[g] = false;
		}
		showLoading = false;
	}

	/**
	 * Draws sprite id with its anchor at (x, y). transform is a game.Sprite transform: 0 none, 2
	 * mirrored (the anchor x becomes width - anchor x) or 3 turned 180 degrees. frame is unused (0
	 * at every call). A sprite whose group is not loaded is skipped.
	 */
	static void drawImage(int id, int x, int y, int frame, int transform) {
		short[] sprite = layoutTable[id];
		Object[] group = images[sprite[0]];
		if (group == null) {
			return;
		}
		int anchorX = sprite[5];
		int anchorY = sprite[6];
		if (transform == 2 || transform == 3) {
			anchorX = sprite[3] - anchorX;
		}
		if (transform == 3) {
			anchorY = sprite[4] - anchorY;
		}
		target.drawRegion((Image) group[0], sprite[1], sprite[2], sprite[3], sprite[4], transform, x - anchorX, y - anchorY,
				Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws sprite id scaled about its anchor. Scales are 8.8 fixed point (256 is natural size)
	 * and alpha runs 0..255, higher values being opaque. Only the part inside the clip is built,
	 * pixel by pixel from the nearest source pixel, and drawn as an ARGB image, which blends
	 * (drawRGB only copies pixels on the emulator). transform is 0 at every call and is not
	 * applied.
	 */
	static void drawImageScaled(int id, int x, int y, int scaleX, int scaleY, int alpha, int transform) {
		short[] sprite = layoutTable[id];
		Object[] group = images[sprite[0]];
		int width = sprite[3] * scaleX >> 8;
		int height = sprite[4] * scaleY >> 8;
		if (group == null || width <= 0 || height <= 0 || alpha <= 0) {
			return;
		}
		if (alpha > 255) {
			alpha = 255;
		}
		int left = x - (sprite[5] * scaleX >> 8);
		int top = y - (sprite[6] * scaleY >> 8);
		int x0 = Math.max(left, target.getClipX());
		int y0 = Math.max(top, target.getClipY());
		int x1 = Math.min(left + width, target.getClipX() + target.getClipWidth());
		int y1 = Math.min(top + height, target.getClipY() + target.getClipHeight());
		if (x0 >= x1 || y0 >= y1) {
			return;
		}
		int[] source = new int[sprite[3] * sprite[4]];
		((Image) group[0]).getRGB(source, 0, sprite[3], sprite[1], sprite[2], sprite[3], sprite[4]);
		int[] pixels = new int[(x1 - x0) * (y1 - y0)];
		int at = 0;
		for (int py = y0; py < y1; py++) {
			int sourceRow = (py - top) * sprite[4] / height * sprite[3];
			for (int px = x0; px < x1; px++) {
				int argb = source[sourceRow + (px - left) * sprite[3] / width];
				pixels[at++] = ((argb >>> 24) * alpha / 255) << 24 | (argb & 0xFFFFFF);
			}
		}
		target.drawImage(Image.createRGBImage(pixels, x1 - x0, y1 - y0, true), x0, y0, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * Draws s one character at a time, each advanced by its width plus spacing. The low byte of
	 * style holds lcdui anchor bits (VCENTER is worked out here), the bits above it a colour
	 * index. ticks is the number of characters shown (typewriter), -1 for all; a partial string
	 * sits where the whole one would.
	 */
	static void drawText(Graphics g, int font, String s, int x, int y, int spacing, int style, int ticks) {
		Font f = fonts[font];
		if ((style & Graphics.HCENTER) != 0) {
			x -= textWidth(font, s, spacing) >> 1;
		} else if ((style & Graphics.RIGHT) != 0) {
			x -= textWidth(font, s, spacing);
		}
		if ((style & Graphics.VCENTER) != 0) {
			y -= f.getHeight() >> 1;
		} else if ((style & Graphics.BOTTOM) != 0) {
			y -= f.getHeight();
		} else if ((style & Graphics.BASELINE) != 0) {
			y -= f.getBaselinePosition();
		}
		int count = s.length();
		if (ticks >= 0 && ticks < count) {
			count = ticks;
		}
		g.setFont(f);
		g.setColor(textColors[style >> 8]);
		for (int i = 0; i < count; i++) {
			char c = s.charAt(i);
			g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
			x += f.charWidth(c) + spacing;
		}
	}

	static int textWidth(int font, String s, int spacing) {
		int length = s.length();
		if (length == 0) {
			return 0;
		}
		return fonts[font].stringWidth(s) + spacing * (length - 1);
	}

	/**
	 * Wraps strs[ids[i]] for each i into lines no wider than width, each string starting a new
	 * line, into wrappedLines; returns and keeps in lineCount the number of lines. Lines break at
	 * spaces and at '\n'; a word too long for a line is cut. An empty string makes one empty
	 * line. extra is null at every call and is not used.
	 */
	static byte layoutLines(short[] ids, String[] strs, byte[] extra, int width, int font, int spacing) {
		Font f = fonts[font];
		int count = 0;
		for (int k = 0; k < ids.length; k++) {
			String s = strs[ids[k]];
			int length = s.length();
			int start = 0;
			int lineWidth = 0;
			int space = -1;
			int i = 0;
			while (i <= length) {
				char c = i < length ? s.charAt(i) : '\n';
				if (c == '\n') {
					wrappedLines[count++] = s.substring(start, i);
					start = ++i;
					lineWidth = 0;
					space = -1;
					continue;
				}
				if (c == ' ') {
					space = i;
				}
				lineWidth += f.charWidth(c) + (i > start ? spacing : 0);
				if (lineWidth > width && i > start) {
					// Break at the last space of the line, which is dropped, or inside a word with none.
					if (space > start) {
						wrappedLines[count++] = s.substring(start, space);
						start = space + 1;
					} else {
						wrappedLines[count++] = s.substring(start, i);
						start = i;
					}
					i = start;
					lineWidth = 0;
					space = -1;
					continue;
				}
				i++;
			}
		}
		if (count < wrappedLines.length) {
			wrappedLines[count] = null;
		}
		lineCount = (byte) count;
		return lineCount;
	}

	/**
	 * Lays the strings out as layoutLines does and draws line i at (x, y + i * lineH) with style.
	 * ticks is one character budget shared by all lines, -1 for all. flagA and flagB are not used.
	 */
	static void drawWrappedText(Graphics g, short[] ids, String[] strs, byte[] extra, int x, int y, int width, int font, int spacing, int lineH, int style, int ticks, boolean flagA, boolean flagB) {
		layoutLines(ids, strs, extra, width, font, spacing);
		int ticksLeft = ticks;
		for (int i = 0; i < lineCount && ticksLeft != 0; i++) {
			drawText(g, font, wrappedLines[i], x, y + i * lineH, spacing, style, ticksLeft);
			if (ticksLeft > 0) {
				ticksLeft = Math.max(0, ticksLeft - wrappedLines[i].length());
			}
		}
	}

	/**
	 * Blends rgb over the rectangle with alpha 0..255: one translucent row image drawn on every
	 * line.
	 */
	static void fillShade(Graphics g, int x, int y, int w, int h, int rgb, int alpha) {
		if (w <= 0 || h <= 0 || alpha <= 0) {
			return;
		}
		if (alpha > 255) {
			alpha = 255;
		}
		int[] row = new int[w];
		for (int i = 0; i < w; i++) {
			row[i] = alpha << 24 | (rgb & 0xFFFFFF);
		}
		Image shade = Image.createRGBImage(row, w, 1, true);
		for (int line = 0; line < h; line++) {
			g.drawImage(shade, x, y + line, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Mixes two colours channel by channel: t 0 gives from, 255 gives to.
	 */
	static int blendColor(int from, int to, int t) {
		int red = (from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * t / 255;
		int green = (from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * t / 255;
		int blue = (from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t / 255;
		return red << 16 | green << 8 | blue;
	}

	static void fillTriangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3, int rgb) {
		g.setColor(rgb);
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	/**
	 * Fills a star of the given points: 2 * points corners alternating between rOut and rIn,
	 * turned by rot (512 steps a turn), as triangles from the centre.
	 */
	static void fillStar(Graphics g, int cx, int cy, int rOut, int rIn, int points, int rot, int rgb) {
		g.setColor(rgb);
		int corners = points << 1;
		int lastX = cx + (rOut * sinTable[rot + 128 & 511] >> 16);
		int lastY = cy + (rOut * sinTable[rot & 511] >> 16);
		for (int i = 1; i <= corners; i++) {
			int radius = (i & 1) == 0 ? rOut : rIn;
			int angle = rot + (i << 9) / corners;
			int nextX = cx + (radius * sinTable[angle + 128 & 511] >> 16);
			int nextY = cy + (radius * sinTable[angle & 511] >> 16);
			g.fillTriangle(cx, cy, lastX, lastY, nextX, nextY);
			lastX = nextX;
			lastY = nextY;
		}
	}

	/**
	 * Fills the box with bands horizontal stripes going from c1 at the top to c2 at the bottom.
	 */
	static void drawBar(Graphics g, int x, int y, int w, int h, int c1, int c2, int bands) {
		for (int i = 0; i < bands; i++) {
			g.setColor(blendColor(c1, c2, bands > 1 ? 255 * i / (bands - 1) : 0));
			int top = h * i / bands;
			g.fillRect(x, y + top, w, h * (i + 1) / bands - top);
		}
	}

	/**
	 * Adds a particle, taking the place of the oldest when the pool is full. Positions and
	 * speeds are 16.16 pixels; dvx and dvy are taken off the speed every frame. kind is 1 at
	 * every call, a small square.
	 */
	static void spawnParticle(int x, int y, int vx, int vy, int dvx, int dvy, byte life, int rgb, byte kind) {
		int i = nextParticle;
		nextParticle = (nextParticle + 1) % PARTICLE_COUNT;
		particleX[i] = x;
		particleY[i] = y;
		particleVX[i] = vx;
		particleVY[i] = vy;
		particleDX[i] = dvx;
		particleDY[i] = dvy;
		particleLife[i] = life;
		particleColor[i] = rgb;
	}

	/**
	 * Draws each live particle as a small square; with advance set it first moves and ages them.
	 */
	static void drawParticles(Graphics g, boolean advance) {
		for (int i = 0; i < PARTICLE_COUNT; i++) {
			if (particleLife[i] <= 0) {
				continue;
			}
			if (advance) {
				particleX[i] += particleVX[i];
				particleY[i] += particleVY[i];
				particleVX[i] -= particleDX[i];
				particleVY[i] -= particleDY[i];
				particleLife[i]--;
			}
			g.setColor(particleColor[i]);
			g.fillRect((particleX[i] >> 16) - 1, (particleY[i] >> 16) - 1, 3, 3);
		}
	}
}
