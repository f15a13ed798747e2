/*
 * Lays out text as word-wrapped, styled lines for a form. The text is split at newlines; the first
 * line and lines starting with "* " become bold underlined headings at the left edge, "= " and "+
 * " lines are italic, and other lines are plain and indented. paint draws with one colour set on
 * the given graphics and records the total height in DictionaryCanvas.contentHeight; render
 * repeats the layout with other colours on a white image of that height. Each line goes through
 * wrapLine, which breaks it at spaces and hands the pieces to drawLines.
 */
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class WrappedTextItem extends CustomItem {
	/**
	 * One entry per newline-separated line of the text, before wrapping.
	 */
	private String[] lines;
	private Font font;
	/**
	 * LEFT draws each line at its indent; HCENTER centres it on the screen width and ignores the
	 * indent.
	 */
	private int alignMode;

	public WrappedTextItem(String text) {
		super("");
		this.alignMode = Graphics.LEFT;
		this.lines = ResourceLoader.split(text, "\n");
	}

	public WrappedTextItem(String text, int mode) {
		super("");
		this.alignMode = Graphics.LEFT;
		this.lines = ResourceLoader.split(text, "\n");
		// Overrides the default of LEFT, so every wrapped line is centered whatever mode holds.
		this.alignMode = Graphics.HCENTER;
	}

	public final int getMinContentWidth() {
		return DictionaryCanvas.screenWidth;
	}

	/**
	 * The height is whatever the last paint recorded, so it follows the most recent text laid out.
	 */
	public final int getMinContentHeight() {
		return DictionaryCanvas.contentHeight;
	}

	public final int getPrefContentWidth(int prefWidth) {
		return this.getMinContentWidth();
	}

	public final int getPrefContentHeight(int prefHeight) {
		return this.getMinContentHeight();
	}

	/**
	 * Uses the same layout as paint() but draws on a white image. contentHeight must already be
	 * positive, because createImage rejects a zero height.
	 */
	public final Image render() {
		Image out = Image.createImage(DictionaryCanvas.screenWidth, DictionaryCanvas.contentHeight);
		Graphics g = out.getGraphics();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, out.getWidth(), out.getHeight());
		int yPos = 0;

		for (int i = 0; i < this.lines.length; ++i) {
			String line = this.lines[i].trim();
			int indentWidth = 10;
			// The first line is always styled as a heading, whatever its prefix.
			if (i != 0 && !line.startsWith("* ")) {
				if (line.startsWith("= ")) {
					g.setColor(0x0032C3);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
					line = ResourceLoader.replaceAll(line, "= ", "");
				} else if (line.startsWith("+ ")) {
					g.setColor(0x808080);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
					line = ResourceLoader.replaceAll(line, "+ ", "");
				} else {
					g.setColor(0);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					if (line.startsWith("- ")) {
						line = ResourceLoader.replaceAll(line, "- ", "");
						// The dash goes at x 0 in the margin while the text starts at the indent
						// of 10.
						g.drawString("-", 0, yPos, 0);
					}
				}
			} else {
				g.setColor(0xFF0000);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
				indentWidth = 0;
				line = ResourceLoader.replaceAll(line, "* ", "");
			}

			// The wrap width leaves 33 pixels free; on a 240-pixel screen it is 207.
			yPos = this.wrapLine(g, line, indentWidth, yPos, DictionaryCanvas.screenWidth - 33);
		}

		return out;
	}

	public final void paint(Graphics g, int w, int h) {
		int yPos = 0;

		for (int i = 0; i < this.lines.length; ++i) {
			String line = this.lines[i].trim();
			int indentWidth = 10;
			if (i != 0 && !line.startsWith("* ")) {
				if (line.startsWith("= ")) {
					g.setColor(0xFFD6B5);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
					line = ResourceLoader.replaceAll(line, "= ", "");
				} else if (line.startsWith("+ ")) {
					g.setColor(0xBDBDBD);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_ITALIC, Font.SIZE_SMALL));
					line = ResourceLoader.replaceAll(line, "+ ", "");
				} else {
					g.setColor(0xBDBDBD);
					g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					if (line.startsWith("- ")) {
						line = ResourceLoader.replaceAll(line, "- ", "");
						g.drawString("-", 0, yPos, 0);
					}
				}
			} else {
				g.setColor(0x57CE00);
				g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL));
				indentWidth = 0;
				line = ResourceLoader.replaceAll(line, "* ", "");
			}

			yPos = this.wrapLine(g, line, indentWidth, yPos, DictionaryCanvas.screenWidth - 33);
		}
		// The bottom of the last line becomes the height that render and getMinContentHeight use.
		DictionaryCanvas.contentHeight = yPos;
	}

	/**
	 * Returns the y just below the text drawn. Widths are summed per character; when one would
	 * pass maxWidth the line breaks at the last space and the rest is measured again.
	 */
	private int wrapLine(Graphics g, String text, int indent, int startY, int maxWidth) {
		this.font = g.getFont();
		StringBuffer wrapped = new StringBuffer();
		int lineWidth = 0;
		int lineStart = 0;
		int lastSpace = 0;

		int charIndex;
		for (charIndex = 0; charIndex < text.length(); ++charIndex) {
			if (text.charAt(charIndex) == '\n') {
				wrapped.append(text.substring(lineStart, charIndex));
				wrapped.append('\n');
				lineWidth = 0;
				lineStart = charIndex + 1;
				lastSpace = 0;
			} else {
				int charWidth = this.font.stringWidth(new StringBuffer().append("").append(text.charAt(charIndex)).toString());
				// A space never forces a break, and with no space since the line start a long word
				// overflows instead of being split. Example: maxWidth 100 and 20-pixel letters on
				// "aaa bbb": the second b would reach 120, so "aaa" is emitted and the width
				// restarts at 40 for "bb".
				if (lineWidth + charWidth <= maxWidth || text.charAt(charIndex) == ' ' || lastSpace <= lineStart) {
					lineWidth += charWidth;
				} else {
					wrapped.append(text.substring(lineStart, lastSpace));
					wrapped.append('\n');
					lineStart = lastSpace + 1;
					lineWidth = this.font.stringWidth(text.substring(lineStart, charIndex + 1));
				}

				if (text.charAt(charIndex) == ' ') {
					lastSpace = charIndex;
				}
			}
		}

		wrapped.append(text.substring(lineStart, charIndex));
		return this.drawLines(g, wrapped.toString(), indent, startY);
	}

	/**
	 * Empty pieces are not drawn but still advance y by one font height, so blank lines keep their
	 * space.
	 */
	private int drawLines(Graphics g, String text, int indent, int startY) {
		int search = 0;

		while (true) {
			String line;
			int newline = text.indexOf('\n', search);
			if (newline != -1) {
				line = text.substring(search, newline);
			} else {
				line = text.substring(search);
			}

			if (line.length() > 0) {
				if (this.alignMode == Graphics.HCENTER) {
					// Shift binds looser than minus, so this is (screenWidth - width) / 2; for
					// example 240 - 100 gives x 70.
					g.drawString(line, DictionaryCanvas.screenWidth - this.font.stringWidth(line) >> 1, startY, 0);
				} else {
					g.drawString(line, indent, startY, 0);
				}
			}

			search = newline + 1;
			startY += this.font.getHeight();
			if (newline == -1) {
				return startY;
			}
		}
	}

	protected final void pointerPressed(int x, int y) {
	}

	protected final void pointerDragged(int x, int y) {
	}

	protected final void pointerReleased(int x, int y) {
	}
}
