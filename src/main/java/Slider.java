/*
 * Draws a bar whose filled share is value percent of its bounds, filling from the left when
 * horizontal or from the bottom when vertical. It uses the track, fill and focus images when they
 * are given, and rounded rectangles in the style's colors otherwise. paint clips to the filled
 * share and restores the caller's clip at the end. When interactive, arrow keys along the axis
 * change the value by step and claim input, while the other arrows release it; pointer drags set
 * the value from the pointer's offset. Each change goes to every listener, with 1 for an increase
 * and 0 for a decrease.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 *  A slider component showing a value from 0 to 100.
 *  
 */
public final class Slider extends Component {
	/**
	 * The amount of fill that make up the Slider.
	 */
	private byte value;

	private Image trackImage, fillImage, focusImage;
	private boolean vertical;
	private boolean interactive;

	/**
	 * InputListener instances, notified in the order they were added.
	 */
	private Vector listeners = new Vector();

	/**
	 * Change per arrow key press, in percent.
	 */
	private byte step = 4;

	/**
	 * -1 means no drag is in progress; the first drag event only records a start and changes
	 * nothing.
	 */
	private int dragStartX = -1, dragStartY = -1;

	public Slider() {
		// Not focusable until setInteractive(true).
		setFocusable(false);
	}

	/**
	 * Constructor for optional slider image.
	 * 
	 * @param trackImage the background image for the slider.
	 * @param fillImage the image drawn over the filled part of 
	 * the slider.
	 * @param focusImage the background image used while the 
	 * slider has focus.  
	 */

	public Slider(Image trackImage, Image fillImage, Image focusImage) {
		this();

		this.trackImage = trackImage;
		this.fillImage = fillImage;
		this.focusImage = focusImage;
	}

	public final void setImages(Image trackImage, Image fillImage, Image focusImage) {
		this.trackImage = trackImage;
		this.fillImage = fillImage;
		this.focusImage = focusImage;
	}

	public final String getTypeName() {
		return "Slider";
	}

	public final void setValue(byte value) {
		this.value = value;
		repaint();
	}

	protected final Size calcPreferredSize() {
		if (fillImage != null) {
			return new Size(fillImage.getWidth(), fillImage.getHeight());
		}
		else if (vertical) {
			return new Size(Font.getDefaultFont().charWidth('X'),
				AppManager.getInstance().getDisplayHeight() / 2);
		}
		else {
			return new Size(AppManager.getInstance().getDisplayWidth(),
				Font.getDefaultFont().getHeight());
		}
	}

	public final void paintBackground(Painter g) {
	}

	public final void paint(Painter g) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();

		int w = getWidth();
		int h = getHeight();

		int fillY = getY();

		// Vertical: with height 100 and value 30, fillY moves down 70 so the bottom 30 rows fill.
		// Horizontal: width 200 at value 30 gives a fill width of 60.
		if (vertical) {
			fillY += h - ((int) ((value / 100f) * getHeight()));
		}
		else {
			w = (int) ((value / 100f) * getWidth());
		}

		if (fillImage != null) {
			// When the fill image's size differs from the component's, all images are rescaled to
			// the component size and kept, so scaling happens again only after a resize.
			// trackImage must be non-null here.
			if ((fillImage.getWidth() != getWidth())
					|| (fillImage.getHeight() != getHeight())) {
				fillImage = fillImage.scaled(getWidth(), getHeight());
				trackImage = trackImage.scaled(getWidth(), getHeight());
				if (focusImage != null) {
					focusImage = focusImage.scaled(getWidth(), getHeight());
				}
			}

			if (hasFocus() && focusImage != null) {
				g.drawWith(focusImage, getX(), getY());
			}
			else {
				g.drawWith(trackImage, getX(), getY());
			}

			// The clip limits the full-size fill image to the filled part.
			g.clipRect(getX(), fillY, w, h);
			g.drawWith(fillImage, getX(), getY());
		}
		else {
			Style skin = getStyle();

			g.setColor(skin.getBackgroundColor());
			// A radius of half the height minus one gives rounded ends.
			int radius = (getHeight() / 2) - 1;
			g.fillRoundRect(getX(), getY(), getWidth() - 1, getHeight() - 1,
				radius, radius);

			g.setColor(skin.getForegroundColor());
			g.drawRoundRect(getX(), getY(), getWidth() - 1, getHeight() - 1,
				radius, radius);

			// The highlight fill is clipped to the filled part, and the outline is redrawn over
			// it.
			g.clipRect(getX(), fillY, w - 1, h - 1);
			g.setColor(skin.getHighlightColor());
			g.fillRoundRect(getX(), getY(), getWidth() - 1, getHeight() - 1,
				radius, radius);
			g.setColor(skin.getForegroundColor());
			g.drawRoundRect(getX(), getY(), getWidth() - 1, getHeight() - 1,
				radius, radius);

		}
		// Restores the clip read at the start so later painting is not cut.
		g.setClip(clipX, clipY, clipW, clipH);
	}

	public final void setVertical(boolean value) {
		vertical = value;
	}

	public final void setInteractive(boolean value) {
		interactive = value;
		// An interactive slider can take focus.
		setFocusable(value);
	}

	public final void pointerDragged(int x, int y) {
		int value;
		// Vertical offsets are measured up from the bottom edge: with height 200, a pointer 50
		// pixels below the top gives 150 and value 75. Horizontally, 50 pixels from the left of a
		// 200-wide slider gives 25.
		if (vertical && dragStartY == -1) {
			dragStartY = Math.abs(getHeight() - (y - getAbsoluteY()));
			return;
		}
		else if (!vertical && dragStartX == -1) {
			dragStartX = Math.abs(x - getAbsoluteX());
			return;
		}
		else if (vertical) {
			y = Math.abs(getHeight() - (y - getAbsoluteY()));
			// Capped at 100 before the byte cast, which keeps it in byte range.
			value = (byte) Math.min(100, (y / (float)getHeight()) * 100f);
		}
		else {
			x = Math.abs(x - getAbsoluteX());
			value = (byte) Math.min(100, (x / (float)getWidth()) * 100f);
		}

		setValue((byte)value);

		if (vertical) {
			// The direction compares with the previous event's position, which then becomes the
			// new reference.
			if (dragStartY < y) {
				notifyListeners(1, this.value);
			}
			else {
				notifyListeners(0, this.value);
			}
			dragStartY = y;
		}
		else {
			if (dragStartX < x) {
				notifyListeners(1, this.value);
			}
			else {
				notifyListeners(0, this.value);
			}
			dragStartX = x;
		}
	}

	public final void pointerReleased(int x, int y) {
		// The next drag starts over with a fresh reference.
		dragStartX = -1;
		dragStartY = -1;
	}

	public final void keyPressed(int keyCode) {
		if (interactive) {
			int gameAction = AppManager.getInstance().getGameAction(keyCode);
			// Arrows along the slider's axis claim input; arrows across it set handlesInput false
			// and hand input back.
			switch (gameAction) {
			case Canvas.UP:
				if (vertical) {
					// Clamped to 0..100 so the byte cast does not wrap.
					setValue((byte) Math.min(100, value + step));
					setHandlesInput(true);
					notifyListeners(
						1, this.value);
				}
				else {
					setHandlesInput(false);
				}
				break;
			case Canvas.LEFT:
				if (!vertical) {
					setValue((byte) Math.max(0, value - step));
					setHandlesInput(true);
					notifyListeners(
						0, this.value);
				}
				else {
					setHandlesInput(false);
				}
				break;
			case Canvas.RIGHT:
				if (!vertical) {
					setValue((byte) Math.min(100, value + step));
					setHandlesInput(true);
					notifyListeners(
						1, this.value);
				}
				else {
					setHandlesInput(false);
				}
				break;
			case Canvas.DOWN:
				if (vertical) {
					setValue((byte) Math.max(0, value - step));
					setHandlesInput(true);
					notifyListeners(
						0, this.value);
				}
				else {
					setHandlesInput(false);
				}
				break;
			default:
				break;
			}
		}
		// The parent handler runs for every key, whether handled here or not.
		super.keyPressed(keyCode);
	}

	/**
	 * type 1 reports an increase and type 0 a decrease.
	 */
	private void notifyListeners(int type, byte value) {
		final Enumeration list = 
			listeners.elements();

		while (list.hasMoreElements()) {
			final InputListener l = 
				(InputListener) list.nextElement();

			l.onInput(type, value);
		}
	}

	public final void addListener(InputListener l) {
		listeners.addElement(l);
	}
}
