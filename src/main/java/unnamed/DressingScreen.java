/*
 * Renders every screen of a dressing-up game on a fixed 128x128 layout: text and menu boxes, a
 * score list, stat bars, and a scrolling stage with background strips, item images, an animated
 * overlay, a clock, pointer arrows and a speech bubble. The host first calls setState with a
 * screen id to load that screen's images, then calls paint, which reads canvas.screenId, fits and
 * clears the layout area and dispatches to one painter. When the screen changes, onItemChanged
 * frees what the next id does not reuse. Stage callbacks keep item images and the overlay sprite
 * in step with the stage. Most layout and scroll state lives on the inherited canvas, and every
 * text builder shares one static buffer.
 */
package unnamed;

import com.kitmaker.games.common.nokia.Painter;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One lazily created instance serves all screens; its images stay loaded between screens until
 * onItemChanged or release drops them.
 */
public final class DressingScreen extends BaseScreen implements Listener {

	/**
	 * Drawing helper created by reflection in the constructor; every image and sprite draw goes
	 * through it.
	 */
	private Painter painter;
	private static DressingScreen instance;

	/**
	 * All the role fonts below map onto these three small system fonts, so only these set text
	 * metrics.
	 */
	public static final Font fontPlain = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font fontItalic = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL);
	public static final Font fontBold = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	static {
		// These lookups discard their results; only the font lookups themselves run, once, during
		// class initialization.
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
	}

	public static final Font fontMenu = fontBold;
	public static final Font fontBody = fontPlain;
	public static final Font fontHeading = fontBold;
	public static final Font fontLabel = fontPlain;
	public static final Font fontCaption = fontBold;
	public static final Font fontHint = fontPlain;
	public static final Font fontSmallLabel = fontPlain;
	public static final Font fontDetail = fontPlain;
	public static final Font fontAbout = fontItalic;
	public static final Font fontValue = fontBold;
	public static final Font fontNote = fontPlain;
	public static final Font fontFooter = fontBold;
	public static final Font fontStatus = fontPlain;

	/**
	 * Shared by every method that assembles text; each user clears it with setLength(0) before
	 * appending, so text built by one method never leaks into another.
	 */
	private static final StringBuffer textBuffer = new StringBuffer();

	/**
	 * Single background image shared by most screens; setState loads it and onItemChanged drops it
	 * unless the next screen uses the same one.
	 */
	private Image backgroundImage;
	/**
	 * Stage background strips, laid side by side in array order by paintCharacter.
	 */
	private Image[] frameImages;
	/**
	 * Indexed by stage hotspot number; an entry stays null when that hotspot has no image loaded.
	 */
	private Image[] itemImages;
	/**
	 * Built by loadHairSprite for the stage's active item and drawn by paintHairOverlay.
	 */
	private SpriteSet clothSprites;
	/**
	 * Built once in the constructor: sprite 0 holds the box corners, sprite 1 the softkey icons,
	 * and sprites 2 and 3 the pointer arrows.
	 */
	private SpriteSet mainSprites;
	private SpriteSet overlaySprite;
	private SpriteSet extraSprite;
	/**
	 * Width and height of the option panel, fixed by prepareLayout from the largest option list so
	 * the panel keeps one size across sub-states.
	 */
	private short menuWidth;
	private short menuHeight;
	/**
	 * Clock hand end offsets as [hand][step 0..14][x or y]: hand 0 is the hour hand and hand 1 the
	 * minute hand.
	 */
	private int[][][] clockHands;

	/**
	 * Creates the instance on first use. If construction throws, instance stays null and the next
	 * call tries again.
	 */
	public static DressingScreen getInstance() throws Exception {
		if (instance == null) {
			instance = new DressingScreen();
		}
		return instance;
	}

	/**
	 * Class.forName and newInstance throw if the helper class cannot be found or built, and the
	 * exception reaches getInstance.
	 */
	private DressingScreen() throws Exception {
		Class painterClass = Class.forName("com.kitmaker.games.common.nokia.Painter");
		painter = (Painter) painterClass.newInstance();
		initSprites();
	}

	/**
	 * Registers sequence 0 for sprites 0 and 1, sequences 0 to 3 for sprite 2 and sequences 0 to 2
	 * for sprite 3. The draw calls elsewhere select exactly these sprite and sequence pairs, so
	 * adding a draw with another pair needs a matching addFrame here.
	 */
	private void initSprites() {
		Image[] sheets = new Image[4];
		short[][] cellSizes = new short[4][2];
		byte[] frameCounts = new byte[4];

		sheets[0] = GraphicsUtil.loadImage("/cuadro_texto.png");
		sheets[1] = GraphicsUtil.loadImage("/navegacion.png");
		sheets[2] = GraphicsUtil.loadImage("/flecha.png");
		sheets[3] = GraphicsUtil.loadImage("/flecha_verde.png");

		cellSizes[0][0] = 4;
		cellSizes[1][0] = 2;
		cellSizes[2][0] = 12;
		cellSizes[3][0] = 9;
		cellSizes[0][1] = 1;
		cellSizes[1][1] = 1;
		cellSizes[2][1] = 1;
		cellSizes[3][1] = 1;
		frameCounts[0] = 1;
		frameCounts[1] = 1;
		frameCounts[2] = 4;
		frameCounts[3] = 3;

		mainSprites = new SpriteSet(sheets, cellSizes, frameCounts);
		mainSprites.addFrame((short) 0, (short) 0, (short) 0, (short) 4, (byte) 1);
		mainSprites.addFrame((short) 1, (short) 0, (short) 0, (short) 2, (byte) 1);
		mainSprites.addFrame((short) 2, (short) 0, (short) 0, (short) 3, (byte) 3);
		mainSprites.addFrame((short) 2, (short) 1, (short) 3, (short) 3, (byte) 3);
		mainSprites.addFrame((short) 2, (short) 2, (short) 6, (short) 3, (byte) 3);
		mainSprites.addFrame((short) 2, (short) 3, (short) 9, (short) 3, (byte) 3);
		mainSprites.addFrame((short) 3, (short) 0, (short) 0, (short) 3, (byte) 3);
		mainSprites.addFrame((short) 3, (short) 1, (short) 3, (short) 3, (byte) 3);
		mainSprites.addFrame((short) 3, (short) 2, (short) 6, (short) 3, (byte) 3);
	}

	/**
	 * Nulls canvas as well, so any paint call after this returns at once instead of touching freed
	 * sprites.
	 */
	public final void release() {
		painter = null;
		canvas = null;
		if (mainSprites != null) {
			mainSprites.release();
			mainSprites = null;
		}
		if (overlaySprite != null) {
			overlaySprite.release();
			overlaySprite = null;
		}
		if (extraSprite != null) {
			extraSprite.release();
			extraSprite = null;
		}
		backgroundImage = null;
		frameImages = null;
		itemImages = null;
	}

	/**
	 * Works out the layout size, clears the background and clips to the layout area before one
	 * painter runs. Any exception thrown while painting is caught here, so that frame is simply
	 * left unfinished.
	 */
	public final void paint(Graphics g) {
		try {
			if (canvas == null) {
				return;
			}

			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			int canvasW = ((Canvas) canvas).getWidth();
			int canvasH = ((Canvas) canvas).getHeight();
			// The physical size is the larger of the canvas size and the clip size.
			int physW = canvasW > clipW ? canvasW : clipW;
			int physH = canvasH > clipH ? canvasH : clipH;
			canvas.screenWidth = (short) physW;
			canvas.screenHeight = (short) physH;

			// Screens that are not close to 128x128 are laid out in a centered 128x128 area
			if (physW > 128 || 128 - physW > 5) {
				canvas.screenWidth = 128;
			}
			if (physH > 128 || 128 - physH > 5) {
				canvas.screenHeight = 128;
			}

			// Clear color depends on the screen id: one for id 1, another for the text and menu
			// screens 2 and 4 to 8, and a third for the rest.
			if (canvas.screenId == 1) {
				g.setColor(-1);
			} else {
				int id = canvas.screenId;
				if (id == 2 || id == 4 || id == 5 || id == 6 || id == 7 || id == 8) {
					g.setColor(-7194990);
				} else {
					g.setColor(0);
				}
			}

			// A clip starting at or before the origin is treated as a full repaint; any other clip
			// is a partial repaint at the clip's own position.
			if (g.getClipX() <= 0 && g.getClipY() <= 0) {
				// When the physical screen is larger than the layout, the whole screen is cleared
				// and the origin moves to center the layout. Example: 176x208 with a 128x128
				// layout translates by (24, 40).
				if (physH > canvas.screenHeight || physW > canvas.screenWidth) {
					g.translate(0, 0);
					g.setClip(0, 0, physW, physH);
					g.clipRect(0, 0, physW, physH);
					g.fillRect(0, 0, physW, physH);
					g.translate(physW / 2 - canvas.screenWidth / 2, physH / 2 - canvas.screenHeight / 2);
				} else {
					g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
				}
			} else {
				// For a partial repaint the origin moves to the clip corner and the layout takes
				// the clip's size.
				g.translate(g.getClipX(), g.getClipY());
				g.fillRect(0, 0, canvas.screenWidth, canvas.screenHeight);
				canvas.screenWidth = (short) g.getClipWidth();
				canvas.screenHeight = (short) g.getClipHeight();
			}

			// From here on all painters draw in layout coordinates and cannot draw outside the
			// layout area.
			g.setClip(0, 0, canvas.screenWidth, canvas.screenHeight);
			g.clipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
			switch (canvas.screenId) {
			case 1:
				paintBackgroundOnly(g);
				break;
			case 2:
				paintDressing(g);
				break;
			case 3:
				paintCharacter(g);
				break;
			case 4:
				paintSettingsScreen(g);
				break;
			case 5:
				paintListScreen(g);
				break;
			case 6:
				paintMenuScreen(g);
				break;
			case 7:
				paintTitleScreen(g);
				break;
			case 8:
				paintScoreScreen(g);
				break;
			case 9:
				paintPhotoScreen(g);
				break;
			case 10:
				paintMessageScreen(g, (short) 201);
				break;
			case 11:
			default:
				break;
			// Screen 12 shows the message whose text id is held in canvas.pendingStage; screen 10
			// always shows text 201.
			case 12:
				paintMessageScreen(g, canvas.pendingStage);
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Background is aligned to the bottom edge. A one-line box starts 5 px above the vertical
	 * middle and spans the width minus 5 px on each side, and it holds GameCanvas.menuText.
	 */
	private void paintTitleScreen(Graphics g) {
		if (backgroundImage != null) {
			int imgW = backgroundImage.getWidth();
			int imgH = backgroundImage.getHeight();
			int bgX = 0;
			int bgY = canvas.screenHeight - imgH;
			painter.drawRegion(g, backgroundImage, 0, 0, bgX, bgY, imgW, imgH);
		}
		int textH = fontFooter.getHeight();
		int boxW = canvas.screenWidth - 10;
		int boxH = textH + 10;
		int boxX = 5;
		int boxY = canvas.screenHeight / 2 - 5;
		drawFrame(g, boxX, boxY, boxW, boxH, 1, -1, -16777216);
		int textY = boxY + 5;
		String text = GameCanvas.menuText.toString();
		GraphicsUtil.drawText(g, painter, text, 10, textY, boxW - 10, null, fontFooter, true, true, -1);
		paintArrows(g);
		paintHint(g);
	}

	/**
	 * Everything here, including the bottom-centred overlay sprite, is drawn only when the
	 * background exists; loadOverlayBackground loads both together.
	 */
	private void paintPhotoScreen(Graphics g) {
		if (backgroundImage != null) {
			int imgW = backgroundImage.getWidth();
			int imgH = backgroundImage.getHeight();
			int bgX = canvas.screenWidth / 2 - imgW / 2;
			int bgY = 0;
			painter.drawRegion(g, backgroundImage, 0, 0, bgX, bgY, imgW, imgH);
			int arrowW = overlaySprite.getWidth((short) 0);
			int arrowX = canvas.screenWidth / 2 - arrowW / 2;
			int arrowY = canvas.screenHeight - overlaySprite.getHeight((short) 0);
			// canvas.lastCode picks the frame of the overlay sprite.
			overlaySprite.draw(g, painter, (short) arrowX, (short) arrowY, (short) 0, (short) 0, canvas.lastCode, (byte) 0);
			paintHint(g);
		}
	}

	/**
	 * Texts 58 to 60 are measured in a first pass with a null Graphics, then drawn in a second
	 * pass starting so the block is centred in the box.
	 */
	private void paintMenuScreen(Graphics g) {
		if (backgroundImage != null) {
			int imgW = backgroundImage.getWidth();
			int imgH = backgroundImage.getHeight();
			int bgX = 0;
			int bgY = canvas.screenHeight - imgH;
			painter.drawRegion(g, backgroundImage, 0, 0, bgX, bgY, imgW, imgH);
		}
		int rowH = fontAbout.getHeight();
		// The box leaves 2 px at the sides and top and 20 px plus 2 at the bottom for the softkey
		// row. On a 128 px screen it is 124x104 at (2, 2).
		int boxW = canvas.screenWidth - 4;
		int boxH = canvas.screenHeight - 20 - 4;
		int boxX = 2;
		int boxY = 2;
		drawFrame(g, boxX, boxY, boxW, boxH, 1, -1, -16777216);
		int totalH = 0;
		for (int i = 0; i < 3; i++) {
			String text = canvas.texts.getString(58 + i);
			// With y 0, drawText returns the block's height here; the left margin and the right
			// margin are each one row height.
			totalH += GraphicsUtil.drawText(null, painter, text, rowH, 0, canvas.screenWidth - 2 * rowH, null, fontAbout, true, true, -1);
		}
		// Example: box height 104 at y 2 with 60 px of text gives startY = 2 + 52 - 30 = 24.
		int startY = boxY + boxH / 2 - totalH / 2;
		for (int i = 0; i < 3; i++) {
			String text = canvas.texts.getString(58 + i);
			// drawText returns the y below what it drew, so each text follows the one before it.
			startY = GraphicsUtil.drawText(g, painter, text, rowH, startY, canvas.screenWidth - 2 * rowH, null, fontAbout, true, true, -1);
		}
		paintArrows(g);
		paintHint(g);
	}

	/**
	 * Same measure-then-centre layout as paintMenuScreen, but for one text id in the bold font.
	 */
	private void paintMessageScreen(Graphics g, short messageId) {
		if (backgroundImage != null) {
			int imgW = backgroundImage.getWidth();
			int imgH = backgroundImage.getHeight();
			int bgX = 0;
			int bgY = canvas.screenHeight - imgH;
			painter.drawRegion(g, backgroundImage, 0, 0, bgX, bgY, imgW, imgH);
		}
		int rowH = fontBold.getHeight();
		int boxW = canvas.screenWidth - 4;
		int boxH = canvas.screenHeight - 20 - 4;
		int boxX = 2;
		int boxY = 2;
		drawFrame(g, boxX, boxY, boxW, boxH, 1, -1, -16777216);
		int totalH = 0;
		String text = canvas.texts.getString(messageId);
		totalH += GraphicsUtil.drawText(null, painter, text, rowH, 0, canvas.screenWidth - 2 * rowH, null, fontBold, true, true, -1);
		int startY = boxY + boxH / 2 - totalH / 2;
		GraphicsUtil.drawText(g, painter, text, rowH, startY, canvas.screenWidth - 2 * rowH, null, fontBold, true, true, -1);
		paintArrows(g);
		paintHint(g);
	}

	/**
	 * Draws texts 49 to 57 as a list that canvas.layoutY scrolls vertically, clipped to the inside
	 * of the box.
	 */
	private void paintListScreen(Graphics g) {
		if (backgroundImage != null) {
			int imgW = backgroundImage.getWidth();
			int imgH = backgroundImage.getHeight();
			int bgX = 0;
			int bgY = canvas.screenHeight - imgH;
			painter.drawRegion(g, backgroundImage, 0, 0, bgX, bgY, imgW, imgH);
		}
		int rowH = fontDetail.getHeight();
		int boxW = canvas.screenWidth - 10;
		int boxH = canvas.screenHeight - 20 - 10;
		int boxX = 5;
		int boxY = 5;
		drawFrame(g, boxX, boxY, boxW, boxH, 1, -1, -16777216);
		// layoutY is added to the first line's y, so a negative value moves the whole list up.
		int startY = canvas.layoutY + 10;
		int textWidth = boxW - 10;
		int clipH = boxH - 10;
		// The caller's clip is saved here and restored after the list, so the arrows and hint
		// below are not clipped to the box.
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		g.setClip(10, 10, textWidth, clipH);
		for (int idx = 49; idx < 58; idx++) {
			// lineOffsets is read at index idx - 48, that is 1 to 9, for the nine lines.
			int renderOffset = canvas.lineOffsets[idx - 49 + 1];
			// Lines scrolled above the box are only measured, not drawn
			Graphics gfx = (renderOffset + canvas.layoutY) > -rowH ? g : null;
			Font font = fontDetail;
			String text;
			if ((text = canvas.texts.getString(idx)) != null) {
				startY = GraphicsUtil.drawText(gfx, painter, text, 10, startY, textWidth, null, font, true, true, -1);
			} else {
				// A missing text still takes one row, so the lines below it keep their places.
				startY += rowH;
			}
			// Stops once the next line would start below the bottom of the clip area, 10 + clipH.
			if (startY > 10 + clipH) {
				break;
			}
		}
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		paintArrows(g);
		paintHint(g);
	}

	/**
	 * Centres the background in both directions and draws nothing else.
	 */
	private void paintBackgroundOnly(Graphics g) {
		if (backgroundImage != null) {
			int imgW = backgroundImage.getWidth();
			int imgH = backgroundImage.getHeight();
			int bgX = canvas.screenWidth / 2 - imgW / 2;
			int bgY = canvas.screenHeight / 2 - imgH / 2;
			painter.drawRegion(g, backgroundImage, 0, 0, bgX, bgY, imgW, imgH);
		}
	}

	/**
	 * Each score entry takes two rows: a numbered name, then the formatted value on its own row.
	 */
	private void paintScoreScreen(Graphics g) {
		if (backgroundImage != null) {
			int imgW = backgroundImage.getWidth();
			int imgH = backgroundImage.getHeight();
			int bgX = 0;
			int bgY = canvas.screenHeight - imgH;
			painter.drawRegion(g, backgroundImage, 0, 0, bgX, bgY, imgW, imgH);
		}
		int boxW = canvas.screenWidth - 10;
		int boxH = canvas.screenHeight - 20 - 10;
		int boxX = 5;
		int boxY = 5;
		drawFrame(g, boxX, boxY, boxW, boxH, 1, -1, -16777216);
		Object[][] scores;
		// getScores returns rows of {name String, Long value}; with null, only the box, arrows and
		// hint are drawn.
		if ((scores = MenuData.getScores()) != null) {
			int count = scores.length;
			int rowH = fontHeading.getHeight();
			// Two rows of fontHeading height per entry, used only to centre the block; the value
			// row is drawn in fontLabel.
			int totalH = rowH * 2 * count;
			int startY = boxY + boxH / 2 - totalH / 2;
			int textAreaW = boxW - 10;
			for (int i = 0; i < count; i++) {
				textBuffer.setLength(0);
				textBuffer.append(i + 1).append('.').append(' ');
				String name = (String) scores[i][0];
				textBuffer.append(name);
				startY = GraphicsUtil.drawText(g, painter, textBuffer.toString(), 40, startY, textAreaW, null, fontHeading, false, true, -1);
				long value = ((Long) scores[i][1]).longValue();
				String timeStr = canvas.formatDuration(value);
				// The value goes in the last 85 px of the text area. On a 128 px screen, textAreaW
				// is 108 and x = 5 + 108 - 85 = 28.
				startY = GraphicsUtil.drawText(g, painter, timeStr, boxX + textAreaW - 85, startY, 85, null, fontLabel, false, true, -1);
			}
		}
		paintArrows(g);
		paintHint(g);
	}

	/**
	 * Lays out an elapsed-time line, three labelled stat bars (stats 0 to 2 beside texts 29 to 31)
	 * and text 32 with stat 3 written as a number.
	 */
	private void paintSettingsScreen(Graphics g) {
		if (backgroundImage != null) {
			int imgW = backgroundImage.getWidth();
			int imgH = backgroundImage.getHeight();
			int bgX = 0;
			int bgY = canvas.screenHeight - imgH;
			painter.drawRegion(g, backgroundImage, 0, 0, bgX, bgY, imgW, imgH);
		}
		int boxW = canvas.screenWidth - 4;
		int boxH = canvas.screenHeight - 20 - 4;
		int boxX = 2;
		int boxY = 2;
		drawFrame(g, boxX, boxY, boxW, boxH, 1, -1, -16777216);
		int textAreaW = boxW - 10;
		int labelW = textAreaW / 2;
		// Bar height is the smaller of 20 and two thirds of the font height. A 15 px font gives
		// 10.
		int maxBarH = fontNote.getHeight() * 2 / 3;
		int barH = 20;
		if (20 > maxBarH) {
			barH = maxBarH;
		}
		int totalLines = 6;
		int lineH = fontValue.getHeight();
		int totalH = lineH * totalLines + 5;
		int startY = boxY + boxH / 2 - totalH / 2;
		// Each drawText result gets 1 added, leaving a 1 px gap between rows. Each bar is drawn at
		// the y where the next label starts, so it sits on the same row as that label.
		startY = GraphicsUtil.drawText(g, painter, canvas.elapsedText(),
			7, startY, textAreaW, null, fontValue, true, true, -1) + 1;
		drawProgressBar(g, 7 + textAreaW / 2, startY, labelW, barH, 10, canvas.getStat((byte) 0));
		startY = GraphicsUtil.drawText(g, painter, canvas.texts.getString(29),
			7, startY, textAreaW / 2, null, fontValue, true, true, -1) + 1;
		drawProgressBar(g, 7 + textAreaW / 2, startY, labelW, barH, 10, canvas.getStat((byte) 1));
		startY = GraphicsUtil.drawText(g, painter, canvas.texts.getString(30),
			7, startY, textAreaW / 2, null, fontValue, true, true, -1) + 1;
		drawProgressBar(g, 7 + textAreaW / 2, startY, labelW, barH, 10, canvas.getStat((byte) 2));
		startY = GraphicsUtil.drawText(g, painter, canvas.texts.getString(31),
			7, startY, textAreaW / 2, null, fontValue, true, true, -1) + 1;
		GraphicsUtil.drawText(g, painter, canvas.texts.getString(32),
			7, startY, textAreaW / 2, null, fontValue, true, true, -1);
		textBuffer.setLength(0);
		textBuffer.append(canvas.getStat((byte) 3));
		// Stat 3 is printed on the same row as label 32, in the right half.
		GraphicsUtil.drawText(g, painter, textBuffer.toString(), 7 + textAreaW / 2, startY, textAreaW / 2, null, fontValue, true, true, -1);
		paintArrows(g);
		paintHint(g);
	}

	/**
	 * Draws a 1 px frame and then fills value/max of the inner width. The fill color is one of
	 * three, chosen by percent below 25, below 75, or otherwise. Example: width 60 and value 6 of
	 * 10 give an inner width of 58, a fill of 6 * 58 / 10 = 34 and 60 percent, which is the middle
	 * color.
	 */
	private static void drawProgressBar(Graphics g, int x, int y, int width, int height, int max, int value) {
		g.setColor(-1);
		g.fillRect(x, y, width, height);
		x++;
		y++;
		width -= 2;
		height -= 2;
		g.setColor(-16777216);
		g.fillRect(x, y, width, height);
		int barColor;
		int percent = value * 100 / max;
		if (percent < 25) {
			barColor = -65536;
		} else if (percent < 75) {
			barColor = -256;
		} else {
			barColor = -16711936;
		}
		int fillW = value * width / max;
		g.setColor(barColor);
		g.fillRect(x, y, fillW, height);
	}

	/**
	 * The option panel is placed in the bottom-right corner with a 2 px margin, using the size
	 * fixed by prepareLayout. It is drawn only when the background is loaded.
	 */
	private void paintDressing(Graphics g) {
		if (backgroundImage != null) {
			int imgW = backgroundImage.getWidth();
			int imgH = backgroundImage.getHeight();
			int bgX = 0;
			int bgY = canvas.screenHeight - imgH;
			painter.drawRegion(g, backgroundImage, 0, 0, bgX, bgY, imgW, imgH);
			int panelX = canvas.screenWidth - menuWidth - 2;
			int panelY = canvas.screenHeight - menuHeight - 2;
			short subState = (short) canvas.subState;
			// Sub-states 6 and 7 lift the panel 20 px.
			if (subState == 6 || subState == 7) {
				panelY -= 20;
			}
			paintItemPanel(g, panelX, panelY);
		}
	}

	/**
	 * Draws an optional title box above the panel, then the options of the current sub-state on a
	 * filled block, with the row at subIndex highlighted.
	 */
	private void paintItemPanel(Graphics g, int startX, int startY) {
		int rowH = fontBody.getHeight();
		int rowCount = Assets.optionIds[canvas.subState].length;
		int innerH = rowH * rowCount;
		int groupH = innerH + 2;
		// rowErrY is the first option's y, which centres the options inside menuHeight; titleY is
		// 1 px above it and is the top of the filled block.
		int rowErrY = startY + menuHeight / 2 - innerH / 2;
		int titleY = rowErrY - 1;
		if (canvas.subTarget != -1) {
			String title = canvas.texts.getString(canvas.subTarget);
			// '@' in the title is replaced by the player's name
			int atIdx = title.indexOf(64);
			if (atIdx != -1) {
				textBuffer.setLength(0);
				textBuffer.append(title.substring(0, atIdx));
				textBuffer.append(canvas.playerName);
				textBuffer.append(title.substring(atIdx + 1, title.length()));
				title = textBuffer.toString();
			}
			// The title is measured first with a null Graphics so its box can end exactly at
			// titleY; in sub-state 0 it is pinned to the top instead.
			int titleH = drawWrappedText(null, title, 0, 0, canvas.screenWidth, fontMenu, true, -1, -1, 0, 1, 3);
			int drawY = titleY - titleH;
			if (canvas.subState == 0) {
				drawY = 0;
			}
			drawWrappedText(g, title, 0, drawY, canvas.screenWidth, fontMenu, true, -1, -1, 0, 1, 3);
		}
		g.setColor(-16777216);
		g.fillRect(startX, titleY, menuWidth, groupH);
		drawOptionList(g, rowCount, fontBody, startX, rowErrY, Assets.optionIds[canvas.subState], canvas.subIndex, -1, -65536, menuWidth);
		paintArrows(g);
	}

	/**
	 * Each rowLens entry is a text id looked up in canvas.texts, drawn one font height apart; the
	 * row whose index equals selected uses selectedColor.
	 */
	private void drawOptionList(Graphics g, int rowCount, Font font, int startX, int startY, short[] rowLens, byte selected, int normalColor, int selectedColor, int maxWidth) {
		int lineH = font.getHeight();
		for (int i = 0; i < rowCount; i++) {
			String text = canvas.texts.getString(rowLens[i]);
			int color = selected == i ? selectedColor : normalColor;
			GraphicsUtil.drawText(g, painter, text, startX, startY, maxWidth, null, font, true, true, color);
			startY += lineH;
		}
	}

	/**
	 * Draws the stage in layers: background strips, optional clock, back items, animated overlay,
	 * front items, a label, the HUD, and the legend while paused.
	 */
	private void paintCharacter(Graphics g) {
		if (canvas.stage == null) {
			return;
		}
		int drawX = 0;
		int drawY = 0;
		if (frameImages != null) {
			int count = frameImages.length;
			int offsetX = 0;
			// Strips are placed left to right and shifted by viewX. A single strip narrower or
			// shorter than the layout is centred on that axis instead.
			for (int i = 0; i < count; i++) {
				if (frameImages[i] != null) {
					int w = frameImages[i].getWidth();
					int h = frameImages[i].getHeight();
					if (count == 1 && w < canvas.screenWidth) {
						drawX = canvas.screenWidth / 2 - w / 2;
					} else {
						drawX = offsetX - canvas.viewX;
					}
					if (count == 1 && h < canvas.screenHeight) {
						drawY = canvas.screenHeight / 2 - h / 2;
					} else {
						drawY = 0;
					}
					painter.drawRegion(g, frameImages[i], 0, 0, drawX, drawY, w, h);
					offsetX += w;
				}
			}
		}
		// drawX and drawY still hold the position of the last strip drawn, and that position
		// becomes the origin for the clock and items.
		if (canvas.stage.type == 12) {
			drawClock(g, drawX, drawY);
		}
		int centerX = drawX;
		int centerY = drawY;
		// Stage type 0 anchors items at x 0 instead of at the strip's x.
		if (canvas.stage.type == 0) {
			centerX = 0;
		}
		paintItemLayer(g, false, centerX, centerY);
		paintHairOverlay(g, centerX, centerY);
		paintItemLayer(g, true, centerX, centerY);
		paintTimeLabel(g);
		paintHud(g, centerX, centerY);
		if (canvas.paused) {
			paintLegend(g);
		}
	}

	/**
	 * Draws the clock face centred 63, 65 from the given origin: a 2 px ring of radius 53, a
	 * filled face of radius 42, the two hands from the current time, and a small outlined hub.
	 */
	private void drawClock(Graphics g, int offsetX, int offsetY) {
		int cx = offsetX + 63;
		int cy = offsetY + 65;
		int r = 53;
		int dx = cx - r - 1;
		int dy = cy - r - 1;
		g.setColor(-1);
		g.drawArc(dx, dy, r * 2, r * 2, 0, 360);
		g.drawArc(dx - 1, dy - 1, r * 2 + 2, r * 2 + 2, 0, 360);
		int fillR = r - 11;
		dx = cx - fillR - 1;
		dy = cy - fillR - 1;
		g.setColor(-1);
		g.fillArc(dx, dy, fillR * 2 + 1, fillR * 2 + 1, 0, 360);
		Calendar cal;
		// Calendar.HOUR runs 0 to 11, so multiplying by 5 puts the hour on the same 60-step scale
		// as minutes.
		int hourIdx = (cal = Calendar.getInstance()).get(Calendar.HOUR) * 5;
		if (hourIdx == 60) {
			hourIdx = 0;
		}
		int minuteIdx = cal.get(Calendar.MINUTE);
		drawHand(g, cx, cy, -812544, hourIdx, clockHands[0]);
		drawHand(g, cx, cy, -812544, minuteIdx, clockHands[1]);
		r = 2;
		dx = cx - r - 1;
		dy = cy - r - 1;
		g.setColor(-8540);
		g.fillArc(dx, dy, r * 2 + 1, r * 2 + 1, 0, 360);
		g.setColor(0);
		g.drawArc(dx, dy, r * 2 + 1, r * 2 + 1, 0, 360);
	}

	/**
	 * Builds both hands from Assets.clockValues: step i takes entry i for x and entry 14 - i for
	 * y, scaled by 30 for the hour hand and 55 for the minute hand, then divided by 1000000.
	 * Example: an entry of 500000 gives 15 for the hour hand and 27 for the minute hand.
	 */
	private void initClockHands() {
		clockHands = new int[2][15][2];
		for (int i = 0; i < 15; i++) {
			int forward = Assets.clockValues[i];
			int mirrored = Assets.clockValues[15 - i - 1];
			clockHands[0][i][0] = forward * 30 / 1000000;
			clockHands[1][i][0] = forward * 55 / 1000000;
			clockHands[0][i][1] = mirrored * 30 / 1000000;
			clockHands[1][i][1] = mirrored * 55 / 1000000;
		}
	}

	// The table holds one quarter of the dial; the other quarters are mirrored from it
	private static void drawHand(Graphics g, int cx, int cy, int color, int angle, int[][] table) {
		// Step 0 to 59 selects the quarter: the step within the quarter picks the table row, and
		// the quarter decides whether x and y swap and which signs they get.
		int dx = 0;
		int dy = 0;
		if (angle >= 0 && angle < 15) {
			dx = table[angle][0];
			dy = -table[angle][1];
		} else if (angle >= 15 && angle < 30) {
			dx = table[angle - 15][1];
			dy = table[angle - 15][0];
		} else if (angle >= 30 && angle < 45) {
			dx = -table[angle - 30][0];
			dy = table[angle - 30][1];
		} else {
			dx = -table[angle - 45][1];
			dy = -table[angle - 45][0];
		}
		int endX = cx + dx;
		int endY = cy + dy;
		g.setColor(color);
		// Within 6 steps of step 15 or 45 the three strokes are stacked 1 px apart vertically;
		// otherwise they sit 1 px apart horizontally. Either way the hand is three pixels thick.
		int distA = Math.abs(angle - 15);
		int distB = Math.abs(angle - 45);
		if (distA < 7 || distB < 7) {
			g.drawLine(cx, cy - 1, endX, endY - 1);
			g.drawLine(cx, cy, endX, endY);
			g.drawLine(cx, cy + 1, endX, endY + 1);
		} else {
			g.drawLine(cx, cy, endX, endY);
			g.drawLine(cx - 1, cy, endX - 1, endY);
			g.drawLine(cx + 1, cy, endX + 1, endY);
		}
	}

	/**
	 * On stage type 11 this shows text 82 followed by stat 3 in the top-right corner.
	 */
	private void paintTimeLabel(Graphics g) {
		short type = canvas.stage.type;
		if (type == 11) {
			textBuffer.setLength(0);
			textBuffer.append(canvas.texts.getString(82));
			textBuffer.append(':').append(' ');
			int prefixLen = textBuffer.length();
			// The width is measured with Short.MAX_VALUE in place of the value, so the box keeps
			// one width as the number changes. The extra 4 + 2 + 4 matches what drawWrappedText
			// subtracts for padX 2 and borderW 1, which leaves exactly the measured text width.
			textBuffer.append(Short.MAX_VALUE);
			int labelW = fontStatus.stringWidth(textBuffer.toString()) + 4 + 2 + 4;
			textBuffer.setLength(prefixLen);
			textBuffer.append(canvas.getStat((byte) 3));
			drawWrappedText(g, textBuffer.toString(), canvas.screenWidth - labelW, 0, labelW, fontStatus, true, -1, -1, 0, 1, 2);
		}
	}

	/**
	 * Sizes a filled box to the widest of the four labels plus 10 px. It sits 15 px from the right
	 * and 25 px from the bottom, with the row at canvas.listIndex highlighted.
	 */
	private void paintLegend(Graphics g) {
		int labelCount = 4;
		int maxWidth = 0;
		int ascentH = fontSmallLabel.getHeight();
		for (int idx = 0; idx < labelCount; idx++) {
			String text = canvas.texts.getString(Assets.labelIds[idx]);
			int w = fontSmallLabel.stringWidth(text);
			if (w > maxWidth) {
				maxWidth = w;
			}
		}
		maxWidth += 10;
		int boxH = ascentH * labelCount + 4;
		int boxX = canvas.screenWidth - maxWidth - 15;
		int boxY = canvas.screenHeight - boxH - 25;
		g.setColor(-16777216);
		g.fillRect(boxX, boxY, maxWidth, boxH);
		boxY += 2;
		drawOptionList(g, labelCount, fontSmallLabel, boxX, boxY, Assets.labelIds, canvas.listIndex, -1, -65536, maxWidth);
	}

	/**
	 * Called twice per frame, first with foreground false and then with true, so hotspots whose
	 * attribute 3 is 1 land above the animated overlay. Attribute 2 must be 1 for a hotspot to be
	 * drawn.
	 */
	private void paintItemLayer(Graphics g, boolean foreground, int offsetX, int offsetY) {
		if (itemImages != null) {
			short slotCount = canvas.stage.getHotspotCount();
			for (short i = 0; i < slotCount; i++) {
				if (itemImages[i] != null) {
					short[] attrs;
					boolean matches = (attrs = canvas.stage.getHotspot(i))[3] == 1;
					if (matches != foreground || attrs[2] != 1) {
						continue;
					}
					int w = itemImages[i].getWidth();
					int h = itemImages[i].getHeight();
					// Horizontal culling: the item is drawn only when its x lies between viewX - w
					// and viewX + backgroundWidth. Example: viewX 100, w 20, backgroundWidth 300
					// accept x from 81 to 399.
					if (attrs[0] < canvas.viewX + canvas.backgroundWidth && attrs[0] > canvas.viewX - w) {
						painter.drawRegion(g, itemImages[i], 0, 0, attrs[0] + offsetX - canvas.viewX, attrs[1] + offsetY, w, h);
					}
				}
			}
		}
	}

	/**
	 * Centres the animation sprite on the active item's point (animDef 0 and 1). It is drawn only
	 * when animDef[14] is 1 and transitionFrame is a valid frame index, so leaving transitionFrame
	 * at -1 hides it.
	 */
	private void paintHairOverlay(Graphics g, int offsetX, int offsetY) {
		short activeItem;
		if ((activeItem = canvas.stage.activeItem) != -1) {
			short[] animDef = canvas.stage.getAnimation(activeItem);
			short frameW = clothSprites.getWidth((short) 0);
			short frameH = clothSprites.getHeight((short) 0);
			int drawX = animDef[0] - (frameW >> 1) + offsetX;
			int drawY = animDef[1] - (frameH >> 1) + offsetY;
			if (animDef[14] == 1 && canvas.transitionFrame > -1 && canvas.transitionFrame < clothSprites.getFrameCount((short) 0, (short) 0)) {
				clothSprites.draw(g, painter, (short) (drawX - canvas.viewX), (short) drawY, (short) 0, (short) 0, canvas.transitionFrame, (byte) 0);
			}
		}
	}

	/**
	 * The pointer and side arrows appear only when the stage has a selectable slot, no item is
	 * active and the game is not paused. The hint, softkey icons and bubble are drawn whenever
	 * sprites are loaded.
	 */
	private void paintHud(Graphics g, int offsetX, int offsetY) {
		if (mainSprites != null) {
			short activeItem = canvas.stage.activeItem;
			if (canvas.stage.hasSelectableSlot() && activeItem == -1 && !canvas.paused) {
				short[] slot;
				// Slot element 5 must be 1 for the focused slot to get a pointer. Element 4 places
				// it: 2 means none, 3 the left edge, 4 the right edge, 5 top centre, and any other
				// value just above the slot's own point, shifted by the view scroll.
				if ((slot = canvas.stage.getSlot(canvas.stage.focusIndex))[5] == 1) {
					int slotType = slot[4];
					int drawX = 0;
					int drawY = 0;
					int spriteW = mainSprites.getWidth((short) 2);
					int spriteH = mainSprites.getHeight((short) 2);
					if (slotType != 2) {
						if (slotType == 3) {
							drawY = canvas.screenHeight / 2 - spriteH / 2;
						} else if (slotType == 4) {
							drawX = canvas.screenWidth - spriteW;
							drawY = canvas.screenHeight / 2 - spriteH / 2;
						} else if (slotType == 5) {
							drawX = canvas.screenWidth / 2 - spriteW / 2;
							drawY = 0;
						} else if (slotType != 2) {
							int bubbleX = slot[1] + offsetX;
							int bubbleY = slot[2] + offsetY;
							drawX = bubbleX - (canvas.viewX + spriteW / 2);
							drawY = bubbleY - spriteH;
						}
						// The pointer sequence comes from canvas.arrowDirection and its frame from
						// canvas.arrowFrame.
						mainSprites.draw(g, painter, (short) drawX, (short) drawY, (short) 2, canvas.arrowDirection, canvas.arrowFrame, (byte) 0);
					}
				}
				short focus = canvas.stage.focusIndex;
				if (canvas.stage.getSlot(focus)[5] == 1) {
					int spriteW = mainSprites.getWidth((short) 3);
					int spriteH = mainSprites.getHeight((short) 3);
					short stateType = canvas.stage.type;
					int spriteX;
					int spriteY;
					// The default stage layout scans outwards from the focus for any slot that has
					// a pointer type other than 2 and element 5 set to 1. It shows sequence 2 at
					// the right edge if one exists to the right, and sequence 1 at the left edge
					// if one exists to the left.
					switch (stateType) {
					default:
						spriteY = canvas.screenHeight / 2 - spriteH / 2;
						int slotCount = canvas.stage.getSlotCount();
						boolean hasLeft = false;
						boolean hasRight = false;
						int nextIdx;
						short[] checkSlot;
						if (focus > 0) {
							nextIdx = focus - 1;
							while (nextIdx > -1) {
								if ((checkSlot = canvas.stage.getSlot((short) nextIdx))[4] != 2 && checkSlot[5] == 1) {
									hasLeft = true;
									break;
								}
								nextIdx--;
							}
						}
						if (focus < slotCount - 1) {
							nextIdx = focus + 1;
							while (nextIdx < slotCount) {
								if ((checkSlot = canvas.stage.getSlot((short) nextIdx))[4] != 2 && checkSlot[5] == 1) {
									hasRight = true;
									break;
								}
								nextIdx++;
							}
						}
						if (hasRight) {
							spriteX = canvas.screenWidth - spriteW;
							mainSprites.draw(g, painter, (short) spriteX, (short) spriteY, (short) 3, (short) 2, (short) canvas.idleTicks, (byte) 0);
						}
						if (hasLeft) {
							spriteX = 0;
							mainSprites.draw(g, painter, (short) spriteX, (short) spriteY, (short) 3, (short) 1, (short) canvas.idleTicks, (byte) 0);
						}
						break;

					// Stage types 3, 6 and 1 use fixed arrow points in stage coordinates, chosen
					// by the focus index, instead of the scan.
					case 3:
						if (focus == 1) {
							spriteX = 105 - spriteW / 2 + offsetX;
							spriteY = 65 - spriteH + offsetY;
							mainSprites.draw(g, painter, (short) spriteX, (short) spriteY, (short) 3, (short) 0, (short) canvas.idleTicks, (byte) 0);
						} else {
							spriteX = 13 - spriteW / 2 + offsetX;
							spriteY = 40 - spriteH + offsetY;
							mainSprites.draw(g, painter, (short) spriteX, (short) spriteY, (short) 3, (short) 0, (short) canvas.idleTicks, (byte) 0);
						}
						break;

					case 6:
						if (focus == 2) {
							spriteX = 0;
							spriteY = canvas.screenHeight / 2 - spriteH / 2;
							mainSprites.draw(g, painter, (short) spriteX, (short) spriteY, (short) 3, (short) 1, (short) canvas.idleTicks, (byte) 0);
						} else {
							spriteX = 78 - spriteW / 2 + offsetX;
							spriteY = 74 - spriteH + offsetY;
							mainSprites.draw(g, painter, (short) spriteX, (short) spriteY, (short) 3, (short) 0, (short) canvas.idleTicks, (byte) 0);
						}
						break;

					case 1:
						if (focus == 1) {
							spriteX = canvas.screenWidth - spriteW;
							spriteY = canvas.screenHeight / 2 - spriteH / 2;
							mainSprites.draw(g, painter, (short) spriteX, (short) spriteY, (short) 3, (short) 2, (short) canvas.idleTicks, (byte) 0);
						} else {
							spriteX = 49 - spriteW / 2 + offsetX;
							spriteY = 25 - spriteH + offsetY;
							mainSprites.draw(g, painter, (short) spriteX, (short) spriteY, (short) 3, (short) 0, (short) canvas.idleTicks, (byte) 0);
						}
						break;
					}
				}
			}
			paintHint(g);
			paintArrows(g);
			paintBubble(g, offsetX, offsetY);
		}
	}

	/**
	 * Shows the text with id canvas.focusIndex as a caption box at the bottom.
	 */
	private void paintHint(Graphics g) {
		if (canvas.focusCount() > 0 && canvas.hasFocusRange && !canvas.paused) {
			int id = canvas.focusIndex;
			String label = canvas.texts.getString(id);
			textBuffer.setLength(0);
			textBuffer.append(label);
			// On the clock stage, text 79 gets canvas.restBonus appended after ": ".
			if (canvas.stage != null && canvas.stage.type == 12 && id == 79) {
				textBuffer.append(':').append(' ');
				textBuffer.append(canvas.restBonus);
			}
			String text;
			if ((text = textBuffer.toString()) != null) {
				int textColor;
				// Text ids 83 to 93 use a different text color.
				if ((id >= 83 && id <= 85) || (id >= 86 && id <= 90) || (id >= 90 && id <= 93)) {
					textColor = -9142272;
				} else {
					textColor = -16777216;
				}
				// Same '@' substitution as the panel title; it runs after the bonus is appended,
				// so it applies to the full string.
				int atIdx = text.indexOf(64);
				if (atIdx != -1) {
					textBuffer.setLength(0);
					textBuffer.append(text.substring(0, atIdx));
					textBuffer.append(canvas.playerName);
					textBuffer.append(text.substring(atIdx + 1, text.length()));
					text = textBuffer.toString();
				}
				paintCaption(g, text, textColor);
			}
		}
	}

	// Speech bubble around the given point, kept inside the screen
	private void paintBubble(Graphics g, int screenX, int screenY) {
		// Only message slot 0 is shown, and only when messageDirty is set and that message's style
		// element 2 is 1; style element 3 picks the tail.
		String chatText;
		if ((chatText = canvas.messages[0]) != null && canvas.messageDirty && canvas.messageStyles[0][2] == 1) {
			short style = canvas.messageStyles[0][3];
			short localY = 0;
			int rowH;
			int textH = rowH = fontHint.getHeight();
			int textW;
			// Width is capped at 60 px. Wrapped text then grows upward by its extra rows so the
			// bubble stays anchored at the given point.
			if ((textW = fontHint.stringWidth(chatText)) > 60) {
				textW = 60;
				textH = GraphicsUtil.drawText(null, null, chatText, 0, 0, 60, null, fontHint, false, true, -8174402);
				localY = (short) (0 - (textH - rowH));
			}
			short localX = (short) (0 - textW / 2);
			localY = (short) (localY - rowH / 2);
			short textX = (short) (localX + screenX);
			short textY = (short) (localY + screenY);
			int padX = 5;
			int padY = 6;
			// Example: a 60x30 text block gives a bubble 60 + 10 + 3 = 73 wide and 30 + 12 + 3 =
			// 45 high, with the 5 and 6 px padding and a border.
			int bubbleX = textX - padX - 1;
			int bubbleY = textY - padY - 1;
			int bw = textW + padX * 2 + 2 + 1;
			int bh = textH + padY * 2 + 2 + 1;
			// When clamping the bubble inside the layout, the text moves by the same amount so it
			// stays inside the bubble.
			if (bubbleX < 0) {
				textX -= bubbleX;
				bubbleX = 0;
			} else if (bubbleX + bw > canvas.screenWidth) {
				textX -= bubbleX + bw - canvas.screenWidth;
				bubbleX = canvas.screenWidth - bw;
			}
			if (bubbleY < 0) {
				textY -= bubbleY;
				bubbleY = 0;
			} else if (bubbleY + bh > canvas.screenHeight) {
				textY -= bubbleY + bh - canvas.screenHeight;
				bubbleY = canvas.screenHeight - bh;
			}
			g.setColor(-16777216);
			g.fillArc(bubbleX, bubbleY, bw, bh, 0, 360);
			bubbleX++;
			bubbleY++;
			bw -= 2;
			bh -= 2;
			g.setColor(-1);
			g.fillArc(bubbleX, bubbleY, bw, bh, 0, 360);
			// Style 0 draws two small tail circles under the bubble, style 1 draws one, and higher
			// styles draw none.
			if (style < 2) {
				int circleX = bubbleX + bw / 2;
				int circleY = bubbleY + (bh + 1);
				drawCircleBorder(g, circleX, circleY, 6, 6);
				if (style < 1) {
					circleX += 3;
					circleY += 7;
					drawCircleBorder(g, circleX, circleY, 5, 5);
				}
			}
			GraphicsUtil.drawText(g, painter, chatText, textX, textY, textW, null, fontHint, true, true, -8174402);
		}
	}

	/**
	 * A filled oval with a 1 px outline drawn by overpainting a smaller oval.
	 */
	private static void drawCircleBorder(Graphics g, int x, int y, int width, int height) {
		g.setColor(-16777216);
		g.fillArc(x, y, width, height, 0, 360);
		x++;
		y++;
		width -= 2;
		height -= 2;
		g.setColor(-1);
		g.fillArc(x, y, width, height, 0, 360);
	}

	/**
	 * Softkey icons are centred vertically in a bottom strip twice the corner sprite's height:
	 * frame 0 at the left when menuVisible, and frame 1 at the right when showHud.
	 */
	private void paintArrows(Graphics g) {
		int arrowH = mainSprites.getHeight((short) 1);
		int spriteW = mainSprites.getWidth((short) 1);
		int spacing = mainSprites.getHeight((short) 0);
		spacing *= 2;
		int y = canvas.screenHeight - spacing / 2 - arrowH / 2;
		if (canvas.menuVisible) {
			mainSprites.draw(g, painter, (short) 0, (short) y, (short) 1, (short) 0, (short) 0, (byte) 0);
		}
		if (canvas.showHud) {
			int x = canvas.screenWidth - spriteW;
			mainSprites.draw(g, painter, (short) x, (short) y, (short) 1, (short) 0, (short) 1, (byte) 0);
		}
	}

	/**
	 * Fits the caption between the two softkey icons and measures it first so its box ends at the
	 * bottom of the layout.
	 */
	private void paintCaption(Graphics g, String text, int textColor) {
		int arrowW = mainSprites.getWidth((short) 1);
		int maxW = canvas.screenWidth - 2 * arrowW;
		int textH = drawWrappedText(null, text, arrowW, 0, maxW, fontCaption, true, textColor, -16777216, -1, 1, 1);
		drawWrappedText(g, text, arrowW, canvas.screenHeight - textH, maxW, fontCaption, true, textColor, -16777216, -1, 1, 1);
	}

	/**
	 * Loads the resources for a screen id, using the same ids as paint; ids 11 and unknown ids
	 * load nothing.
	 */
	public final void setState(short to) {
		switch (to) {
		case 1:
			loadPhotoBackground();
			break;
		case 2:
			prepareLayout();
			break;
		case 3:
			loadItems();
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 10:
		case 12:
			loadDefaultBackground();
			break;
		case 9:
			loadOverlayBackground();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads only when nothing is held, so a background kept over from the previous screen is
	 * reused.
	 */
	private void loadDefaultBackground() {
		if (backgroundImage == null) {
			backgroundImage = GraphicsUtil.loadImage("/animacion_ropa_02.png");
		}
	}

	/**
	 * Always reloads, choosing the image by canvas.bgStyle.
	 */
	private void loadPhotoBackground() {
		String path = Assets.backgroundPaths[canvas.bgStyle];
		backgroundImage = GraphicsUtil.loadImage(path);
	}

	private void loadOverlayBackground() {
		String path = Assets.overlayPaths[1];
		backgroundImage = GraphicsUtil.loadImage(path);
		loadArrowSprite();
	}

	/**
	 * menuWidth and menuHeight must be set here before paintDressing uses them; they are computed
	 * from canvas.texts at this point.
	 */
	private void prepareLayout() {
		if (backgroundImage == null) {
			backgroundImage = GraphicsUtil.loadImage("/animacion_ropa_02.png");
		}
		menuWidth = computeMaxLabelWidth();
		menuHeight = computeMaxRows();
	}

	/**
	 * Takes the widest text of every option list plus text 35, then adds 2 px, so the panel never
	 * changes width between sub-states.
	 */
	private short computeMaxLabelWidth() {
		int maxW = 0;
		int count = Assets.optionIds.length;
		for (int i = 0; i < count; i++) {
			for (int j = 0; j < Assets.optionIds[i].length; j++) {
				String text = canvas.texts.getString(Assets.optionIds[i][j]);
				int w = fontBody.stringWidth(text);
				if (w > maxW) {
					maxW = w;
				}
			}
		}
		String text = canvas.texts.getString(35);
		int w = fontBody.stringWidth(text);
		if (w > maxW) {
			maxW = w;
		}
		maxW += 2;
		return (short) maxW;
	}

	/**
	 * Returns the longest list's row count times the row height plus 2. Example: 5 rows of 13 px
	 * give 67, which matches the +2 of the filled block in paintItemPanel.
	 */
	private static short computeMaxRows() {
		int lineH = fontBody.getHeight();
		int maxRows = 0;
		int count = Assets.optionIds.length;
		for (int i = 0; i < count; i++) {
			int liH = Assets.optionIds[i].length;
			if (liH > maxRows) {
				maxRows = liH;
			}
		}
		return (short) (maxRows * lineH + 2);
	}

	/**
	 * Loads the stage images first; some stage types then move to another stage or build the clock
	 * tables.
	 */
	private void loadItems() {
		loadItemImages();
		short type = canvas.stage.type;
		switch (type) {
		case 2:
			return;
		case 9:
			// After enterStageById, canvas.stage is read again, so setAnimationActive acts on the
			// stage as it stands after that call.
			canvas.enterStageById((short) 0);
			canvas.stage.setAnimationActive((short) 0, false);
			return;
		case 10:
			canvas.enterStageById((short) 0);
			return;
		case 12:
			initClockHands();
			break;
		default:
			break;
		}
	}

	/**
	 * A single-cell sprite cut from the same image as the default background, used by
	 * paintPhotoScreen.
	 */
	private void loadArrowSprite() {
		Image[] sheets = new Image[1];
		short[][] cellSizes = new short[1][2];
		byte[] frameCounts = new byte[1];
		sheets[0] = GraphicsUtil.loadImage("/animacion_ropa_02.png");
		cellSizes[0][0] = 1;
		cellSizes[0][1] = 1;
		frameCounts[0] = 1;
		overlaySprite = new SpriteSet(sheets, cellSizes, frameCounts);
		overlaySprite.addFrame((short) 0, (short) 0, (short) 0, (short) 1, (byte) 2);
	}

	/**
	 * Loads background strips and item images for the current stage and picks the initial
	 * horizontal scroll.
	 */
	private void loadItemImages() {
		String[] bgPaths;
		int frameCount = (bgPaths = canvas.stage.backgroundPaths).length;
		frameImages = new Image[frameCount];
		canvas.backgroundWidth = 0;
		for (int i = 0; i < frameCount; i++) {
			// A null path leaves its entry null, adds no width, and is skipped by paintCharacter.
			if (bgPaths[i] != null) {
				frameImages[i] = GraphicsUtil.loadImage(bgPaths[i]);
				canvas.backgroundWidth += frameImages[i].getWidth();
			}
		}
		if (canvas.backgroundWidth < canvas.screenWidth) {
			canvas.backgroundWidth = canvas.screenWidth;
		}
		// Scroll wide backgrounds so the focused slot is centered
		if (canvas.backgroundWidth > canvas.screenWidth) {
			short focusX;
			short[] focusSlot = canvas.stage.getSlot(canvas.stage.focusIndex);
			focusX = focusSlot[1];
			// Example: backgroundWidth 300, layout 128, focus x 280 gives viewX 216, clamped to
			// 300 - 128 = 172.
			canvas.viewX = (short) (focusX - canvas.screenWidth / 2);
			if (canvas.viewX < 0) {
				canvas.viewX = 0;
			} else if (canvas.viewX > canvas.backgroundWidth - canvas.screenWidth) {
				canvas.viewX = (short) (canvas.backgroundWidth - canvas.screenWidth);
			}
		} else {
			canvas.viewX = 0;
		}
		short hotspotCount = canvas.stage.getHotspotCount();
		itemImages = new Image[hotspotCount];
		for (short i = 0; i < hotspotCount; i++) {
			short[] slot;
			// Only hotspots whose attribute 2 is 1 get an image, the same test paintItemLayer uses
			// before drawing.
			boolean needsImage = (slot = canvas.stage.getHotspot(i))[2] == 1;
			if (needsImage) {
				itemImages[i] = GraphicsUtil.loadImage(canvas.stage.getImagePath(i));
			}
		}
	}

	/**
	 * Reads canvas.stage.activeItem rather than a parameter, so the stage must already hold the
	 * new active item. animDef[2] and animDef[3] configure the sprite's single sequence.
	 */
	private void loadHairSprite() {
		short activeSlot;
		if ((activeSlot = canvas.stage.activeItem) != -1) {
			Image[] sheets = new Image[1];
			short[][] cellSizes = new short[1][2];
			byte[] frameCounts = new byte[1];
			sheets[0] = GraphicsUtil.loadImage(canvas.stage.getAnimationPath(activeSlot));
			short[] animDef;
			cellSizes[0][0] = (animDef = canvas.stage.getAnimation(activeSlot))[2];
			cellSizes[0][1] = 1;
			frameCounts[0] = 1;
			clothSprites = new SpriteSet(sheets, cellSizes, frameCounts);
			clothSprites.addFrame((short) 0, (short) 0, (short) 0, animDef[2], (byte) animDef[3]);
		}
	}

	/**
	 * Frees what the screen being left used unless the next screen reuses it. Leaving 2 keeps the
	 * background for 5, 6 and 7, and leaving 4 to 8 or 12 keeps it for 2. Leaving 3 drops all
	 * stage images and tables, and leaving 9 drops the background and the overlay sprite.
	 */
	public final void onItemChanged(short from, short to) {
		switch (from) {
		case 1:
			releaseBackgroundNoArg();
			break;
		case 2:
			releaseBackgroundFor(to);
			break;
		case 3:
			releaseAll();
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 12:
			releaseBackground(to);
			break;
		case 9:
			releaseOverlay();
			break;
		default:
			break;
		}
	}

	private void releaseBackground(short slot) {
		if (slot != 2) {
			backgroundImage = null;
		}
	}

	private void releaseBackgroundNoArg() {
		backgroundImage = null;
	}

	private void releaseBackgroundFor(short slot) {
		if (slot != 5 && slot != 6 && slot != 7) {
			backgroundImage = null;
		}
	}

	private void releaseOverlay() {
		backgroundImage = null;
		if (overlaySprite != null) {
			overlaySprite.release();
			overlaySprite = null;
		}
	}

	private void releaseAll() {
		frameImages = null;
		itemImages = null;
		if (clothSprites != null) {
			clothSprites.release();
			clothSprites = null;
		}
		if (extraSprite != null) {
			extraSprite.release();
			extraSprite = null;
		}
		clockHands = null;
	}

	// Measures (g == null) or draws a framed text box and returns its height; a single line
	// that does not fit scrolls sideways, text taller than the box scrolls vertically
	private int drawWrappedText(Graphics g, String text, int x, int y, int wrapWidth, Font font, boolean wrap, int textColor, int bgColor, int fillColor, int borderW, int padX) {
		int frameW = wrapWidth;
		int textW = font.stringWidth(text);
		wrapWidth -= padX * 2 + borderW * 2 + 4;
		int textH = GraphicsUtil.drawText(null, null, text, 0, 0, wrapWidth, null, font, wrap, true, textColor);
		int scrollX;
		if (!canvas.animated) {
			if (textH == font.getHeight()) {
				canvas.animated = true;
			} else {
				textH = font.getHeight();
				wrap = false;
				scrollX = textW - wrapWidth;
				// Keeps canvas.scrollX between 0 and the overflow, flipping wasAnimated and
				// setting transitionEnd 1500 ms ahead at each end. scrollX itself is changed
				// outside this class.
				if (!canvas.wasAnimated) {
					if (canvas.scrollX > scrollX) {
						canvas.scrollX = (short) scrollX;
						canvas.wasAnimated = true;
						canvas.transitionEnd = System.currentTimeMillis() + 1500L;
					}
				} else if (canvas.scrollX < 0) {
					canvas.scrollX = 0;
					canvas.wasAnimated = false;
					canvas.transitionEnd = System.currentTimeMillis() + 1500L;
				}
			}
		}
		int spacing = 2;
		int boxH = textH + padX * 2 + borderW * 2;
		// Box height has a floor of twice the corner sprite height minus 4, so corners never
		// overlap, and a cap of 30 px.
		if (mainSprites.getHeight((short) 0) * 2 - spacing * 2 > textH) {
			boxH = mainSprites.getHeight((short) 0) * 2 - spacing * 2;
		} else if (boxH > 30) {
			boxH = 30;
			// Hitting the 30 px cap starts vertical scrolling once: layoutY is reset, lastAction
			// is set to the negative overflow (30 - 3 * padX - textH), and transitionEnd and
			// transitionStart are set 1.5 s and 4 s ahead.
			if (!canvas.transitionActive) {
				canvas.transitionActive = true;
				canvas.layoutY = 0;
				canvas.lastAction = (short) (30 - padX * 3 - textH);
				canvas.transitionEnd = System.currentTimeMillis() + 1500L;
				canvas.transitionStart = System.currentTimeMillis() + 4000L;
			}
		}
		x += spacing;
		y += spacing;
		frameW -= spacing * 2;
		if (g != null) {
			int frameX = x;
			int frameY = y;
			drawFrame(g, x, y, frameW, boxH, borderW, bgColor, fillColor);
			y += padX;
			x += padX;
			int clipX = g.getClipX();
			int clipY = g.getClipY();
			int clipW = g.getClipWidth();
			int clipH = g.getClipHeight();
			// Text is clipped to the box's inner area, which is then intersected with the layout;
			// the caller's clip is restored afterwards.
			g.setClip(frameX + padX, frameY + padX, frameW - padX * 2, boxH - padX * 2);
			g.clipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
			if (canvas.animated) {
				// A capped box is scrolled by canvas.scrollX; otherwise the text is centred
				// vertically in the box.
				if (boxH == 30) {
					y += padX + canvas.scrollX;
				} else {
					y += (boxH - borderW * 2 - padX * 2) / 2 - textH / 2;
				}
				GraphicsUtil.drawText(g, null, text, x, y + spacing, wrapWidth, null, font, wrap, true, textColor);
			} else {
				scrollX = canvas.scrollX;
				y += (boxH - borderW * 2 - padX * 2) / 2 - textH / 2;
				// A single line is shifted left by the scroll amount and given twice its width, so
				// it never wraps.
				GraphicsUtil.drawText(g, null, text, x - scrollX, y + spacing, textW * 2, null, font, wrap, true, textColor);
			}
			g.setClip(clipX, clipY, clipW, clipH);
			g.clipRect(0, 0, canvas.screenWidth, canvas.screenHeight);
		}
		// The returned height includes the 2 px spacing above and below, so stacking by this value
		// leaves a gap.
		return boxH + spacing * 2;
	}

	/**
	 * Fills the outer rectangle in color1, then insets borderW px and fills color2. It then draws
	 * corner frames 0 to 3 at top-left, top-right, bottom-right and bottom-left, each 2 px outside
	 * the rectangle. Nothing is drawn without mainSprites.
	 */
	private void drawFrame(Graphics g, int x, int y, int width, int height, int borderW, int color1, int color2) {
		if (mainSprites != null) {
			int frameH = mainSprites.getHeight((short) 0);
			int frameW = mainSprites.getWidth((short) 0);
			int cornerX = x - 2;
			int cornerY = y - 2;
			g.setColor(color1);
			g.fillRect(x, y, width, height);
			g.setColor(color2);
			g.fillRect(x + borderW, y + borderW, width - borderW * 2, height - borderW * 2);
			mainSprites.draw(g, painter, (short) cornerX, (short) cornerY, (short) 0, (short) 0, (short) 0, (byte) 0);
			mainSprites.draw(g, painter, (short) cornerX, (short) (cornerY + height - frameH + 4), (short) 0, (short) 0, (short) 3, (byte) 0);
			mainSprites.draw(g, painter, (short) (cornerX + width - frameW + 4), (short) cornerY, (short) 0, (short) 0, (short) 1, (byte) 0);
			mainSprites.draw(g, painter, (short) (cornerX + width - frameW + 4), (short) (cornerY + height - frameH + 4), (short) 0, (short) 0, (short) 2, (byte) 0);
		}
	}

	/**
	 * itemImages must already exist from loadItemImages, and itemId must be a valid hotspot index.
	 * Disabling also flushes the image cache.
	 */
	public final void onHotspotEnabled(short itemId, boolean loaded) {
		if (loaded) {
			itemImages[itemId] = GraphicsUtil.loadImage(canvas.stage.getImagePath(itemId));
		} else {
			itemImages[itemId] = null;
			GraphicsUtil.flushCache();
		}
	}

	public final void onFocusChanged(short oldIndex, short newIndex) {
	}

	/**
	 * With -1, the active item is cleared: the animation sprites are freed, and on stage type 0
	 * hotspot 1 is turned back on. Any other id loads the animation sprite of the stage's active
	 * item.
	 */
	public final void onActiveItemChanged(short itemId) {
		short type = canvas.stage.type;
		if (itemId == -1) {
			if (clothSprites != null) {
				clothSprites.release();
				clothSprites = null;
			}
			if (extraSprite != null) {
				extraSprite.release();
				extraSprite = null;
			}
			if (type == 0) {
				canvas.stage.setHotspotEnabled((short) 1, true);
			}
		} else {
			loadHairSprite();
		}
	}
}
