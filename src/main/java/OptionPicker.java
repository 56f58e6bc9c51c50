/*
 * Drives an on-screen picker whose state lives entirely in static fields. configure sets up list
 * mode, where all rows are stacked and slide in. reset sets up single-label mode, where only the
 * entry under the cursor is shown between two animated arrows. One of the two must run before
 * advance or paint. Each frame, advance consumes key bits from GameCanvas, moves cursor, cycles
 * selections and raises cursorMoved, valueChanged or finished for the caller to read; paint then
 * draws from those fields. Each options row holds byte indices into GameLoop.textsB, and
 * selections picks one of them per row.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionPicker {
    private static int centerX;
    static int originY;
    static int slideOffset;
    /**
     * selections[i] indexes options[i], and that entry is the index of the text shown for row i.
     */
    static byte[] selections;
    private static byte itemCount;
    static int cursor;
    static boolean finished;
    /**
     * Counts advance calls since the cursor or value last changed, and drives the text reveal in
     * single-label mode.
     */
    private static int textTicks = 0;
    private static short labelX;
    private static short labelY;
    private static short textStyle;
    private static byte fontId;
    private static byte letterSpacing;
    static boolean confirmToggles;
    /**
     * These are key bits laid out as in GameCanvas.keyState. The prev/next bits move the cursor
     * and the change bits cycle the current value; configure and reset assign them the opposite
     * way round.
     */
    private static byte prevKeyBit;
    private static byte nextKeyBit;
    private static byte prevAltKeyBit;
    private static byte nextAltKeyBit;
    private static byte changePrevKeyBit;
    private static byte changeNextKeyBit;
    private static byte changePrevAltKeyBit;
    private static byte changeNextAltKeyBit;
    static boolean cursorMoved;
    static boolean valueChanged;
    private static byte[][] options;
    private static byte rowHeight;
    private static int totalHeight;
    private static boolean singleLabelMode;
    private static int highlightIndex;
    /**
     * In list mode the highlighted row's border uses the first colour of a pair and other rows use
     * the second, cycling every seven rows. drawIndicator uses the first colour of pair side.
     */
    static final int[][] colorPairs = {
            { 7846911, 4491519 },
            { 16755285, 13404160 },
            { 5635925, 39168 },
            { 16776960, 8947712 },
            { 5631726, 39321 },
            { 16737894, 11141120 },
            { 15658581, 8947712 }
    };
    /**
     * Gives the step direction per indicator side: sides 0 and 2 grow towards smaller coordinates,
     * and sides 1 and 3 towards larger ones.
     */
    private static byte[] arrowDirs = { -1, 1, -1, 1 };

    private OptionPicker() {
    }

    /**
     * List mode stacks the rows vertically, centred in the 208-pixel screen. Only optionLists,
     * startY, count and cellSize are read. Example: startY 40, count 4 and rowHeight 20 give
     * totalHeight 80 and originY 40 + (88 >> 1) = 84.
     */
    public static void configure(byte[][] optionLists, short unusedA, short startY, int unusedB, int count, int unusedC, int unusedD, int unusedE, int cellSize) {
        singleLabelMode = false;
        options = optionLists;
        centerX = 104;
        originY = startY;
        // A cellSize of zero or less falls back to the line height of font 1.
        rowHeight = (byte) (cellSize > 0 ? cellSize : Renderer.lineHeights[1]);
        totalHeight = (itemCount = (byte) count) * rowHeight;
        cursor = 0;
        originY += (208 - originY - totalHeight) >> 1;
        // shrink the rows when the list would run off the screen
        if (originY + rowHeight * count > 208) {
            // Example: startY 40, count 10 and rowHeight 20 give totalHeight 200, which puts
            // originY at 24. Since 24 + 200 > 208, rowHeight becomes 184 / 10 - 1 = 17 and originY
            // becomes 40 + ((208 - 24 - 200) >> 1) = 32. totalHeight keeps the old 200.
            rowHeight = (byte) ((208 - originY) / count - 1);
            originY = startY + ((208 - originY - totalHeight) >> 1);
        }
        finished = false;
        cursorMoved = false;
        valueChanged = false;
        textStyle = 3;
        fontId = 1;
        letterSpacing = 0;
        selections = new byte[itemCount];
        for (int i = 0; i < itemCount; i++) {
            if (optionLists[i] != null) {
                selections[i] = 0;
            }
        }
        // Rows start a full screen width off centre, and paint eases this offset down to zero.
        slideOffset = 208;
        // Up/down (bits 0, 1) and keys 2/8 (bits 11, 17) move the cursor, while left/right (bits
        // 2, 3) and keys 4/6 (bits 13, 15) change the value.
        changePrevKeyBit = 2;
        changeNextKeyBit = 3;
        changePrevAltKeyBit = 13;
        changeNextAltKeyBit = 15;
        prevKeyBit = 0;
        nextKeyBit = 1;
        prevAltKeyBit = 11;
        nextAltKeyBit = 17;
    }

    public static void reset(byte[][] optionLists, int unusedA, int unusedB, int unusedC, int count, int unusedD, int unusedE, int unusedF, int unusedG) {
        singleLabelMode = true;
        options = optionLists;
        centerX = 104;
        // The layout is fixed. rowHeight, totalHeight and slideOffset keep their old values, since
        // this mode's paint does not read them.
        originY = 138;
        cursor = 0;
        labelX = 104;
        labelY = 172;
        textStyle = 3;
        fontId = 3;
        itemCount = (byte) count;
        finished = false;
        cursorMoved = false;
        valueChanged = false;
        selections = new byte[itemCount];
        // The mapping is swapped: left/right and keys 4/6 move the cursor, while up/down and keys
        // 2/8 change the value.
        prevKeyBit = 2;
        nextKeyBit = 3;
        prevAltKeyBit = 13;
        nextAltKeyBit = 15;
        changePrevKeyBit = 0;
        changeNextKeyBit = 1;
        changePrevAltKeyBit = 11;
        changeNextAltKeyBit = 17;
    }

    public static void advance() {
        // Both flags describe only the current call, so they are cleared first.
        cursorMoved = false;
        valueChanged = false;
        if (!finished) {
            // Only one action runs per call, with a move taking priority over a value change.
            // Because of ||, when both keys of a pair are down only the first is cleared, and the
            // second acts on the next call.
            if (GameCanvas.consumeKey(prevKeyBit, true) || GameCanvas.consumeKey(prevAltKeyBit, true)) {
                // Adding itemCount before subtracting keeps the remainder non-negative: itemCount
                // 4 with cursor 0 gives (4 - 1) % 4 = 3.
                cursor = (byte) ((itemCount + cursor - 1) % itemCount);
                cursorMoved = true;
            } else if (GameCanvas.consumeKey(nextKeyBit, true) || GameCanvas.consumeKey(nextAltKeyBit, true)) {
                cursor = (byte) ((itemCount + cursor + 1) % itemCount);
                cursorMoved = true;
            } else if (options[cursor].length > 1) {
                if (GameCanvas.consumeKey(changePrevKeyBit, true) || GameCanvas.consumeKey(changePrevAltKeyBit, true)) {
                    byte origVal = selections[cursor];
                    selections[cursor] = (byte) ((options[cursor].length + selections[cursor] - 1) % options[cursor].length);
                    if (origVal != selections[cursor]) {
                        valueChanged = true;
                    }
                } else if (GameCanvas.consumeKey(changeNextKeyBit, true) || GameCanvas.consumeKey(changeNextAltKeyBit, true)) {
                    selections[cursor] = (byte) ((options[cursor].length + selections[cursor] + 1) % options[cursor].length);
                    valueChanged = true;
                }
            }
            // Fire, the left soft key or 5 confirms. With confirmToggles on, it cycles the current
            // value instead, and only a single-entry list ends the picker.
            if (GameCanvas.consumeKey((byte) 4, true) || GameCanvas.consumeKey((byte) 5, true) || GameCanvas.consumeKey((byte) 14, true)) {
                // This is checked on every unfinished call, even one that also moved the cursor or
                // changed a value.
                if (confirmToggles && options[cursor].length != 1) {
                    selections[cursor] = (byte) ((options[cursor].length + selections[cursor] + 1) % options[cursor].length);
                    valueChanged = true;
                } else {
                    finished = true;
                }
            }
        }
        // textTicks is passed to drawText, so restarting it replays the text reveal.
        if (cursorMoved || valueChanged) {
            textTicks = 0;
        }
        textTicks++;
        // Only single-label mode copies the cursor into highlightIndex, which its paint reads.
        if (singleLabelMode) {
            highlightIndex = cursor;
        }
    }

    public static void paint(Graphics g) {
        if (singleLabelMode) {
            Renderer.drawText(g, fontId, GameLoop.textsB[options[highlightIndex][selections[highlightIndex]]], labelX, labelY, 0, textStyle, textTicks);
            // Once textTicks passes the last character index, the label counts as fully shown. The
            // first entry then also gets a TM mark near its top right, placed using half the
            // label's width measured in font 3.
            if (highlightIndex == 0 && textTicks > GameLoop.textsB[options[highlightIndex][selections[highlightIndex]]].length() - 1) {
                Renderer.drawText(g, 0, "TM", labelX - 3 + (Renderer.textWidth(3, GameLoop.textsB[options[highlightIndex][selections[highlightIndex]]], 2) >> 1), labelY - (Renderer.fontHeights[3] >> 2) - 3, 2, textStyle, textTicks);
            }
            // The two trailing spaces widen the measured text so the arrows sit clear of it.
            int halfWidth = Renderer.textWidth(fontId, new StringBuffer().append(GameLoop.textsB[options[highlightIndex][selections[highlightIndex]]]).append("  ").toString(), letterSpacing) >> 1;
            // frameCount % 40 / 4 pushes each arrow 0 to 9 pixels outward, one step every four
            // frames. The arrow size is three quarters of a tile, for example 12 when tileSize is
            // 16.
            drawIndicator(g, labelX - halfWidth - 13 - GameLoop.frameCount % 40 / 4, labelY, LevelData.tileSize - (LevelData.tileSize >> 2), 0);
            drawIndicator(g, labelX + halfWidth + 13 + GameLoop.frameCount % 40 / 4, labelY, LevelData.tileSize - (LevelData.tileSize >> 2), 1);
        } else {
            // rows slide in from alternating sides
            if (slideOffset > 0) {
                // Each paint removes a third plus one, so 208 goes to 138, 91, 60 and on to 3, 1,
                // 0. It stops exactly at zero, because v / 3 + 1 never exceeds v when v is 1 or
                // more.
                slideOffset -= slideOffset / 3 + 1;
            }
            int colorIndex = 0;
            int rowCenterY = originY;
            for (int i = 0; i < itemCount; i++) {
                // Even rows come from one side and odd rows from the other.
                int rowCenterX = centerX + (i % 2 == 0 ? slideOffset : -slideOffset);
                boolean highlight = (i == cursor);
                // The box is shorter than the row by a quarter of the line height, which leaves a
                // gap between rows.
                int boxHeight = rowHeight - (Renderer.lineHeights[fontId] >> 2);
                int boxHalfHeight = boxHeight >> 1;
                int colorIdx = colorIndex % colorPairs.length;
                int fillCol = highlight ? 5592405 : 3355443;
                g.setColor(fillCol);
                // The box is 176 pixels wide and centred on rowCenterX; the border is drawn 3
                // pixels inside it.
                g.fillRoundRect(rowCenterX - 88, rowCenterY - boxHalfHeight, 176, boxHeight, 6, 6);
                int borderCol = highlight ? colorPairs[colorIdx][0] : colorPairs[colorIdx][1];
                g.setColor(borderCol);
                g.drawRoundRect(rowCenterX - 88 + 3, rowCenterY - boxHalfHeight + 3 - 1, 170, boxHeight - 6 + 1, 6, 6);
                Renderer.drawText(g, fontId, GameLoop.textsB[options[i][selections[i]]], rowCenterX, rowCenterY, letterSpacing, textStyle, -1);
                // Arrows appear only on the cursor row, and only when it has more than one choice.
                // They skip every fourth frame, so they blink.
                if (i == cursor && (GameLoop.frameCount & 3) > 0 && options[i].length > 1) {
                    int halfWidth = Renderer.textWidth(fontId, new StringBuffer().append(GameLoop.textsB[options[i][selections[i]]]).append("  ").toString(), letterSpacing) >> 1;
                    Renderer.drawSprite(16, rowCenterX - halfWidth, rowCenterY, 0, 0);
                    Renderer.drawSprite(17, rowCenterX + halfWidth, rowCenterY, 0, 0);
                }
                rowCenterY += rowHeight;
                colorIndex++;
            }
        }
    }

    /**
     * side picks the arrow direction and must be 0 to 3, the range of arrowDirs.
     */
    static void drawIndicator(Graphics g, int cx, int cy, int size, int side) {
        int half = size >> 1;
        // wave rises from 0 to 16 and falls back over 32 frames, which makes the arrow's shading
        // pulse.
        int wave = GameLoop.frameCount % 32;
        if (wave > 16) {
            wave = 32 - wave;
        }
        int outerSize = size / 3;
        int innerSize = outerSize - outerSize / 3;
        // sides 0 and 1 point horizontally, others vertically
        if (side < 2) {
            for (int j = 0; j < half; j++) {
                // Shift binds more loosely than +, so this is 100 - 2 * (j + wave); j 5 with wave
                // 16 gives 58. Each strip is 2 pixels shorter than the last, so the arrow tapers
                // to a point.
                int gray = 100 - (j + wave << 1);
                g.setColor(gray, gray, gray);
                g.fillRect(cx + arrowDirs[side] * j, cy - half + j, 1, size - (j << 1));
            }
        } else {
            for (int j = 0; j < half; j++) {
                int gray = 100 - (j + wave << 1);
                g.setColor(gray, gray, gray);
                g.fillRect(cx - half + j, cy + arrowDirs[side] * j, size - (j << 1), 1);
            }
        }
        g.setColor(100, 100, 100);
        // A gray square a third of size sits at the centre, outlined in the first colour of pair
        // side. Size 12 gives a 4-pixel square and a 3-pixel outline.
        g.fillRect(cx - (outerSize >> 1), cy - (outerSize >> 1), outerSize, outerSize);
        g.setColor(colorPairs[side][0]);
        g.drawRect(cx - (innerSize >> 1), cy - (innerSize >> 1), innerSize, innerSize);
    }

    public static void setSelection(int index, int value) {
        // The value is cast to byte and not checked, so it must be a valid index into
        // options[index] before the next paint.
        selections[index] = (byte) value;
    }
}
