import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard
{
	private static boolean enabled;
	private static byte[][] sequenceA = { { 8 }, { 7 } };
	private static byte[][] sequenceB = { { 7 }, { 8 } };
	static int mode;
	private static byte screenType;
	private static int revealStep;
	private static int revealPhase;
	private static int revealDirection;
	private static int[] playerResults = new int[4];
	private static byte[] frameTable = 
	{ 30, 31, 32, 33, 34, 35, 36, 37, 32, 33, 34, 35, 36, 37, 38, 39 };
	private static short[] columnOffsets = 
	{ 31, 60, 89, 118, 147, 176, 205 };
	private static int effectTimer;
	private static short[][] lightRects;
	private static int[][] lightColors;
	private static int unitBaseY;
	private static int slotSize;
	private static int backdropIndex;
	private static long fadeStartTime;
	private static long fadeOffset;
	private static int[] scores;
	private static boolean[] showDelta;
	private static int[] deltas;
	private static int[] deltaTimers;
	private static int[] infoOffsets;
	static int playerCount;
	private static int leftPlayer;
	private static int rightPlayer;
	private static boolean leftTurn;
	private static boolean correct;
	private static String[] names;
	static int[] avatarIds;
	private static int[] spriteIds;
	private static int[] previousSpriteIds;
	private static int[] fadeAlpha;
	private static int selectedPlayer;
	private static int[] bonusScores;
	private static Image[] slotImages;
	private static Image infoPanelImage;
	private static int timerDiameter;
	private static int timerRadius;
	private static short[][] hitboxes;
	//粒子特效：有效标志，lifetime，半径，X，Y，X速度，Y速度
	private static int[][] grid;
	private static int cueN;
	private static int cueO;
	private static int[][] backdropColors;
	private static int avatarSize;
	private static int avatarInfoOffset;
	private static int unitRowY;
	private static int infoWidth;
	private static int infoHeight;
	private static int boxWidth;
	private static int boxHeight;
	private static int boxX;
	private static int scoreBoxY;
	private static int nameBoxY;
	private static byte outcome;


	static void drawPanel(Graphics graphics, int x, int y, int width, int height)
	{

		graphics.setColor(16704860);
		graphics.fillRoundRect(x - 3, y - 3, width + 6, height + 6, 22, 22);
		graphics.setClip(x, y, width, height >> 1);
		graphics.setColor(3492188);
		graphics.fillRoundRect(x, y, width, height, 22, 22);
		graphics.setClip(x, y + (height >> 1), width, height >> 1);
		graphics.setColor(2701900);
		graphics.fillRoundRect(x, y, width, height, 22, 22);
		graphics.setClip(0, 0, 352, 416);

		// The clip is already reset, so this band spans the midline across both halves and hides
		// the colour seam.
		graphics.fillRoundRect(x, y + (height >> 1) - 10, width, 20, width, 20);
	}

	private static void drawSlot(Graphics graphics, int x, int y, int index, boolean selected)
	{
		graphics.drawImage(slotImages[(selected ? 1 : 0)], x, y + 1, 0);
		graphics.setColor(Palette.colorPairs[index][(!selected ? 1 : 0)]);
		graphics.drawRect(x + 3, y + 4, slotSize - 7, slotSize - 9);
		graphics.drawRect(x + 4, y + 3, slotSize - 9, slotSize - 7);
		Renderer.drawText(graphics, 1, String.valueOf(index + 1), x + (slotSize >> 1) + 1, y + (slotSize >> 1) + 1, 0, 3, -1);
	}

	private static void drawTimerCircle(Graphics graphics, String label, int centerX, int centerY, int initialAngleOffset, int startAngle, int progress, int total)
	{
		//按进度计算扇形角度
		int angle = progress * 360 / total;
		graphics.setColor(angle == 360 ? 6902784: 1120031); //根据绘制进度选择填充颜色
		//填充圆形底色
		graphics.fillRoundRect(centerX - timerRadius + 1, centerY - timerRadius + 1, timerDiameter - 2, timerDiameter - 2,
				timerDiameter - 2, timerDiameter - 2);
		if (angle > 0 && angle < 360)
		{
			graphics.setColor(6902784);
			//扇形填充
			graphics.fillArc(centerX - timerRadius + 1, centerY - timerRadius + 1, timerDiameter - 2, timerDiameter - 2,
					90, angle);
		}
		Renderer.drawSprite(50, //绘制计时器圆圈的背景框
				centerX, centerY, 0, 0);
		if (label != null) {
			Renderer.drawText(graphics, 0, label, centerX, centerY, 1, 3, -1);
		}
	}

	/*
	 * 动态绘制平滑过度色圆框
	 */
	private static void drawBackdrop(Graphics graphics, int x, int y, int width, int height,
			int maxRadius, int c1, int c2)
	{

		int halfWidth = width / 2;
		int halfHeight = height / 2;

		int length = halfWidth + halfHeight;
		graphics.setClip(x, y, width, height);
		graphics.setColor(c1);
		graphics.fillRect(x, y, width, height);
		int diff = GameCanvas.ticks % 64;
		// The ring grows from the centre to the full height over 64 ticks; at diff 32 with height
		// 416 the edge is 208.
		int arcX = x + width / 2 - height / 2 * diff / 64;
		int arcY = y + height / 2 - height / 2 * diff / 64;
		int arcEdge = (height / 2 * diff / 64) << 1;
		graphics.setColor(Renderer.blendColor(c2, c1, 255 * diff / 64));
		graphics.drawRoundRect(arcX, arcY, arcEdge, arcEdge, arcEdge, arcEdge);


		int startX = x + width / 2;
		int startY = y + height / 2;
		//每9帧加入一个新粒子
		if (GameCanvas.ticks % 9 == 0) {
			for (int k = 0; k < grid.length; k++)
				if (grid[k][0] == 0) {
					grid[k][0] = 1; grid[k][1] = 0;
					grid[k][3] = startX; grid[k][4] = startY;
					// Java's % keeps the sign of nextInt(), so the jitter is symmetric around
					// width / 50; cueN and cueO pick the quadrant.
					grid[k][5] = (width / 50 + GameMidlet.random.nextInt() % (1 + width / 100)) * cueN;
					grid[k][6] = (height / 50 + GameMidlet.random.nextInt() % (1 + height / 100)) * cueO;
					grid[k][2] =
					width / 10 + GameMidlet.random.nextInt() % (width / 20);
					//轮换下一个粒子的运动方向
					if ((cueN == 1) && (cueO == 1)) {
						cueO = 0xFFFFFFFF; break; }
					if ((cueN == 1) && (cueO == 0xFFFFFFFF)) {
						cueN = 0xFFFFFFFF; break; }
					if ((cueN == 0xFFFFFFFF) && (cueO == 0xFFFFFFFF)) {
						cueO = 1; break; }
					if ((cueN != 0xFFFFFFFF) || (cueO != 1))
						break;
					cueN = 1;

					break;
				} }
		for (int k = 0; k < grid.length; k++) {
			if (grid[k][0] == 1) {
				grid[k][1] += 1;
				grid[k][3] += grid[k][5];
				grid[k][4] += grid[k][6];

				Renderer.drawStar(graphics, grid[k][3], grid[k][4], grid[k][2], grid[k][2] / 2, 5,
						grid[k][1] * 10, Renderer.blendColor(c2, c1, 255 * (grid[k][1] / 2) / 50));
				if (grid[k][1] >= 50) //50帧的生命周期
					grid[k][0] = 0;
			}
		}
		/* 画背景滚动射线 */
		int reverseTemp = 512 - (GameCanvas.ticks << 1) % 512;
		for (int k = 0; k < hitboxes.length; k++)
		{
			// The sine table covers a full turn in 512 steps, and reading 127 steps ahead gives
			// the cosine; products are shifted right by 16 as fixed-point values. Each hitboxes
			// row holds two angles that bound one ray wedge.
			Renderer.fillTriangle(graphics, startX, startY,
					startX + (length * Renderer.sinTable[(hitboxes[k][0] + reverseTemp + 127) % 512] >> 16),
					startY + (length * Renderer.sinTable[(hitboxes[k][0] + reverseTemp) % 512] >> 16),
					startX + (length * Renderer.sinTable[(hitboxes[k][1] + reverseTemp + 127) % 512] >> 16),
					startY + (length * Renderer.sinTable[(hitboxes[k][1] + reverseTemp) % 512] >> 16), c2);
		}
		int temp = (GameCanvas.ticks << 1) % 512;
		for (int k = 0; k < hitboxes.length; k++)
		{
			Renderer.fillTriangle(graphics, startX, startY,
					startX + (length * Renderer.sinTable[(hitboxes[k][0] + temp + 127) % 512]
							>> 16),
							startY + (length * Renderer.sinTable[(hitboxes[k][0] + temp) % 512] >> 16),
							startX + (length * Renderer.sinTable[(hitboxes[k][1] + temp + 127) % 512]
									>> 16),
									startY + (length * Renderer.sinTable[(hitboxes[k][1] + temp) % 512] >> 16),
									c2);
		}




		graphics.setClip(0, 0, 352, 416);
	}

	//按标志位组合绘制背景层
	private static void drawBackground(Graphics graphics, int offsetX, int flags)
	{
		if ((flags & 1) != 0)
		{
			// Three copies spaced one sprite width apart cover the screen while the strip scrolls,
			// so no gap shows at the seam.
			int scroll = GameCanvas.ticks % Renderer.spriteInfo[41][3];
			Renderer.drawSprite(41, scroll, 0, 0, 0);
			Renderer.drawSprite(41, scroll - Renderer.spriteInfo[41][3], 0, 0, 0);
			Renderer.drawSprite(41, scroll + Renderer.spriteInfo[41][3], 0, 0, 0);
			graphics.setColor(69153);
			// The fill starts at the strip's height (416 - (416 - h) = h) and covers the rest of
			// the screen below it.
			graphics.fillRect(0, 416 - (416 - Renderer.spriteInfo[41][4]), 352, 416 - Renderer.spriteInfo[41][4]);
		}
		if ((flags & 2) != 0)
		{
			drawBackdrop(graphics, offsetX, 0, 352, 416, 2, backdropColors[backdropIndex][0], backdropColors[backdropIndex][1]);
		}
		if ((flags & 4) != 0)
		{
			// The wrap span is the screen plus the sprite size, so a tile leaves the screen
			// completely before reappearing on the other side.
			int spanX = 352 + Renderer.spriteInfo[46][3];
			int spanY = 312 + Renderer.spriteInfo[46][4];
			for (int col = 0; col < 2; col++)
			{
				for (int row = 0; row < 2; row++)
				{
					Renderer.drawSprite(46, (spanX / 2 * col + 44 * (row % 2) + GameCanvas.ticks) % spanX,
							(spanY / 2 * row + GameCanvas.ticks) % spanY, 0, 0);
				}
			}
		}
		if ((flags & 8) != 0)
		{
			//来回摆动的光束
			Renderer.directGraphics.setARGBColor(1442840541);
			int swingA;
			// Ping-pong sweep: (2t) % 120 rises from 0 to 59, then 60 - (2t) % 60 falls from 60 to
			// 1, so the beam swings between 0 and 60 pixels.
			if ((GameCanvas.ticks << 1) % 120 < 60)
			{
				swingA = (GameCanvas.ticks << 1) % 120;
			}
			else
			{
				swingA = 60 - (GameCanvas.ticks << 1) % 60;
			}
			graphics.fillTriangle(88, -104, swingA + 88, 208, swingA + 88 + 35, 208);
			int swingB;
			if ((GameCanvas.ticks << 1) % 180 < 90)
			{
				swingB = (GameCanvas.ticks << 1) % 180;
			}
			else
			{
				swingB = 90 - (GameCanvas.ticks << 1) % 90;
			}
			graphics.fillTriangle(-44, -104, swingB + 44, 312, swingB + 44 + 25, 312);
			graphics.fillTriangle(308, -104, 308 - swingB, 312, 308 - swingB + 25, 312);
			graphics.setColor(264746);
			graphics.fillRect(0, 312, 352, 104);
		}
		if ((flags & 0x20) != 0)
		{
			graphics.setColor(2236962);
			graphics.fillRect(offsetX + 117, 0, 4, 416);
			graphics.fillRect(offsetX + 234, 0, 4, 416);
			graphics.fillRect(offsetX, 121, 352, 4);
			graphics.fillRect(offsetX, 242, 352, 4);
			graphics.fillRect(offsetX, 0, 352, 26);
			Renderer.drawSprite(40, offsetX, 468, 0, 0);
		}
		if ((flags & 0x10) != 0)
		{
			Renderer.drawSprite(48, offsetX, 0, 0, 0);
			// Offsets 6 and 12 assume lightRects holds three groups of six rows (18 in all); each
			// lightColors row needs at least length / 3 entries.
			for (int light = 0; light < lightRects.length / 3; light++)
			{
				graphics.setColor(lightColors[GameCanvas.ticks % lightColors.length][light]);
				graphics.fillRoundRect(offsetX + lightRects[light][0], lightRects[light][1], offsetX + lightRects[light][2],
						lightRects[light][3], offsetX + lightRects[light][2], lightRects[light][3]);
				graphics.fillRoundRect(offsetX + lightRects[light + 6][0], lightRects[light + 6][1], offsetX + lightRects[light + 6][2],
						lightRects[light + 6][3], offsetX + lightRects[light + 6][2], lightRects[light + 6][3]);
				graphics.fillRoundRect(offsetX + lightRects[light + 12][0], lightRects[light + 12][1], offsetX + lightRects[light + 12][2],
						lightRects[light + 12][3], offsetX + lightRects[light + 12][2], lightRects[light + 12][3]);
			}
		}
		if ((flags & 0x40) != 0)
		{
			if (mode == 0)
			{
				drawUnit(graphics, 2, selectedPlayer, offsetX + 176, unitBaseY + (slotSize << 1), true);
			}
			else
			{
				for (int player = 0; player < playerCount; player++)
				{
					// Players are spread evenly: with three players x is 88, 176 and 264.
					drawUnit(graphics, 0, player, offsetX + 352 / (playerCount + 1) * (player + 1), unitBaseY + (slotSize << 1), true);
				}
			}
		}
		if ((flags & 0x80) != 0)
		{
			int player = leftTurn ? leftPlayer : rightPlayer;
			int unitX = offsetX + 285;
			if (mode == 2)
			{
				drawUnit(graphics, 0, player, unitX, unitRowY, true);
				// Mode 2 shows the active player as a small avatar at unitRowY; the return only
				// skips the large figure drawn below.
				return;
			}
			drawUnit(graphics, 2, player, unitX, unitBaseY + (slotSize << 1), true);
		}
	}

	private static void drawUnit(Graphics graphics, int type, int index, int x, int y, boolean showInfo)
	{
		int infoX = 0;
		int infoY = 0;
		if ((type == 0) || (type == 1))
		{
			int size = avatarSize;
			if (type == 1)
			{
				size = Board.cellSize;
			}
			graphics.setClip(x - (size >> 1), y - (size >> 1), size, size);
			//渐变底色
			for (int band = 0; band < 10; band++)
			{
				// Each band is one pixel taller than size / 10, so rounding leaves no gap between
				// bands.
				graphics.setColor(Renderer.blendColor(16704860, 6902784, band * 255 / 10));
				graphics.fillRect(x - (size >> 1), y - (size >> 1) +
						size * band / 10, size, size / 10 + 1);
			}

			//头像动画帧
			if (type == 0)
			{
				// Each avatar owns six frames: 0 idle, 1 blink, 2 and 3 correct, 4 and 5 wrong;
				// the second frame of a pair shows from frame 5 on.
				spriteIds[index] = (116 + avatarIds[index] * 6);
				if (GameCanvas.state == 13)
				{
					if (correct)
					{
						spriteIds[index] += (GameCanvas.frameCount < 5 ? 2 : 3);
					}
					else
					{
						spriteIds[index] += (GameCanvas.frameCount < 5 ? 4 : 5);
					}
				}
				else if (GameCanvas.state == 35)
				{
					if (effectTimer > 22) {
						if (outcome == 1) {
							 spriteIds[index] += 
							 							 							 ((effectTimer - 22 < 5) ? 2 : 3);
						}
						else if (outcome == 2) {
							 spriteIds[index] += ((effectTimer - 22 < 5) ? 4 : 5);
						}
						else if (GameCanvas.ticks % 100 < 20){
							spriteIds[index] += 1;
						}

					}
				}
				else if (GameCanvas.state == 29)
				{
					spriteIds[index] += (correct ? 3 : 5);
				}

				else if (GameCanvas.ticks % 100 < 20)
				{
					spriteIds[index] += 1;
				}

				if ((mode == 2) && 
						(GameCanvas.state == 31) && 
								(revealPhase > 2))
				{
					if (playerResults[index] == 2) {
						spriteIds[index] = (116 + avatarIds[index] * 6 + ((
								revealStep < 5) ? 2 : 3));
					}
					else {
						spriteIds[index] = (116 + avatarIds[index] * 6 + ((
								revealStep < 5) ? 4 : 5));
					}
				}
				Renderer.drawSprite(spriteIds[index], x - (size >> 1), y -
						(size >> 1), 0, 0);
			}

			else
			{
				Renderer.drawSprite(21 + avatarIds[index], x, y, 0, 0);
			}


			graphics.setColor(16704860);
			graphics.drawRect(x - (size >> 1), y - (size >> 1), size - 1,
					size - 1);


			graphics.setClip(0, 0, 352, 416);
			infoX = x;
			infoY = y + avatarInfoOffset;
		}
		else if (type == 2)
		{
			// Large figures own seven frames from 74 + avatar * 7: +3 is drawn behind, +6 is an
			// extra layer for avatar 3, +1 and +2 are correct and wrong, and +4 is a blink
			// overlay.
			spriteIds[index] = (74 + avatarIds[index] * 7);
			Renderer.drawSprite(spriteIds[index] + 3, x, 416, 0, 0);
			if (avatarIds[index] == 3)
			{
				Renderer.drawSprite(spriteIds[index] + 6, x, 416, 0, 0);
			}

			if ((GameCanvas.state == 13) || (GameCanvas.state == 29))
			{
				spriteIds[index] += (correct ? 1 : 2);
			}
			if ((mode == 0) && (GameCanvas.state == 31) &&
					(revealPhase > 2))
			{
				spriteIds[index] += (revealDirection >= 0 ? 1 : 2);
			}

			//精灵切换时淡入淡出
			if ((spriteIds[index] != previousSpriteIds[index]) && (fadeAlpha[index] == 255))
			{
				fadeAlpha[index] = 3;
			}
			if (fadeAlpha[index] < 255)
			{
				// Alpha steps 3, 66, 129, 192, 255, so it lands exactly on 255 after four frames;
				// the equality tests around here depend on the start value 3 and the step 63
				// adding up to 255.
				fadeAlpha[index] += 63;

				if (fadeAlpha[index] == 255)
				{
					previousSpriteIds[index] = spriteIds[index];
				}
			}
			if (fadeAlpha[index] == 255)
			{
				Renderer.drawSprite(spriteIds[index], x, 416, 0, 0);

				if ((spriteIds[index] != 97) && (GameCanvas.ticks % 60 < 15))
				{
					Renderer.drawSprite(spriteIds[index] + 4, x, 416, 0, 0);
				}
			}

			else
			{
				Renderer.drawSpriteScaled(spriteIds[index], x + 1, 417, 256, 256, fadeAlpha[index], 0);
				// The outgoing sprite uses the complementary alpha 318 - a, giving 252, 189, 126,
				// 63 while the new one fades in.
				Renderer.drawSpriteScaled(previousSpriteIds[index], x + 1, 417, 256, 256, 318 - fadeAlpha[index], 0);
			}
			Renderer.drawSprite(47, x, 416, 0, 0);
			infoX = x;
			infoY = 416 - Renderer.spriteInfo[47][6] + Renderer.spacing[0] * 3;
		}

		if (showInfo)

		{
			boolean withPanel = false;
			if ((mode == 2))
			{
				withPanel = true;
			}
			if (((screenType == 1) || (screenType == 5)) && (
					(GameCanvas.state != 31)))
			{
				// On screen types 1 and 5, outside state 31, the info box is placed at a fixed
				// height instead of below the unit.
				infoY = 364 - (infoHeight >> 1) - (nameBoxY + boxHeight >> 1);
			}



			if (withPanel)
			{
				drawShadedBar(graphics, x - (infoWidth >> 1), infoY +
						(infoHeight >> 1), infoWidth, 4, 3492188, 16704860, 1);
			}
			drawUnitInfo(graphics, index, infoX, infoY, withPanel);


		}
	}

	private static void drawUnitInfo(Graphics graphics, int index, int x, int y, boolean withPanel)
	{
		int top = y - (infoHeight >> 1);
		if (withPanel)
		{
			graphics.drawImage(infoPanelImage, x - (infoWidth >> 1), top, 0);
		}
		graphics.setColor(3492188);
		graphics.fillRect(x + boxX, top + scoreBoxY + infoOffsets[index], boxWidth, boxHeight); //cuttentScore
		graphics.fillRect(x + boxX, top + nameBoxY + infoOffsets[index], boxWidth, boxHeight); //cuttentName
		graphics.setColor(16777215);
		graphics.drawRect(x + boxX - 1, top + scoreBoxY + 1 + infoOffsets[index], boxWidth + 1, boxHeight - 2);
		graphics.drawRect(x + boxX, top + scoreBoxY + infoOffsets[index], boxWidth - 1, boxHeight);

		graphics.drawRect(x + boxX - 1, top + nameBoxY + 1 + infoOffsets[index], boxWidth + 1, boxHeight - 2);
		graphics.drawRect(x + boxX, top + nameBoxY + infoOffsets[index], boxWidth - 1, boxHeight);

		// Mode 2 shows the bonus score in place of the running score.
		Renderer.drawText(graphics, 0, mode == 2 ? String.valueOf(bonusScores[index]) : String.valueOf(scores[index]), x + 1, top + scoreBoxY + (boxHeight >> 1) + 1 + infoOffsets[index], 1, 3, -1);
		Renderer.drawText(graphics, 0, names[index], x + 1, top + nameBoxY + (boxHeight >> 1) + 1 + infoOffsets[index], 1, 3, -1);
		if (GameCanvas.state == 13)
		{
			int alpha = 255;
			int scale = 256;
			long elapsed;
			//2秒后开始淡出
			if ((elapsed = System.currentTimeMillis() - fadeStartTime + fadeOffset) > 2000L)
			{
				// The icon stays opaque for 2 s, then fades out over the next 2 s; at 3000 ms
				// alpha is 255 - 127 = 128.
				alpha = (int)(255L - 255L * (elapsed - 2000L) / 2000L);
			}
			if (GameCanvas.frameCount < 6)
			{
				// The icon pops in at 555/256 scale on frame 0 and shrinks by 50 each frame; from
				// frame 6 it stays at 256 (unscaled).
				scale = 255 + (6 - GameCanvas.frameCount) * 50;
			}
			Renderer.drawSpriteScaled(correct ? 53 : 54, x + (avatarSize >> 1), top + Renderer.spacing[0],
					scale, scale, alpha, 0);
		}
		if (showDelta[index])
		{
			// 512 is ORed into the text flags during two of every four ticks to make the delta
			// blink.
			int blink = GameCanvas.ticks % 4 < 2 ? 0 : 512;
			int step = nameBoxY - scoreBoxY + 1;
			int deltaY = top + scoreBoxY - step + 2;
			if (deltaTimers[index] > 18)
			{
				// The delta box starts one row above the score box and, after 18 ticks, slides
				// down half a row per tick; at 20 ticks it covers the score box.
				deltaY += step * (deltaTimers[index] - 18) / 2;
			}
			graphics.setColor(3492188);
			graphics.fillRect(x + boxX, deltaY, boxWidth, boxHeight);
			graphics.setColor(16777215);
			graphics.drawRect(x + boxX - 1, deltaY + 1, boxWidth + 1, boxHeight - 2);
			graphics.drawRect(x + boxX, deltaY, boxWidth - 1, boxHeight);
			// Only positive deltas get an explicit "+"; negatives carry their own sign and zero
			// prints as "0".
			Renderer.drawText(graphics, 0, (deltas[index] > 0 ? "+" : "") + deltas[index], x, deltaY + (boxHeight >> 1) + 1, 1, 3 | blink, -1);
		}
	}

}
