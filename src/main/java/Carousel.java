/*
 * Holds one static menu at a time: setupList or setupCarousel fills the shared state, then update
 * runs once per frame to read keys through GameScreen.consumeKey and move focus or cycle values,
 * and render draws the result. Each slot has a row in options holding menuTexts indices and a
 * current choice in selections. focusChanged and valueChanged report what the last update did, and
 * once a confirm key sets confirmed, update ignores all further keys. In carousel mode slideOffset
 * and scaleOffset animate the move between neighbouring images; in list mode swayOffset slides the
 * rows in from the sides. A setup call must come before update or render.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Static menu widget with two modes: a vertical list of option rows, or a sliding image carousel.
 * In list mode originY holds the vertical position of the first row and baseX the horizontal
 * centre.
 */
public final class Carousel {
	static int originY;
	static int swayOffset;
	private static int baseX;
	/**
	 * Current value per slot, read as options[slot][selections[slot]]; stored as bytes, so a slot
	 * can offer at most 127 values.
	 */
	static byte[] selections;
	private static byte slotCount;
	/**
	 * The focused slot; moves in either direction wrap around slotCount.
	 */
	static int selectedIndex;
	/**
	 * Cleared only by the setup methods; while true, update reads no keys.
	 */
	static boolean confirmed;
	private static boolean spinning;
	/**
	 * Frames since focus or value last changed; passed to Renderer.drawText in carousel mode and
	 * gates the TM mark.
	 */
	private static int textTicks = 0;
	private static short textX;
	private static short textY;
	private static short textStyle;
	private static byte fontId;
	private static byte textColorIndex;
	private static byte selectedColorIndex;
	private static byte letterSpacing;
	/**
	 * Horizontal slide in pixels: +88 after moving to the next slot, -88 after the previous,
	 * decaying to 0 in update.
	 */
	private static int slideOffset;
	static boolean confirmCycles;
	/**
	 * Each key field is a bit position in GameScreen.keyState: 0-3 the arrows, 4 fire, 5 and 6 the
	 * soft keys, 9 plus the digit for number keys.
	 */
	private static byte prevFocusKey;
	private static byte nextFocusKey;
	private static byte prevFocusDigitKey;
	private static byte nextFocusDigitKey;
	private static byte prevValueKey;
	private static byte nextValueKey;
	private static byte prevValueDigitKey;
	private static byte nextValueDigitKey;
	/**
	 * Both flags hold for one update only and are cleared at its start.
	 */
	static boolean focusChanged;
	static boolean valueChanged;
	private static byte[][] options;
	private static byte itemHeight;
	private static int totalHeight;
	private static byte visibleCount;
	private static int scrollStart;
	/**
	 * Bit n set means slot n can take focus; both setups set every bit.
	 */
	private static int enabledMask;
	private static boolean carouselMode;
	private static byte[][] images;
	/**
	 * Slots drawn at the centre and either side, plus the one leaving the screen during a slide;
	 * recomputed each update in carousel mode.
	 */
	private static int centerIndex;
	private static int leftIndex;
	private static int rightIndex;
	private static int farSideIndex;
	private static int scaleOffset;
	/**
	 * Bright and dim outline colours; list rows use them in turn by screen row, and drawArrow uses
	 * the bright one by direction.
	 */
	static final int[][] colorPairs = {{0x77BBFF, 0x4488FF}, {0xFFAA55, 0xCC8800}, {0x55FF55, 0x009900}, {0xFFFF00, 0x888800}, {0x55EEEE, 0x009999},
			{0xFF6666, 0xAA0000}, {0xEEEE55, 0x888800}};
	// Step direction per arrow: left, right, up, down
	private static byte[] arrowSigns = {-1, 1, -1, 1};

	private Carousel() {}

	/**
	 * The reserved parameters are ignored. visibleCount equals count, so the list never scrolls in
	 * this mode; baseX 176 centres the rows on the 352-pixel-wide screen.
	 */
	public static void setupList(byte[][] newOptions, short spacing, short startY, int reserved1, int count, int reserved2, int reserved3, int reserved4, int reserved5, int reserved6, int itemHeightOverride) {
		carouselMode = false;
		images = null;
		options = newOptions;
		baseX = 176;
		originY = startY;
		// A zero or negative override falls back to the line height of font 1.
		itemHeight = (byte) (itemHeightOverride > 0 ? itemHeightOverride : Renderer.lineHeights[1]);
		totalHeight = (slotCount = (byte) count) * itemHeight;
		selectedIndex = 0;
		visibleCount = slotCount;
		// Centres the block of rows in the space between startY and 416. Example: startY 100, 4
		// rows of 40 gives (316 - 160) / 2 = 78, so rows start at 178. If they would run past 416,
		// the row height is shrunk to fit.
		if ((originY = startY + ((416 - originY) - totalHeight >> 1)) + itemHeight * count > 416) {
			itemHeight = (byte) ((416 - originY) / count - 1);
			originY = startY + ((416 - originY) - totalHeight >> 1);
		}
		enabledMask = -1;
		scrollStart = 0;
		confirmed = false;
		spinning = false;
		focusChanged = false;
		valueChanged = false;
		textStyle = 3;
		fontId = 1;
		textColorIndex = 1;
		selectedColorIndex = 0;
		letterSpacing = 0;
		// newOptions must hold at least count rows; every slot starts on value 0.
		selections = new byte[slotCount];
		int slot;
		for (slot = 0; slot < slotCount; slot++) {
			if (newOptions[slot] != null) {
				selections[slot] = 0;
			}
		}
		// Rows start a full screen width off centre and slide in as render shrinks this.
		swayOffset = 352;
		// List mode: left/right and 4/6 change the value, up/down and 2/8 move focus;
		// setupCarousel swaps the two sets.
		prevValueKey = 2;
		nextValueKey = 3;
		prevValueDigitKey = 13;
		nextValueDigitKey = 15;
		prevFocusKey = 0;
		nextFocusKey = 1;
		prevFocusDigitKey = 11;
		nextFocusDigitKey = 17;
	}

	/**
	 * Of the int parameters only count is used; newImages must hold at least count entries. Images
	 * are centred on x 176, y 277 with the label at y 346.
	 */
	public static void setupCarousel(byte[][] newImages, byte[][] newOptions, int unused1, int unused2, int unused3, int count, int unused4, int unused5, int unused6, int unused7, int unused8) {
		carouselMode = true;
		images = newImages;
		options = newOptions;
		baseX = 176;
		originY = 277;
		selectedIndex = 0;
		textX = 176;
		textY = 346;
		textStyle = 3;
		fontId = 3;
		textColorIndex = 0;
		slotCount = (byte) count;
		slideOffset = 0;
		enabledMask = -1;
		confirmed = false;
		spinning = false;
		focusChanged = false;
		valueChanged = false;
		selections = new byte[slotCount];
		int i;
		for (i = 0; i < slotCount; i++) {
			if (newImages[i] != null) {
				selections[i] = 0;
			}
		}
		prevFocusKey = 2;
		nextFocusKey = 3;
		prevFocusDigitKey = 13;
		nextFocusDigitKey = 15;
		prevValueKey = 0;
		nextValueKey = 1;
		prevValueDigitKey = 11;
		nextValueDigitKey = 17;
	}

	public static void update() {
		focusChanged = false;
		valueChanged = false;

		if (!confirmed) {
			// Only one of previous focus, next focus or value change is taken per frame, in that
			// priority; consumeKey clears each bit it reports, so a held key acts once per press.
			if (!GameScreen.consumeKey(prevFocusKey, true) && !GameScreen.consumeKey(prevFocusDigitKey, true)) {
				if (!GameScreen.consumeKey(nextFocusKey, true) && !GameScreen.consumeKey(nextFocusDigitKey, true)) {
					// Values change only when options exist and the focused slot offers more than
					// one.
					if (options != null && options[selectedIndex].length > 1) {
						if (!GameScreen.consumeKey(prevValueKey, true) && !GameScreen.consumeKey(prevValueDigitKey, true)) {
							if (GameScreen.consumeKey(nextValueKey, true) || GameScreen.consumeKey(nextValueDigitKey, true)) {
								// Adding the length keeps the sum positive before the modulo: with
								// 3 values, 2 wraps to 0.
								selections[selectedIndex] = (byte) ((options[selectedIndex].length + selections[selectedIndex] + 1) % options[selectedIndex].length);
								valueChanged = true;
							}
						} else {
							// The left operand is read before the assignment, so this compares the
							// old value with the new one; with 3 values, 0 wraps back to 2.
							if (selections[selectedIndex] != (selections[selectedIndex] = (byte) ((options[selectedIndex].length + selections[selectedIndex] - 1) % options[selectedIndex].length))) {
								valueChanged = true;
							}
						}
					}
				} else {
					// Steps forward, skipping slots whose enabledMask bit is clear; at least one
					// slot must be enabled or the loop never ends.
					do {
						selectedIndex = (slotCount + selectedIndex + 1) % slotCount;
						if (visibleCount < slotCount) {
							// Wrapping to the first slot jumps the view back to the top.
							if (selectedIndex == 0) {
								scrollStart = 0;
							} else if (selectedIndex - scrollStart >= visibleCount - 1 && scrollStart < slotCount - visibleCount) {
								scrollStart += 1;
							}
						}
					} while ((enabledMask & 1 << selectedIndex) == 0);
					focusChanged = true;
					// Starts a carousel slide of one image spacing, 88 px, which update then
					// decays.
					slideOffset = 88;
				}
			} else {
				do {
					selectedIndex = (slotCount + selectedIndex - 1) % slotCount;
					if (visibleCount < slotCount) {
						// Wrapping back to the last slot shows the final rows; otherwise the view
						// moves up when focus reaches its top row.
						if (selectedIndex == slotCount - 1) {
							scrollStart = slotCount - visibleCount;
						} else if (selectedIndex - scrollStart <= 0 && scrollStart > 0) {
							scrollStart -= 1;
						}
					}
				} while ((enabledMask & 1 << selectedIndex) == 0);
				focusChanged = true;
				slideOffset = -88;
			}

			// Runs after the focus and value handling, so it acts on the slot focused after any
			// move made this frame.
			if (GameScreen.consumeKey((byte) 4, true) || GameScreen.consumeKey((byte) 5, true) || GameScreen.consumeKey((byte) 14, true)) {
				// With confirmCycles, the confirm keys (fire, left soft key, 5) cycle the value
				// instead. Single-value slots still confirm.
				if (confirmCycles && options != null && options[selectedIndex].length != 1) {
					selections[selectedIndex] = (byte) ((options[selectedIndex].length + selections[selectedIndex] + 1) % options[selectedIndex].length);
					valueChanged = true;
				} else {
					confirmed = true;
				}
			}
		}

		if (focusChanged || valueChanged) {
			// Restarting the count makes the carousel label start over in Renderer.drawText; the
			// first frame after a change sees 1.
			textTicks = 0;
		}
		textTicks++;

		if (carouselMode) {
			centerIndex = selectedIndex;
			// Neighbours wrap: with 5 slots and centre 0, left is 4 and right is 1.
			leftIndex = (centerIndex + slotCount - 1) % slotCount;
			rightIndex = (centerIndex + 1) % slotCount;
			if (slideOffset > 0) {
				// After a forward move the slot two back is the old left image, drawn shrinking
				// away; after a backward move it is the slot two ahead, the old right.
				farSideIndex = (centerIndex + slotCount - 2) % slotCount;
				// Each step removes a quarter plus one: 88, 65, 48, 35 and on, reaching exactly 0
				// after 13 updates; the negative branch also lands on 0, from -88 through -65, -47
				// and on.
				slideOffset -= (slideOffset >> 2) + 1;
			} else if (slideOffset < 0) {
				farSideIndex = (centerIndex + 2) % slotCount;
				slideOffset -= (slideOffset >> 2) - 1;
			}
			// Maps a slide of 0 to 88 onto 0 to 128; a slide of 44 gives 64.
			scaleOffset = (128 * slideOffset) / 88;
		}
	}

	public static void render(Graphics g) {
		if (carouselMode) {
			// At rest the centre is drawn unscaled and its neighbours 88 px either side at 128
			// against the 256 base.
			if (slideOffset == 0) {
				Renderer.drawImage(images[centerIndex][0], baseX, originY, 0, 0);
				Renderer.drawImageScaled(images[leftIndex][0], baseX - 88, originY, 128, 128, 256, 0);
				Renderer.drawImageScaled(images[rightIndex][0], baseX + 88, originY, 128, 128, 256, 0);
			} else if (slideOffset > 0) {
				// Forward slide: the new centre moves in from the right growing from 127 to 255,
				// the old centre shrinks to side size on the left, the new right image grows from
				// 0 at half speed, and the old left shrinks to 0 as it drifts out.
				Renderer.drawImageScaled(images[centerIndex][0], baseX + slideOffset, originY, 255 - scaleOffset, 255 - scaleOffset, 256, 0);
				Renderer.drawImageScaled(images[leftIndex][0], baseX + slideOffset - 88, originY, 128 + scaleOffset, 128 + scaleOffset, 256, 0);
				Renderer.drawImageScaled(images[rightIndex][0], baseX + (slideOffset >> 1) + 88, originY, 128 - scaleOffset, 128 - scaleOffset, 256, 0);
				Renderer.drawImageScaled(images[farSideIndex][0], baseX + (slideOffset >> 1) - 132, originY, scaleOffset, scaleOffset, 256, 0);
			} else {
				// Backward slide mirrors the forward one; scaleOffset is negative here, hence the
				// negated values.
				Renderer.drawImageScaled(images[centerIndex][0], baseX + slideOffset, originY, 255 + scaleOffset, 255 + scaleOffset, 256, 0);
				Renderer.drawImageScaled(images[rightIndex][0], baseX + slideOffset + 88, originY, 128 - scaleOffset, 128 - scaleOffset, 256, 0);
				Renderer.drawImageScaled(images[leftIndex][0], baseX + (slideOffset >> 1) - 88, originY, 128 + scaleOffset, 128 + scaleOffset, 256, 0);
				Renderer.drawImageScaled(images[farSideIndex][0], baseX + (slideOffset >> 1) + 132, originY, -scaleOffset, -scaleOffset, 256, 0);
			}

			int leftArrowX = 52;
			int rightArrowX = 300;
			int leftArrowSize = 52;
			int rightArrowSize = 52;
			// The arrow on the side of the key just pressed is pushed outwards and enlarged by a
			// quarter of the slide: at -88 the left arrow sits at x 30 with size 74.
			if (slideOffset < 0) {
				leftArrowX = 52 + (slideOffset >> 2);
				leftArrowSize = 52 - (slideOffset >> 2);
			}
			if (slideOffset > 0) {
				rightArrowX = 300 + (slideOffset >> 2);
				rightArrowSize = 52 + (slideOffset >> 2);
			}
			drawArrow(g, leftArrowX, originY, leftArrowSize, 0);
			drawArrow(g, rightArrowX, originY, rightArrowSize, 1);

			if (options != null) {
				// The low byte of the style argument is textStyle and the colour index goes in the
				// bits above it.
				Renderer.drawText(g, fontId, GameLoop.menuTexts[options[centerIndex][selections[centerIndex]]], textX, textY, 0, textStyle + (textColorIndex << 8), textTicks);
				// The first slot's label gets a TM mark right of its centre by half the label
				// width and raised a quarter font height, once textTicks has passed the label
				// length minus one.
				if (centerIndex == 0 && textTicks > GameLoop.menuTexts[options[centerIndex][selections[centerIndex]]].length() - 1) {
					Renderer.drawText(g, 0, "TM", textX + (Renderer.textWidth(fontId, GameLoop.menuTexts[options[centerIndex][selections[centerIndex]]], 2) >> 1), textY - (Renderer.fontHeights[fontId] >> 2), 2, textStyle, textTicks);
				}
			}
			return;
		}

		if (swayOffset > 0) {
			// Shrinks by a third plus one each frame: 352, 234, 155, 103 and on, reaching exactly
			// 0 after 13 frames.
			swayOffset -= swayOffset / 3 + 1;
		}
		int shown = Math.min(visibleCount, slotCount);
		int pairIndex = 0;
		int rowY = originY;
		int slot;
		int itemIndex;
		for (slot = 0; slot < shown; slot++) {
			itemIndex = scrollStart + slot;
			// Even screen rows arrive from the right and odd ones from the left.
			int itemCenterX = baseX + (slot % 2 == 0 ? swayOffset : -swayOffset);
			int isSelected = itemIndex == selectedIndex ? 1 : 0;

			// rowY is the centre of each row; the box is the row height less a quarter of the font
			// line height, 246 px wide around itemCenterX, and its outline is inset 5 px.
			int boxHeight = itemHeight - (Renderer.lineHeights[fontId] >> 2);
			int boxHalfHeight = boxHeight >> 1;
			// Colours follow the screen row, not the slot, so scrolling shifts them.
			int colorIndex = pairIndex % colorPairs.length;

			g.setColor(isSelected != 0 ? 0x555555 : 0x333333);
			g.fillRoundRect(itemCenterX - 123, rowY - boxHalfHeight, 246, boxHeight, 6, 6);
			g.setColor(isSelected != 0 ? colorPairs[colorIndex][0] : colorPairs[colorIndex][1]);
			g.drawRoundRect(itemCenterX - 123 + 5, rowY - boxHalfHeight + 5 - 1, 235, boxHeight - 2 * 5 - 1 + 1, 6, 6);

			byte labelColorIndex = itemIndex != selectedIndex ? textColorIndex : selectedColorIndex;
			Renderer.drawText(g, fontId, GameLoop.menuTexts[options[itemIndex][selections[itemIndex]]], itemCenterX, rowY, letterSpacing, textStyle + (labelColorIndex << 8), -1);

			// Blinking side arrows on the focused row when it has several values
			if (itemIndex == selectedIndex && (GameLoop.repaintCount & 3) > 0 && options[itemIndex].length > 1) {
				// Measuring the label plus two spaces puts sprites 16 and 17 just beyond each end
				// of the text; (repaintCount & 3) > 0 shows them three frames in four.
				int labelHalf = Renderer.textWidth(fontId, GameLoop.menuTexts[options[itemIndex][selections[itemIndex]]] + "  ", letterSpacing) >> 1;
				Renderer.drawImage(16, itemCenterX - labelHalf, rowY, 0, 0);
				Renderer.drawImage(17, itemCenterX + labelHalf, rowY, 0, 0);
			}
			rowY += itemHeight;
			pairIndex++;
		}
	}

	/**
	 * Draws a triangle with its wide end at x, y, pointing left, right, up or down for direction 0
	 * to 3 as arrowSigns gives, then a grey square and a coloured outline square on top.
	 */
	static void drawArrow(Graphics g, int x, int y, int size, int direction) {
		int half = size >> 1;
		int fade;
		// A triangle wave over 32 repaints, rising from 0 to 16 and back, then scaled to 0 to 127:
		// repaint 20 gives 12, then 95.
		if ((fade = GameLoop.repaintCount % 32) > 16) {
			fade = 32 - fade;
		}
		fade = (255 * fade) / 32;

		int thirdSize;
		// For size 52: thirdSize 17 and innerSize 12.
		int innerSize = (thirdSize = size / 3) - thirdSize / 3;
		int i;
		if (direction < 2) {
			for (i = 0; i < half; i++) {
				g.setColor(Renderer.blendColor(0x695400, 0xC69F00, fade + (i << 2)));
				g.fillRect(x + arrowSigns[direction] * i, y - half + i, 1, size - (i << 1));
			}
		} else {
			for (i = 0; i < half; i++) {
				g.setColor(Renderer.blendColor(0xC69F00, 0x695400, fade + (i << 2)));
				g.fillRect(x - half + i, y + arrowSigns[direction] * i, size - (i << 1), 1);
			}
		}

		g.setColor(100, 100, 100);
		g.fillRect(x - (thirdSize >> 1), y - (thirdSize >> 1), thirdSize, thirdSize);
		g.setColor(colorPairs[direction][0]);
		g.drawRect(x - (innerSize >> 1), y - (innerSize >> 1), innerSize, innerSize);
	}

	/**
	 * No range check: index must be a slot and value a valid position in that slot's options row.
	 */
	public static void setSelection(int index, int value) {
		selections[index] = (byte) value;
	}
}
