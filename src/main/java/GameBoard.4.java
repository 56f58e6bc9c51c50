public final class GameBoard {
    
    private static boolean ready;
    private static byte phase;
    
    /**
     * Indexed by phase, so phase must stay in 0..15. Each pair holds two indices into
     * GameLoop.textsPrimary, joined with a space for "(top)".
     */
    static final byte[][] colorPairs = {{28, 29}, {30, 31}, {32, 33}, {34, 35}, {36, 37}, {38, 39}, {40, 41}, {42, 43},
            {44, 45}, {46, 47}, {48, 49}, {50, 51}, {52, 53}, {42, 43}, {54, 55}, {56, 57}};
    
    private static int panelY;
    private static int areaWidth;
    private static int iconSize;
    private static short[] cardIds;
    private static String[] cardNames;
    private static byte lineCount;
    private static int baseY;
    private static int cardY;
    private static int slotC;
    private static int cardW;
    private static int cardH;
    private static String[] names;
    private static int circleInset;
    
    private static void layoutWithIndent(String s, boolean flag) {
        cardIds[0] = 0;
        cardNames[0] = s;
        cardW = 308;
        cardH = 2;
        if (flag) {
            cardW = 308 - circleInset * 3;
        }
        lineCount = ColorUtil.layoutLines(cardIds, cardNames, null, cardW, 0, cardH);
        // Span from first to last line; one line gives 0.
        slotC = (lineCount - 1) * iconSize;
        // Subtraction binds before the shift, so this is 176 minus half the width lost; cardW 248
        // gives 176 - 30 = 146.
        baseY = 176 - (308 - cardW >> 1);
        // Equal space either side of the text block within areaWidth.
        cardY = panelY + (areaWidth - slotC >> 1);
    }
    
    // Replaces "(nik)" with the first name and "(top)" with the current color pair's texts.
    private static void layoutWithTokens(String s) {
        cardIds[0] = 0;
        String s1 = "";
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '(') {
                // Only the two letters after '(' are compared; the closing ')' is not checked
                // before the whole token is skipped.
                if (s.charAt(i + 1) == "(nik)".charAt(1) && s.charAt(i + 2) == "(nik)".charAt(2)) {
                    // Adds 4, and the loop's i++ resumes right after the token: a token at 3
                    // resumes at 8.
                    i += "(nik)".length() - 1;
                    s1 += names[0];
                } else if (s.charAt(i + 1) == "(top)".charAt(1) && s.charAt(i + 2) == "(top)".charAt(2)) {
                    i += "(top)".length() - 1;
                    s1 += GameLoop.textsPrimary[colorPairs[phase][0]] + " " + GameLoop.textsPrimary[colorPairs[phase][1]];
                } else {
                    s1 += s.substring(i, i + 1);
                }
            } else {
                s1 += s.substring(i, i + 1);
            }
        }
        
        cardNames[0] = s1;
        cardW = 264;
        cardH = 2;
        lineCount = ColorUtil.layoutLines(cardIds, cardNames, null, cardW, 0, cardH);
        // Fixed 16 per line here: 3 lines give 48.
        slotC = lineCount << 4;
        baseY = 176;
        cardY = panelY + (areaWidth - slotC >> 1);
    }
    
    // Same token replacement, with "(nik)" taken from the given name slot.
    private static void layoutWithSlot(String s, int i) {
        cardIds[0] = 0;
        String s1 = "";
        for (int j = 0; j < s.length(); j++) {
            if (s.charAt(j) == '(') {
                if (s.charAt(j + 1) == "(nik)".charAt(1) && s.charAt(j + 2) == "(nik)".charAt(2)) {
                    j += "(nik)".length() - 1;
                    s1 += names[i];
                } else if (s.charAt(j + 1) == "(top)".charAt(1) && s.charAt(j + 2) == "(top)".charAt(2)) {
                    j += "(top)".length() - 1;
                    s1 += GameLoop.textsPrimary[colorPairs[phase][0]] + " " + GameLoop.textsPrimary[colorPairs[phase][1]];
                } else {
                    s1 += s.substring(j, j + 1);
                }
            } else {
                s1 += s.substring(j, j + 1);
            }
        }
        
        cardNames[0] = s1;
        cardW = 308 - circleInset * 3;
        cardH = 2;
        lineCount = ColorUtil.layoutLines(cardIds, cardNames, null, cardW, 0, cardH);
        slotC = (lineCount - 1) * iconSize;
        baseY = 176 - (308 - cardW >> 1);
        cardY = panelY + (areaWidth - slotC >> 1);
    }
    
}
