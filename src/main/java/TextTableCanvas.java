/*
 * Renders a scrollable table of text cells on an MIDP canvas, drawing the text from bitmap font
 * strips instead of the platform font. setRows copies the supplied rows and calls computeLayout,
 * which measures each cell with measureText to get column widths, column x offsets and the total
 * content size. paint draws the grid lines, the title over a header image, then the visible cells
 * through drawText. drawText clips to one glyph at a time and shifts the matching strip image so
 * that only that glyph shows. keyReleased moves scrollX and scrollY in 40-pixel steps, and paint
 * reads the same offsets, which stay at zero or below.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextTableCanvas extends Canvas {

	/**
	 * Starts as an empty string so paint can call toCharArray on it before setTitle is ever
	 * called.
	 */
	private String title = "";
	/**
	 * Holds one Vector per table row, and each of those holds the cell objects, whose toString
	 * values are measured and drawn.
	 */
	private Vector rows;
	/**
	 * Scratch reference used while building or measuring a row; it is not kept between calls.
	 */
	private Vector currentRow;
	/**
	 * Largest measured text width seen for each column, with one entry per cell of the first row.
	 */
	private int[] columnWidths;
	/**
	 * Left x of each column before scrolling; entry 0 is the 4-pixel margin and the last entry is
	 * the right edge of the final column.
	 */
	private int[] columnOffsets;
	private Image scrollHImage;
	private Image scrollVImage;
	private Image scrollVFullImage;
	private Image topImage;
	/**
	 * Each image is one horizontal strip holding every glyph of a character group, and drawText
	 * shows one glyph by clipping. The six groups of images differ by weight and color.
	 */
	private Image largeUpperFont, largeLowerFont, largeDigitFont, largeSymbolFont, largePoundFont, largeExtraFont;

	private Image largeBoldUpperFont, largeBoldLowerFont, largeBoldDigitFont, largeBoldSymbolFont, largeBoldPoundFont, largeBoldExtraFont;

	private Image largeRedUpperFont, largeRedLowerFont, largeRedDigitFont, largeRedSymbolFont, largeRedPoundFont, largeRedExtraFont;

	private Image largeBoldRedUpperFont, largeBoldRedLowerFont, largeBoldRedDigitFont, largeBoldRedSymbolFont, largeBoldRedPoundFont, largeBoldRedExtraFont;

	private Image largeGreenUpperFont, largeGreenLowerFont, largeGreenDigitFont, largeGreenSymbolFont, largeGreenPoundFont, largeGreenExtraFont;

	private Image largeBoldGreenUpperFont, largeBoldGreenLowerFont, largeBoldGreenDigitFont, largeBoldGreenSymbolFont, largeBoldGreenPoundFont, largeBoldGreenExtraFont;

	private int lineHeight = 12;
	/**
	 * Pixel widths of the plain glyphs in strip order, A to Z. They are used to advance x and to
	 * build upperCaseOffsets.
	 */
	private int[] upperCaseWidths = new int[]{ 7, 5, 5, 5, 5, 5, 5, 5, 1, 3, 5,
			4, 7, 5, 5, 5, 5, 5, 5, 5, 5, 5, 7, 5, 5, 4 };
	private int[] lowerCaseWidths = new int[]{ 5, 5, 5, 5, 5, 3, 5, 5, 1, 2, 4,
			1, 7, 5, 5, 5, 5, 4, 5, 3, 5, 5, 9, 5, 5, 4 };
	private int[] digitWidths = new int[]{ 5, 1, 5, 5, 5, 5, 5, 5, 5, 5 };
	private int[] symbolWidths = new int[]{ 1, 3, 7, 5, 8, 7, 1, 3, 3, 5, 5, 1,
			3, 1, 5 };
	private int[] extraWidths = new int[]{ 7, 5, 5, 5, 5, 5, 5 };
	/**
	 * Resource folders for the plain strips. Each folder must contain the six file names that the
	 * constructor loads.
	 */
	private String largeFontPath = "/fonts/large/";
	private String largeRedFontPath = "/fonts/large_red/";
	private String largeGreenFontPath = "/fonts/large_green/";

	/**
	 * Clip height used for bold glyphs. Row spacing in paint and computeLayout uses lineHeight
	 * only.
	 */
	private int boldLineHeight = 12;
	private int[] boldUpperCaseWidths = new int[]{ 8, 6, 6, 6, 6, 6, 6, 6, 2,
			4, 6, 5, 8, 6, 6, 6, 6, 6, 6, 6, 6, 6, 8, 6, 6, 5 };
	private int[] boldLowerCaseWidths = new int[]{ 6, 6, 6, 6, 6, 4, 6, 6, 2,
			3, 5, 2, 8, 6, 6, 6, 6, 5, 6, 4, 6, 6, 10, 6, 6, 5 };
	private int[] boldDigitWidths = new int[]{ 6, 2, 6, 6, 6, 6, 6, 6, 6, 6 };
	private int[] boldSymbolWidths = new int[]{ 1, 3, 7, 5, 8, 7, 1, 3, 3, 5, 5,
			1, 3, 1, 5 };
	private int[] boldExtraWidths = new int[]{ 8, 6, 6, 6, 6, 6, 6 };
	private String largeBoldFontPath = "/fonts/large_bold/";
	private String largeBoldRedFontPath = "/fonts/large_bold_red/";
	private String largeBoldGreenFontPath = "/fonts/large_bold_green/";
	/**
	 * Start x of each glyph inside its strip image, computed once in the constructor from the
	 * matching widths array.
	 */
	private int[] upperCaseOffsets;
	private int[] lowerCaseOffsets;
	private int[] digitOffsets;
	private int[] symbolOffsets;
	private int[] extraOffsets;
	private int[] boldUpperCaseOffsets;
	private int[] boldLowerCaseOffsets;
	private int[] boldDigitOffsets;
	private int[] boldSymbolOffsets;
	private int[] boldExtraOffsets;
	/**
	 * Scroll offsets in pixels. They are zero or negative multiples of 40 and are added to every
	 * drawn coordinate.
	 */
	private int scrollX = 0;
	private int scrollY = 0;
	/**
	 * Total table size in pixels, set by computeLayout and used for scroll limits and scroll
	 * indicators.
	 */
	private int contentWidth = 0;
	private int contentHeight = 0;

	public TextTableCanvas() {
		upperCaseOffsets = new int[upperCaseWidths.length];
		lowerCaseOffsets = new int[lowerCaseWidths.length];
		digitOffsets = new int[digitWidths.length];
		symbolOffsets = new int[symbolWidths.length];
		extraOffsets = new int[extraWidths.length];
		boldUpperCaseOffsets = new int[boldUpperCaseWidths.length];
		boldLowerCaseOffsets = new int[boldLowerCaseWidths.length];
		boldDigitOffsets = new int[boldDigitWidths.length];
		boldSymbolOffsets = new int[boldSymbolWidths.length];
		boldExtraOffsets = new int[boldExtraWidths.length];
		rows = new Vector();
		// Glyphs sit in their strip with a one-pixel gap, so each offset is the running sum of the
		// previous widths plus one per glyph. For example, upper-case widths 7, 5, 5 give offsets
		// 0, 8 and 14.
		int offset = 0;
		for (int cnt = 0; cnt < upperCaseWidths.length; cnt++) {
			upperCaseOffsets[cnt] = offset;
			offset = offset + upperCaseWidths[cnt] + 1;
		}
		offset = 0;
		for (int cnt = 0; cnt < lowerCaseWidths.length; cnt++) {
			lowerCaseOffsets[cnt] = offset;
			offset = offset + lowerCaseWidths[cnt] + 1;
		}
		offset = 0;
		for (int cnt = 0; cnt < digitWidths.length; cnt++) {
			digitOffsets[cnt] = offset;
			offset = offset + digitWidths[cnt] + 1;
		}
		offset = 0;
		for (int cnt = 0; cnt < symbolWidths.length; cnt++) {
			symbolOffsets[cnt] = offset;
			offset = offset + symbolWidths[cnt] + 1;
		}
		offset = 0;
		for (int cnt = 0; cnt < extraWidths.length; cnt++) {
			extraOffsets[cnt] = offset;
			offset = offset + extraWidths[cnt] + 1;
		}
		offset = 0;
		for (int cnt = 0; cnt < boldUpperCaseWidths.length; cnt++) {
			boldUpperCaseOffsets[cnt] = offset;
			offset = offset + boldUpperCaseWidths[cnt] + 1;
		}
		offset = 0;
		for (int cnt = 0; cnt < boldLowerCaseWidths.length; cnt++) {
			boldLowerCaseOffsets[cnt] = offset;
			offset = offset + boldLowerCaseWidths[cnt] + 1;
		}
		offset = 0;
		for (int cnt = 0; cnt < boldDigitWidths.length; cnt++) {
			boldDigitOffsets[cnt] = offset;
			offset = offset + boldDigitWidths[cnt] + 1;
		}
		offset = 0;
		for (int cnt = 0; cnt < boldSymbolWidths.length; cnt++) {
			boldSymbolOffsets[cnt] = offset;
			offset = offset + boldSymbolWidths[cnt] + 1;
		}
		offset = 0;
		for (int cnt = 0; cnt < boldExtraWidths.length; cnt++) {
			boldExtraOffsets[cnt] = offset;
			offset = offset + boldExtraWidths[cnt] + 1;
		}

		// If any image fails to load, the catch prints a message and every image not yet assigned
		// stays null.
		try {
			largeUpperFont = Image.createImage(largeFontPath + "font_uc.png");
			largeLowerFont = Image.createImage(largeFontPath + "font_lc.png");
			largeDigitFont = Image.createImage(largeFontPath + "font_123.png");
			largeSymbolFont = Image.createImage(largeFontPath + "font_symbols.png");
			largePoundFont = Image.createImage(largeFontPath + "font_pound.png");
			largeExtraFont = Image.createImage(largeFontPath + "font_extras.png");

			largeBoldUpperFont = Image.createImage(largeBoldFontPath + "font_uc.png");
			largeBoldLowerFont = Image.createImage(largeBoldFontPath + "font_lc.png");
			largeBoldDigitFont = Image.createImage(largeBoldFontPath + "font_123.png");
			largeBoldSymbolFont = Image.createImage(largeBoldFontPath + "font_symbols.png");
			largeBoldPoundFont = Image.createImage(largeBoldFontPath + "font_pound.png");
			largeBoldExtraFont = Image.createImage(largeBoldFontPath + "font_extras.png");

			largeRedUpperFont = Image.createImage(largeRedFontPath + "font_uc.png");
			largeRedLowerFont = Image.createImage(largeRedFontPath + "font_lc.png");
			largeRedDigitFont = Image.createImage(largeRedFontPath + "font_123.png");
			largeRedSymbolFont = Image.createImage(largeRedFontPath + "font_symbols.png");
			largeRedPoundFont = Image.createImage(largeRedFontPath + "font_pound.png");
			largeRedExtraFont = Image.createImage(largeRedFontPath + "font_extras.png");

			largeBoldRedUpperFont = Image.createImage(largeBoldRedFontPath + "font_uc.png");
			largeBoldRedLowerFont = Image.createImage(largeBoldRedFontPath + "font_lc.png");
			largeBoldRedDigitFont = Image.createImage(largeBoldRedFontPath + "font_123.png");
			largeBoldRedSymbolFont = Image.createImage(largeBoldRedFontPath + "font_symbols.png");
			largeBoldRedPoundFont = Image.createImage(largeBoldRedFontPath + "font_pound.png");
			largeBoldRedExtraFont = Image.createImage(largeBoldRedFontPath + "font_extras.png");

			largeGreenUpperFont = Image.createImage(largeGreenFontPath + "font_uc.png");
			largeGreenLowerFont = Image.createImage(largeGreenFontPath + "font_lc.png");
			largeGreenDigitFont = Image.createImage(largeGreenFontPath + "font_123.png");
			largeGreenSymbolFont = Image.createImage(largeGreenFontPath + "font_symbols.png");
			largeGreenPoundFont = Image.createImage(largeGreenFontPath + "font_pound.png");
			largeGreenExtraFont = Image.createImage(largeGreenFontPath + "font_extras.png");

			largeBoldGreenUpperFont = Image.createImage(largeBoldGreenFontPath + "font_uc.png");
			largeBoldGreenLowerFont = Image.createImage(largeBoldGreenFontPath + "font_lc.png");
			largeBoldGreenDigitFont = Image.createImage(largeBoldGreenFontPath + "font_123.png");
			largeBoldGreenSymbolFont = Image.createImage(largeBoldGreenFontPath + "font_symbols.png");
			largeBoldGreenPoundFont = Image.createImage(largeBoldGreenFontPath + "font_pound.png");
			largeBoldGreenExtraFont = Image.createImage(largeBoldGreenFontPath + "font_extras.png");

			scrollHImage = Image.createImage("/scroll_h.png");
			scrollVImage = Image.createImage("/scroll_v.png");
			scrollVFullImage = Image.createImage("/scroll_vfull.png");
			topImage = Image.createImage("/top.png");
		} catch (Exception e) {
			System.out.println("Unable to load font resources");
		}
	}

	/**
	 * Resets scrolling to the top-left corner and replaces the row list with an empty one.
	 */
	public final void clearRows() {
		scrollX = 0;
		scrollY = 0;
		rows = null;
		currentRow = null;
		System.gc();
		rows = new Vector();
	}

	/**
	 * Copies each row's elements into a new Vector, so later changes to the caller's row vectors
	 * do not alter the table, although the cell objects themselves are shared.
	 */
	public final void setRows(Vector rowVector) {
		clearRows();
		for (Enumeration rowEnum = rowVector.elements(); rowEnum.hasMoreElements();) {
			Vector row = (Vector)rowEnum.nextElement();
			currentRow = new Vector();
			for (Enumeration colEnum = row.elements(); colEnum.hasMoreElements();) {
				currentRow.addElement(colEnum.nextElement());
			}
			rows.addElement(currentRow);
			currentRow = null;
		}
		// Layout must be recomputed after every row change, because paint and keyReleased rely on
		// columnOffsets and the content size.
		computeLayout();
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final String getTitle() {
		return title;
	}

	public final String toString() {
		return rows.toString();
	}

	/**
	 * Each cell's width is measured without its style prefix, and the column keeps the widest
	 * width seen. The x offsets are rebuilt for every row from the widths known so far, with 8
	 * pixels of padding after each column. Example: if the first row measures 20 and 30, the
	 * offsets become 4, 32 and 70.
	 */
	private void computeLayout() {
		int left, i;
		int rowCnt = 0;
		columnWidths = null;
		// With no rows, this single margin entry gives a content width of 12 and leaves no column
		// lines to draw.
		columnOffsets = new int[] { 4 };
		for (Enumeration rowEnum = rows.elements(); rowEnum.hasMoreElements();) {
			rowCnt++;
			currentRow = (Vector)rowEnum.nextElement();
			// The first row fixes how many columns the width and offset arrays hold.
			if (columnWidths == null) {
				columnWidths = new int[currentRow.size()];
				columnOffsets = new int[currentRow.size() + 1];
				columnOffsets[0] = 4;
			}
			i = 0;
			left = 4;
			for (Enumeration colEnum = currentRow.elements(); colEnum.hasMoreElements();) {
				String value = colEnum.nextElement().toString();
				int width = 0;
				// A leading '*' marks bold text, and after it an optional '!' or '^' marks a
				// color. The markers take no space, so they are removed before measuring.
				if (value.startsWith("*")) {
					value = value.substring(1);
					if (value.startsWith("!") || value.startsWith("^")) {
						value = value.substring(1);
					}
					width = measureText(value, true);
				} else {
					if (value.startsWith("!") || value.startsWith("^")) {
						value = value.substring(1);
					}
					width = measureText(value, false);
				}
				if (width > columnWidths[i]) {
					columnWidths[i] = width;
					left = left + width + 8;
				} else {
					left = left + columnWidths[i] + 8;
				}
				// Entry i+1 is the right boundary of column i plus its padding, which is also
				// where the next column starts.
				columnOffsets[i + 1] = left;
				i++;
			}
		}
		// Adds 8 pixels of right margin after the last column.
		contentWidth = columnOffsets[columnOffsets.length - 1];
		contentWidth += 8;
		// Each row takes lineHeight plus 8 pixels; the header image height, a 3-pixel gap and an
		// 8-pixel bottom margin are added after. Example: 5 rows under a 20-pixel header give 100
		// + 23 + 8 = 131.
		contentHeight = rowCnt * (lineHeight + 8);
		contentHeight += topImage.getHeight() + 3;
		contentHeight += 8;
	}

	/**
	 * Returns the pixel width that drawText would advance for the same string and weight: each
	 * glyph's width plus one pixel, 5 for a space and 7 for '£'. Example: plain "Ab1" gives 8 + 6
	 * + 2 = 16.
	 */
	private int measureText(String s, boolean isBold) {
		int width = 0;
		int i;
		char[] chars = s.toCharArray();
		for (int cnt = 0; cnt < chars.length; cnt++) {
			// The character is turned into an int so it can be reduced to a zero-based index into
			// the width table of its group.
			i = chars[cnt];

			if (i >= '0' && i <= '9') {
				i -= '0';
				width += isBold ? (boldDigitWidths[i] + 1)
						: (digitWidths[i] + 1);

			} else if (i >= 'A' && i <= 'Z') {
				i -= 'A';
				width += isBold ? (boldUpperCaseWidths[i] + 1)
						: (upperCaseWidths[i] + 1);

			} else if (i >= 'a' && i <= 'z') {
				i -= 'a';
				width += isBold ? (boldLowerCaseWidths[i] + 1)
						: (lowerCaseWidths[i] + 1);

			} else if (i >= '!' && i <= '/') {
				// The symbol strip covers the 15 consecutive characters from '!' to '/', which
				// matches the 15 entries of symbolWidths.
				i -= '!';
				width += isBold ? (boldSymbolWidths[i] + 1)
						: (symbolWidths[i] + 1);

			} else if (i == ' ') {
				width += 5;
			} else if (i == '£') {
				width += 7;
			} else if (i == 'Ä' || i == 'Ö' || i == 'Ü' || i == 'ß' || i == 'ä'
					|| i == 'ö' || i == 'ü') {
				// These seven letters are remapped to indices 0 to 6 of the extras strip; the
				// order here must match the order used in drawText.
				if (i == 'Ä') {
					i = 0;
				}
				if (i == 'Ö') {
					i = 1;
				}
				if (i == 'Ü') {
					i = 2;
				}
				if (i == 'ß') {
					i = 3;
				}
				if (i == 'ä') {
					i = 4;
				}
				if (i == 'ö') {
					i = 5;
				}
				if (i == 'ü') {
					i = 6;
				}
				width += isBold ? (boldExtraWidths[i] + 1)
						: (extraWidths[i] + 1);

			} else {
				// A character with no glyph adds no width and is only logged.
				System.out.println("No font for character " + i + "("
						+ chars[cnt] + ")");
			}
		}
		return width;
	}

	/**
	 * Scrolls by one 40-pixel step per released direction key. Horizontal and vertical limits come
	 * from the content size, the canvas size and the scroll bar image sizes.
	 */
	protected final void keyReleased(int keyCode) {
		int steps;
		int gameAction = getGameAction(keyCode);
		if (gameAction == Canvas.RIGHT) {
			// The step count is the overflow in 40-pixel units, plus one when there is any
			// overflow at all. Example: content 300 wide, canvas 176 wide and bar 8 wide give 116
			// / 40 = 2, plus 1, so 3 steps and a deepest scrollX of -120.
			steps = (contentWidth - getWidth() - scrollVImage.getWidth()) / 40;
			if (contentWidth > (getWidth() - scrollVImage.getWidth())) {
				steps++;
			}
			// Scrolling stops once the number of steps already taken reaches the limit.
			if (Math.abs(scrollX) / 40 < steps) {
				scrollX = scrollX - 40;
				repaint();
			}
		} else if (gameAction == Canvas.LEFT) {
			// Left and up stop at zero, so the offsets never become positive.
			if (scrollX < 0) {
				scrollX = scrollX + 40;
				repaint();
			}
		} else if (gameAction == Canvas.UP) {
			if (scrollY < 0) {
				scrollY = scrollY + 40;
				repaint();
			}
		} else if (gameAction == Canvas.DOWN) {
			steps = (contentHeight - getHeight() - scrollHImage.getHeight()) / 40;
			if (contentHeight > (getHeight() - scrollHImage.getHeight())) {
				steps++;
			}
			if (Math.abs(scrollY) / 40 < steps) {
				scrollY = scrollY - 40;
				repaint();
			}
		}
		// Makes any requested repaint finish before the key handler returns.
		serviceRepaints();
	}

	/**
	 * Forces a full redraw each time the canvas becomes visible.
	 */
	public final void showNotify() {
		repaint();
		serviceRepaints();
	}

	/**
	 * Painting runs in layers: white background, grid lines, the header with its title, the row
	 * cells, then the scroll indicators. Each layer resets the clip because drawText leaves it set
	 * to the last glyph it drew.
	 */
	public final void paint(Graphics g) {
		int rowX = 0;
		int rowY = 0;
		int width = getWidth();
		int height = getHeight();
		g.setColor(0xffffff);
		g.setClip(0, 0, width, height);
		g.fillRect(0, 0, width, height);
		rowX = 4;
		rowX += scrollX;
		rowY = 0;
		rowY += scrollY;
		int topImageHeight = topImage.getHeight();

		g.setColor(0x99cc);
		g.setClip(0, 0, width, height);
		for (int cnt = 0; cnt < rows.size(); cnt++) {
			// A separator line sits 4 pixels above each row's text; the line above the first row
			// is skipped.
			int y = topImage.getHeight() + 3 + (cnt * (lineHeight + 8));
			y -= 4;
			y += scrollY;
			if (cnt > 0 && y >= 0 && y <= height) {
				g.drawLine(0, y, width, y);
			}
		}
		for (int cnt = 1; cnt < columnOffsets.length; cnt++) {
			int x = columnOffsets[cnt];
			// The vertical line is placed 5 pixels left of the next column's start, inside the
			// 8-pixel padding.
			x -= 4;
			x -= 1;
			x += scrollX;
			if (x >= 0 && x <= width) {
				g.drawLine(x, 0, x, height);
			}
		}
		// The header image and the bold title are drawn only while part of the header is still on
		// screen after vertical scrolling.
		if ((rowY + topImageHeight) > 0) {
			g.drawImage(topImage, 0, rowY, Graphics.LEFT | Graphics.TOP);
			drawText(g, title.toCharArray(), rowX, rowY + 2, true, 0);
		}
		// The first row starts below the header and a 3-pixel gap, which matches the height used
		// in computeLayout.
		rowY += topImageHeight + 3;
		for (Enumeration rowEnum = rows.elements(); rowEnum.hasMoreElements();) {
			int i = 0;
			for (Enumeration colEnum = ((Vector)rowEnum.nextElement()).elements(); colEnum.hasMoreElements();) {
				// i counts cells within this row, so the n-th cell starts at columnOffsets[n].
				int offset = columnOffsets[i++];
				// column offsets already include the left margin
				int x = scrollX + offset;
				// Cells are laid out left to right, so once one starts past the right edge the
				// rest of the row is skipped.
				if (x > width) {
					break;
				}
				boolean isBold = false;
				String value = colEnum.nextElement().toString();
				if (value.startsWith("*")) {
					value = value.substring(1);
					isBold = true;
				}
				// Color 0 is the plain strip, 1 the red strip and 2 the green strip. Because both
				// checks run in sequence, a '^' that follows '!' overrides it.
				int color = 0;
				if (value.startsWith("!")) {
					color = 1;
					value = value.substring(1);
				}
				if (value.startsWith("^")) {
					color = 2;
					value = value.substring(1);
				}
				drawText(g, value.toCharArray(), x, rowY, isBold, color);
			}
			rowY += lineHeight + 8;
			// Rows are laid out top to bottom, so painting stops after the first row that starts
			// below the canvas.
			if (rowY > height) {
				break;
			}
		}
		g.setColor(0);
		g.setClip(0, 0, width, height);
		// The horizontal indicator dot moves along the bar in proportion to the steps taken.
		// Example: width 176 and 3 steps give 163 * 100 / 3 = 5433; at scrollX -80 that is 5433 *
		// 2 / 100 = 108, kept within width - 13.
		if (contentWidth > width) {
			int hImageHeight = scrollHImage.getHeight();
			g.drawImage(scrollHImage, 0, height - hImageHeight,
					Graphics.LEFT | Graphics.TOP);
			int steps = (contentWidth - getWidth() - scrollVImage.getWidth()) / 40;
			if (contentWidth > (getWidth() - scrollVImage.getWidth())) {
				steps++;
			}
			int dotOffsetX = (width - 13) * 100 / steps;
			dotOffsetX = (dotOffsetX * (Math.abs(scrollX) / 40)) / 100;
			if (dotOffsetX > width - 13) {
				dotOffsetX = width - 13;
			}
			g.fillRect(dotOffsetX + 5, height - 6, 3, 5);
		}
		int dotOffsetY;
		// When both directions overflow, the shorter scrollVImage is drawn and the dot is limited
		// by its height; when only the height overflows, scrollVFullImage is used.
		if (contentHeight > height && contentWidth > width) {
			int vImageHeight = scrollVImage.getHeight();
			int vImageWidth = scrollVImage.getWidth();
			g.drawImage(scrollVImage, width - vImageWidth, 0,
					Graphics.LEFT | Graphics.TOP);
			int steps = (contentHeight - height - scrollHImage.getHeight()) / 40;
			if (contentHeight > (height - scrollHImage.getHeight())) {
				steps++;
			}
			// The ratio is scaled by 100 to keep precision in integer arithmetic before
			// multiplying by the number of steps taken.
			dotOffsetY = (scrollVFullImage.getHeight() - 13) * 100 / steps;
			dotOffsetY = (dotOffsetY * (Math.abs(scrollY) / 40)) / 100;
			if (dotOffsetY > vImageHeight - 12) {
				dotOffsetY = vImageHeight - 12;
			}
		} else if (contentHeight > height) {
			int vImageWidth = scrollVImage.getWidth();
			g.drawImage(scrollVFullImage, width - vImageWidth, 0, Graphics.LEFT
					| Graphics.TOP);
			int steps = (contentHeight - height - scrollHImage.getHeight()) / 40;
			if (contentHeight > (getHeight() - scrollHImage.getHeight())) {
				steps++;
			}
			dotOffsetY = (scrollVFullImage.getHeight() - 13) * 100 / steps;
			dotOffsetY = (dotOffsetY * (Math.abs(scrollY) / 40)) / 100;
			if (dotOffsetY > scrollVFullImage.getHeight() - 13) {
				dotOffsetY = scrollVFullImage.getHeight() - 13;
			}
		} else {
			// With no vertical overflow there is no vertical dot to draw.
			return;
		}
		// Draws the vertical dot as a 5 by 3 rectangle near the right edge at the computed height.
		g.fillRect(width - 6, dotOffsetY + 5, 5, 3);
	}

	/**
	 * Draws the characters left to right starting at x and advances x exactly as measureText does.
	 * Glyphs whose left edge falls outside the canvas are skipped but still advance x, so partly
	 * scrolled text keeps its spacing.
	 */
	private void drawText(Graphics g, char[] chars, int x, int rowY, boolean isBold, int color) {
		int i;

		int width = getWidth();
		for (int cnt = 0; cnt < chars.length; cnt++) {
			i = chars[cnt];

			if (i >= '0' && i <= '9') {
				i -= '0';
				if (x < width) {
					if (x >= 0) {
						if (isBold) {
							// The clip limits drawing to one glyph cell; the whole strip is drawn
							// shifted left by the glyph's offset, so only that glyph shows
							// through.
							g.setClip(x, rowY, boldDigitWidths[i], boldLineHeight);
							if (color == 1) {
								g.drawImage(largeBoldRedDigitFont, x
										- boldDigitOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							} else if (color == 2) {
								g.drawImage(largeBoldGreenDigitFont, x
										- boldDigitOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							} else {
								g.drawImage(largeBoldDigitFont, x
										- boldDigitOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							}
						} else {
							g.setClip(x, rowY, digitWidths[i], lineHeight);
							if (color == 1) {
								g.drawImage(largeRedDigitFont, x
										- digitOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							} else if (color == 2) {
								g.drawImage(largeGreenDigitFont, x
										- digitOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							} else {
								g.drawImage(largeDigitFont, x
										- digitOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							}
						}
					}
				}
				// The advance is applied whether or not the glyph was drawn, which keeps later
				// characters in place.
				x += isBold ? (boldDigitWidths[i] + 1)
						: (digitWidths[i] + 1);

			} else if (i >= 'A' && i <= 'Z') {
				i -= 'A';
				if (x < width) {
					if (x >= 0) {
						if (isBold) {
							g.setClip(x, rowY, boldUpperCaseWidths[i], boldLineHeight);
							if (color == 1) {
								g.drawImage(largeBoldRedUpperFont, x
										- boldUpperCaseOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							} else if (color == 2) {
								g.drawImage(largeBoldGreenUpperFont, x
										- boldUpperCaseOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							} else {
								g.drawImage(largeBoldUpperFont, x
										- boldUpperCaseOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							}
						} else {
							g.setClip(x, rowY, upperCaseWidths[i], lineHeight);
							if (color == 1) {
								g.drawImage(largeRedUpperFont, x
										- upperCaseOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							} else if (color == 2) {
								g.drawImage(largeGreenUpperFont, x
										- upperCaseOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							} else {
								g.drawImage(largeUpperFont, x
										- upperCaseOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							}
						}
					}
				}
				x += isBold ? (boldUpperCaseWidths[i] + 1)
						: (upperCaseWidths[i] + 1);

			} else if (i >= 'a' && i <= 'z') {
				i -= 'a';
				if (x < width) {
					if (x >= 0) {
						if (isBold) {
							g.setClip(x, rowY, boldLowerCaseWidths[i], boldLineHeight);
							if (color == 1) {
								g.drawImage(largeBoldRedLowerFont, x
										- boldLowerCaseOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							} else if (color == 2) {
								g.drawImage(largeBoldGreenLowerFont, x
										- boldLowerCaseOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							} else {
								g.drawImage(largeBoldLowerFont, x
										- boldLowerCaseOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							}
						} else {
							g.setClip(x, rowY, lowerCaseWidths[i], lineHeight);
							if (color == 1) {
								g.drawImage(largeRedLowerFont, x
										- lowerCaseOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							} else if (color == 2) {
								g.drawImage(largeGreenLowerFont, x
										- lowerCaseOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							} else {
								g.drawImage(largeLowerFont, x
										- lowerCaseOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							}
						}
					}
				}
				x += isBold ? (boldLowerCaseWidths[i] + 1)
						: (lowerCaseWidths[i] + 1);

			} else if (i >= '!' && i <= '/') {
				i -= '!';
				if (x < width) {
					if (x >= 0) {
						if (isBold) {
							g.setClip(x, rowY, boldSymbolWidths[i], boldLineHeight);
							if (color == 1) {
								g.drawImage(largeBoldRedSymbolFont, x
										- boldSymbolOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							} else if (color == 2) {
								g.drawImage(largeBoldGreenSymbolFont, x
										- boldSymbolOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							} else {
								g.drawImage(largeBoldSymbolFont, x
										- boldSymbolOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							}
						} else {
							g.setClip(x, rowY, symbolWidths[i], lineHeight);
							if (color == 1) {
								g.drawImage(largeRedSymbolFont, x
										- symbolOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							} else if (color == 2) {
								g.drawImage(largeGreenSymbolFont, x
										- symbolOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							} else {
								g.drawImage(largeSymbolFont, x
										- symbolOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							}
						}
					}
				}
				x += isBold ? (boldSymbolWidths[i] + 1)
						: (symbolWidths[i] + 1);

			} else if (i == ' ') {
				// A space is not drawn and only moves x by 5 pixels, as in measureText.
				x += 5;
			} else if (i == '£') {
				if (x < width) {
					if (x >= 0) {
						if (isBold) {
							// The pound strip holds a single glyph, so it is drawn with no offset,
							// clipped to 5 pixels, and advances by 7.
							g.setClip(x, rowY, 5, boldLineHeight);
							if (color == 1) {
								g.drawImage(largeBoldRedPoundFont, x,
										rowY, Graphics.LEFT | Graphics.TOP);
							} else if (color == 2) {
								g.drawImage(largeBoldGreenPoundFont, x,
										rowY, Graphics.LEFT | Graphics.TOP);
							} else {
								g.drawImage(largeBoldPoundFont, x,
										rowY, Graphics.LEFT | Graphics.TOP);
							}
						} else {
							g.setClip(x, rowY, 5, lineHeight);
							if (color == 1) {
								g.drawImage(largeRedPoundFont, x,
										rowY, Graphics.LEFT | Graphics.TOP);
							} else if (color == 2) {
								g.drawImage(largeGreenPoundFont, x,
										rowY, Graphics.LEFT | Graphics.TOP);
							} else {
								g.drawImage(largePoundFont, x,
										rowY, Graphics.LEFT | Graphics.TOP);
							}
						}
					}
				}
				x += 7;
			} else if (i == 'Ä' || i == 'Ö' || i == 'Ü' || i == 'ß' || i == 'ä'
					|| i == 'ö' || i == 'ü') {
				if (i == 'Ä') {
					i = 0;
				}
				if (i == 'Ö') {
					i = 1;
				}
				if (i == 'Ü') {
					i = 2;
				}
				if (i == 'ß') {
					i = 3;
				}
				if (i == 'ä') {
					i = 4;
				}
				if (i == 'ö') {
					i = 5;
				}
				if (i == 'ü') {
					i = 6;
				}
				if (x < width) {
					if (x >= 0) {
						if (isBold) {
							g.setClip(x, rowY, boldExtraWidths[i], boldLineHeight);
							if (color == 1) {
								g.drawImage(largeBoldRedExtraFont, x
										- boldExtraOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							} else if (color == 2) {
								g.drawImage(largeBoldGreenExtraFont, x
										- boldExtraOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							} else {
								g.drawImage(largeBoldExtraFont, x
										- boldExtraOffsets[i], rowY,
										Graphics.LEFT | Graphics.TOP);
							}
						} else {
							g.setClip(x, rowY, extraWidths[i], lineHeight);
							if (color == 1) {
								g.drawImage(largeRedExtraFont, x
										- extraOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							} else if (color == 2) {
								g.drawImage(largeGreenExtraFont, x
										- extraOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							} else {
								g.drawImage(largeExtraFont, x
										- extraOffsets[i], rowY, Graphics.LEFT | Graphics.TOP);
							}
						}
					}
				}
				x += isBold ? (boldExtraWidths[i] + 1)
						: (extraWidths[i] + 1);

			} else {
				// An unsupported character is logged and leaves x unchanged, so the following text
				// closes up.
				System.out.println("No font for character " + i + "("
						+ chars[cnt] + ")");
			}
		}
	}
}
