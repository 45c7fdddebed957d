/*
 * Shows albums as textured quads in an M3G world where every cover follows one looping keyframe
 * timeline, so scrolling only moves a time value. buildScene creates the camera, the background
 * and one mesh per frame slot. addAnimationTracks offsets each mesh's keys by its index, so a
 * single time puts every cover in a different slot. Keys and drags change targetPosition, and
 * syncSelection turns it into the model's selected index; updateAnimation steps currentPosition
 * toward it by elapsed milliseconds and animates the world. While the view is still, paint
 * overlays the selected cover flat with a fading reflection. buildScene must run before rendering
 * or animating, because world starts null.
 */
import java.lang.ref.WeakReference;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.AnimationTrack;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.KeyframeSequence;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.TriangleStripArray;
import javax.microedition.m3g.VertexArray;
import javax.microedition.m3g.VertexBuffer;
import javax.microedition.m3g.World;

/**
 * A class for animating 3D textured surfaces to represent 
 * the album art.
 */
public class CoverFlowView extends ListView 
implements Scene3D {

	/**
	 * Animation time currently shown, in milliseconds; each slot spans 300 units, so 900 centers
	 * the mesh of frame 3.
	 */
	private long currentPosition = 0;
	/**
	 * Time the animation moves toward; key presses change it by 300 and drags by twice the pointer
	 * movement.
	 */
	private long targetPosition = 0;
	/**
	 * Wall-clock time of the last animation step, used to turn elapsed milliseconds into animation
	 * time.
	 */
	private long lastTimeMillis = 0;
	
	/**
	 * Cleared by updateAnimation once the target is reached.
	 */
	private boolean animating;
	private World world;
	private Background background;

	//WeakReference to a cached reflection image.
	private Hashtable imageCache = new Hashtable();

	/**
	 * Smallest multiple of the model size that is at least keyPositions.length; it is also the
	 * number of meshes.
	 */
	private int frameCount;//number of keyframes per track.

	/**
	 * Translation of the cover in the selected slot; the arrays that follow are the slots stepping
	 * away on each side.
	 */
	private static final float [] centerPosition = 
		new float [] {
			0.f, 
			0.9f, 
			-9.0f
	};

	private static final float [] leftFarPosition = 
		new float [] {
			-4.2f, 
			4.f, 
			-21.0f
	};

	private static final float [] leftMidPosition = 
		new float [] {
			-4.0f, 
			3.f, 
			-20.0f
	};

	private static final float [] leftNearPosition = 
		new float [] {
			-3.8f, 
			2.f, 
			-19.0f
	};

	private static final float [] leftEdgePosition = 
		new float [] {
			-3.6f, 
			1.f, 
			-18.0f
	};

	private static final float [] rightEdgePosition = 
		new float [] {
			2.8f, 
			-1.f, 
			-12.0f
	};

	private static final float [] rightMidPosition = 
		new float [] {
			2.8f, 
			-2.f, 
			-13.0f
	};

	private static final float [] rightNearPosition = 
		new float [] {
			2.8f, 
			-3.f, 
			-14.0f
	};

	private static final float [] rightFarPosition = 
		new float [] {
			2.8f, 
			-4.f, 
			-15.0f
	};

	/**
	 * Parking spot for covers between the visible slots; a depth of -100 lies beyond the far clip
	 * distance of 45 set in buildScene, so covers here are not drawn.
	 */
	private static final float [] hiddenLeftPosition = 
		new float [] {
			leftEdgePosition[0], 
			100.f, 
			-100.0f
	};

	private static final float [] hiddenRightPosition = 
		new float [] {
			rightEdgePosition[0], 
			-100.f, 
			-100.0f
	};

	/**
	 * Eleven slots in timeline order: center, four right, two hidden, four left. buildScene copies
	 * the first five to the start of each cover's keys and the last five to its end.
	 */
	private static final float [][] keyPositions = 
		new float [][] {
			centerPosition, 
			rightEdgePosition, 
			rightMidPosition, 
			rightNearPosition, 
			rightFarPosition, 
			hiddenRightPosition, 
			hiddenLeftPosition, 
			leftFarPosition, 
			leftMidPosition, 
			leftNearPosition, 
			leftEdgePosition
	};

	/**
	 * Quaternion (0, 0, 0, 1), used for the center slot and for the hidden frames between the
	 * visible ones.
	 */
	private static final float [] identityRotation = 
		angleToQuaternion(0.f);

	/**
	 * Orientations matching keyPositions entry by entry: the tilt about the y axis grows by 10 per
	 * slot on one side and shrinks back on the other.
	 */
	private static final float [][] keyRotations = 
		new float [][] {
			identityRotation, 
			angleToQuaternion(-10.f), 
			angleToQuaternion(-20.f), 
			angleToQuaternion(-30.f), 
			angleToQuaternion(-40.f), 
			angleToQuaternion(-50.f), 
			angleToQuaternion(50.f), 
			angleToQuaternion(40.f), 
			angleToQuaternion(30.f), 
			angleToQuaternion(20.f), 
			angleToQuaternion(10.f)
	};

	/**
	 * Per-frame key values built by buildScene; index i is the slot a cover reaches i slots of
	 * time after it is centered.
	 */
	private float [][] rotationKeys;
	private float [][] positionKeys;

	/**
	 * Creates the cover flow view for the given albums.
	 * 
	 * @param model The list model holding the albums.
	 */

	public CoverFlowView(ListModel model) {
		super(model);

		setFocusable(true);
		setScrollVisible(false);

		getStyle().setBgTransparency(255);
		// Keeps arrow keys here until LEFT or RIGHT in keyPressed hands input back.
		setHandlesInput(true);
	}

	/**
	 * The image is scaled to 64 by 64 because M3G textures need power-of-two sizes. Nearest
	 * filtering, clamped edges and replace blending show the image's own colors on the quad.
	 */
	private static Texture2D createTexture(Image image) {
		Image2D image2DAlbum = 
			DeviceInfo.createImage2D(Image2D.RGBA, 
			image.scaled(64, 64));

		Texture2D texture2DAlbum;

		texture2DAlbum = 
			new Texture2D(image2DAlbum);

		texture2DAlbum.setFiltering(
			Texture2D.FILTER_NEAREST, 
			Texture2D.FILTER_NEAREST);

		texture2DAlbum.setWrapping(
			Texture2D.WRAP_CLAMP, 
			Texture2D.WRAP_CLAMP);

		texture2DAlbum.setBlending(
			Texture2D.FUNC_REPLACE);

		return texture2DAlbum;
	}

	public final void onItemSelected(int i) {
	}

	public final void dispose() {
		// Stops animation callbacks and drops the scene graph so it can be collected.
		getParentForm().deregisterAnimated(this);

		//cleanup for garbage collection.

		world = null;
		background = null;

		// Graphics3D is a shared singleton, so the camera and lights set for this scene are
		// cleared from it; any failure is ignored.
		try {
			Graphics3D.getInstance().setCamera(null, null);
			Graphics3D.getInstance().resetLights();
		}
		catch(Throwable t) {
		}

		System.gc();
	}

	/**
	 * Gives a mesh looping translation and orientation tracks driven by the shared controller. Key
	 * i sits at time 300 times (albumIndex + i) wrapped to frameCount. With 12 frames, mesh 3
	 * reaches key 0, the center, at time 900 and key 9 at time 0.
	 */
	private void addAnimationTracks(
			int albumIndex, 
			Mesh mesh, 
			AnimationController controller) {

		// Positions interpolate linearly between 3-component keys; rotations use spherical
		// interpolation on 4-component quaternions.
		KeyframeSequence seqPos =
			new KeyframeSequence(frameCount, 3, KeyframeSequence.LINEAR);

		KeyframeSequence seqRot =
			new KeyframeSequence(frameCount, 4, KeyframeSequence.SLERP);

		// Each frame gets 300 milliseconds, so one loop passes every slot once.
		seqRot.setDuration(300 * frameCount);
		seqPos.setDuration(300 * frameCount);

		int [] timeKeys = new int[frameCount];
		int [] indexKeys = new int[frameCount];

		int x = albumIndex;

		// The keyframe index equals time divided by 300, so keys are stored in increasing time
		// order.
		for (int i = 0; i < timeKeys.length; i++) {
			timeKeys[i] = wrapIndex(frameCount, x) * 300;
			indexKeys[i] = wrapIndex(frameCount, x);
			x ++;
		}

		int earliestKey = timeKeys[0];

		for (int i = 0; i < timeKeys.length; i ++) {
			if (earliestKey <= 0) {
				break;
			}
			earliestKey = Math.min(timeKeys[i], earliestKey);
		}

		//Make the earliest keyframe start at time zero.
		if (earliestKey > 0) {
			for (int i = 0; i < timeKeys.length; i ++) {
				if (earliestKey <= 0) {
					break;
				}
				if (earliestKey == timeKeys[i]) {
					timeKeys[i] = 0;
					break;
				}
			}
		}

		for (int i = 0; i < timeKeys.length; i++) {
			seqPos.setKeyframe(indexKeys[i], timeKeys[i], positionKeys[i]);
			seqRot.setKeyframe(indexKeys[i], timeKeys[i], rotationKeys[i]);
		}

		// Looping wraps animate times that fall outside the duration, so currentPosition may grow
		// or go negative without bound.
		seqPos.setRepeatMode(KeyframeSequence.LOOP);
		seqRot.setRepeatMode(KeyframeSequence.LOOP);

		AnimationTrack at;

		//position track
		at = new AnimationTrack(seqPos, AnimationTrack.TRANSLATION);
		mesh.addAnimationTrack(at);
		at.setController(controller);

		//rotation track
		at = new AnimationTrack(seqRot, AnimationTrack.ORIENTATION);
		mesh.addAnimationTrack(at);
		at.setController(controller);
	}

	/**
	 * Brings index into 0..amount-1 by adding or subtracting amount: wrapIndex(12, 13) is 1 and
	 * wrapIndex(12, -1) is 11. amount must be positive or the loop never ends.
	 */
	private int wrapIndex(int amount, int index) {
		while (true) {
			if (index < 0) {
				index = amount + index;
			}
			else if (index < amount) {
				return index;
			}
			else {
				index = index - amount;
			}
		}
	}

	/**
	 * Converts an angle to Quaternion.
	 * @param angle - angle of tilt for the cover surface.
	 * @return quaternion of [x y z w ] for a rotation about 
	 * the y axis.
	 */

	private static float [] angleToQuaternion(float angle) {

		final float deg = (float)Math.toRadians(angle);

		final float s = (float)Math.sin(deg);
		final float c = (float)Math.cos(deg);

		final float x = 0f;
		final float y = s; //axis
		final float z = 0f;

		// With x and z at 0 the axis is y, and because sine squared plus cosine squared is one,
		// the quaternion has unit length.
		return new float [] {x, y, z, c};
	}

	public final void renderScene(Graphics3D g3D) {
		g3D.clear(background);
		g3D.render(world);
	}

	/**
	 * Moves currentPosition toward targetPosition by the milliseconds since the last call without
	 * passing it. From 0 with a target of 300 and 40 ms elapsed it becomes 40, so one slot takes
	 * 300 ms. Returns true while moving.
	 */
	public final boolean updateAnimation() {
		if (targetPosition != currentPosition) {
			long time = System.currentTimeMillis();
			long lapsedTime = time - lastTimeMillis;
			lastTimeMillis = time;

			if (targetPosition < currentPosition) {//moving back
				currentPosition = 
					Math.max(targetPosition, 
						(currentPosition - lapsedTime));
			}
			else {//moving forward
				currentPosition = 
					Math.min(targetPosition, 
						(currentPosition + lapsedTime));
			}

			//position the planes
			world.animate((int)currentPosition);
			return true;
		}

		animating = false;
		return false;
	}

	/**
	 * Restarts the clock only when idle, so time spent at rest is not counted as movement, while
	 * an animation already running keeps its pace.
	 */
	private void markTimeBase() {
		if (targetPosition == currentPosition) {
			lastTimeMillis = System.currentTimeMillis();
		}
	}

	/**
	 * Maps target time to an album: 1650 gives slot 5, which wraps to 0 with 5 albums; -300 gives
	 * -1, which becomes 4.
	 */
	protected void syncSelection() {
		int animationPos = (int)(targetPosition / 300L);
		animationPos = animationPos % getModel().size();

		if (animationPos < 0) {
			animationPos = Math.abs(animationPos + getModel().size());
		}

		getModel().setSelectedIndex(animationPos);
	}

	public final Size calcPreferredSize() {
		return new Size(
			AppManager.getInstance().getDisplayWidth(), 
			AppManager.getInstance().getDisplayHeight());
	}

	/**
	 * Builds the camera, the background, the key tables and one textured mesh per frame, then
	 * registers for animation and takes focus.
	 */
	public final void buildScene() {
		world = new World();
		Camera activeCamera = new Camera();

		// 30-degree vertical field of view, with the aspect ratio taken from the grandparent
		// container; near plane 1, far plane 45.
		activeCamera.setPerspective(30f, (float)getParent().getParent().getWidth() /
			(float)getParent().getParent().getHeight(), 1.f, 45.f);

		Transform cameraTransform = new Transform();

		Graphics3D g3D = Graphics3D.getInstance();

		g3D.setCamera(activeCamera, cameraTransform);

		Group cameraHolder = new Group();

		world.addChild(cameraHolder);
		world.setActiveCamera(activeCamera);

		cameraHolder.addChild(activeCamera);

		AnimationController animationController = new AnimationController();
		background = new Background();
		background.setColorClearEnable(true);
		background.setDepthClearEnable(true);

		Style theme = getParentForm().getStyle();

		// A theme image is scaled to 128 by 128 and drawn once in BORDER mode when the theme
		// scales backgrounds, or tiled otherwise. Without an image, the component's background
		// color is used.
		if (theme.getBgImage() != null) {
			background.setImage(
				DeviceInfo.createImage2D(
					Image2D.RGB, 
					theme.getBgImage().scaled(128, 128)));

			if (theme.isBackgroundScaled()) {
				background.setImageMode(
					Background.BORDER, 
					Background.BORDER);
			}
			else {
				background.setImageMode(
					Background.REPEAT, 
					Background.REPEAT);
			}
		}
		else {
			background.setColor(getStyle().getBackgroundColor());
		}

		world.setBackground(background);

		Image image = MajiPlayerMidlet.getImage("music-note.png");

		Texture2D texture2DLabel = createTexture(image);

		// frameCount becomes the smallest multiple of the model size that reaches 11 slots: 4
		// albums give 12, and 20 albums give 20.
		frameCount = getModel().size();

		while (frameCount < keyPositions.length) {
			frameCount = frameCount + getModel().size();
		}

		rotationKeys = new float[frameCount][];
		positionKeys = new float[frameCount][];

		//hidden keys between the visible ones:
		for (int i = 4; i < (frameCount - 4); i ++) {
			rotationKeys[i] = identityRotation;
			positionKeys[i] = hiddenRightPosition;
		}

		//forward keys:
		for (int i = 0; i < (keyPositions.length / 2); i ++) {
			rotationKeys[i] = keyRotations[i];
			positionKeys[i] = keyPositions[i];
		}

		//backward keys:
		for (int i = 0; i < (keyPositions.length / 2); i ++) {
			final int inverse = keyPositions.length - i - 1;
			final int inverseFrame = frameCount - i - 1;
			rotationKeys[inverseFrame] = keyRotations[inverse];
			positionKeys[inverseFrame] = keyPositions[inverse];
		}

		// Mesh i uses album i modulo the model size, so with 4 albums and 12 frames each cover
		// appears three times.
		Texture2D [] frameTextures = new Texture2D[getModel().size()];

		for (int i = 0; i < frameCount; i ++) {
			if (i < getModel().size()) {
				Track item = (Track) ((GroupListModel) getModel()).getGroup(i).getItemAt(0);

				// Uncached covers fall back to the music-note texture.
				if (item.isAlbumCached()) {
					frameTextures[i] = 
						createTexture(
							item.getCover());
				}
				else {
					frameTextures[i] = 
						texture2DLabel;
				}
			}

			Texture2D texture = frameTextures[i % getModel().size()];

			// A 2 by 2 square in the xy plane centered on the mesh origin. Texture t runs from 1
			// at the bottom to 0 at the top, so the image stands upright.
			short [] vertexArrayCoords = {
					-1, -1, 0,
					1, -1, 0,
					1, 1, 0,
					-1, 1, 0
			};

			short [] texVertexArrayCoords = {
					0, 1,
					1, 1,
					1, 0,
					0, 0
			};

			VertexArray vertexArray = 
				new VertexArray(
					vertexArrayCoords.length / 3, 
					3, 2);

			vertexArray.set(
				0, vertexArrayCoords.length / 3, 
				vertexArrayCoords);

			VertexArray texCoordVertexArray =
				new VertexArray(
					texVertexArrayCoords.length / 2, 
					2, 2);

			texCoordVertexArray.set(
				0, texVertexArrayCoords.length / 2, 
				texVertexArrayCoords);

			VertexBuffer vertexBuffer = 
				new VertexBuffer();

			float [] bias = 
				null;

			vertexBuffer.setPositions(vertexArray, 1.f, bias);
			vertexBuffer.setTexCoords(0, texCoordVertexArray, 1.f, bias);

			// One strip of four indices, 1 2 0 3, draws the square as two triangles.
			TriangleStripArray triangleStripArray = 
				new TriangleStripArray(new int[] {1, 2, 0, 3}, new int[] {4});

			CompositingMode compositingMode;

			compositingMode = new CompositingMode();
			// Alpha blending with depth testing lets transparent cover pixels show what lies
			// behind them.
			compositingMode.setBlending(CompositingMode.ALPHA);
			compositingMode.setAlphaWriteEnable(true);
			compositingMode.setDepthTestEnable(true);

			Appearance appearance = new Appearance();
			appearance.setCompositingMode(compositingMode);
			appearance.setTexture(0, texture);

			Mesh mesh = new Mesh(vertexBuffer, triangleStripArray, appearance);

			cameraHolder.addChild(mesh);

			// The mesh index fixes where on the shared timeline this cover is centered.
			addAnimationTracks(i, mesh, animationController);
		}

		// Time 0 puts frame 0 in the center slot before the first frame is drawn.
		world.animate(0);

		getParentForm().registerAnimated(this);

		repaint();

		requestFocus();
	}

	/**
	 * True from a drag event until release; paint skips the flat overlay while it is set.
	 */
	private boolean dragging = false;
	/**
	 * Pointer state: the press point, the previous drag point and the signed drag distance along
	 * the dominant axis.
	 */
	private int startX;
	private int startY;
	private int lastX;
	private int lastY;
	private int dragDelta;

	/**
	 * The axis with the larger total movement since the press wins. Once that total passes 5
	 * pixels, the target moves by twice the movement since the previous event: pressing at x 100
	 * and dragging to 110 adds 20.
	 */
	public final void pointerDragged(final int x, final int y) {
		dragging = true;
		int dragAmount = x - startX;
		int dragDelta2 = y - startY;
		int mouseDrag;
		if (Math.abs(dragAmount) > Math.abs(dragDelta2)) {
			dragDelta = dragAmount;
			mouseDrag = x - lastX;
		}
		else {
			dragDelta = dragDelta2;
			mouseDrag = y - lastY;
		}

		if (Math.abs(dragDelta) > 5) {
			targetPosition = targetPosition + (mouseDrag << 1);
		}

		lastX = x;
		lastY = y;

		syncSelection();

		repaint();
	}

	public final void pointerPressed(final int x, final int y) {
		// Resets the drag reference so a release with no movement counts as a tap.
		startX = x;
		startY = y;
		lastX = x;
		lastY = y;
		dragDelta = 0;
	}

	public final void pointerReleased(final int x, final int y) {
		dragging = false;
		// A move under 5 pixels is a tap, which fires the action only when the view is at rest.
		if (Math.abs(dragDelta) < 5) {
			if (currentPosition == targetPosition) {
				fireAction();
				return;
			}
		}
		else if (currentPosition == targetPosition
				&& currentPosition % 300 != 0) {
			// Snaps in the drag's direction to the next multiple of 300, on either side of zero.
			if (dragDelta > 0) {
				// Runs only once the animation has caught up. From 650 the remainder 50 gives a
				// target of 900; moving back from -650, the normalized remainder 250 gives -900.
				targetPosition =
					targetPosition + (300 - (currentPosition % 300 + 300) % 300);
			}
			else {
				targetPosition =
					targetPosition - (currentPosition % 300 + 300) % 300;
			}
			syncSelection();
			return;
		}
	}

	public final String getTypeName() {
		return "CoverFlow";
	}

	public final void paintBackground(Painter g) {

	}

	public final void showOverlay(Painter g) {

	}

	public final void paint(Painter g) {
		// Draws the 3D scene. When at rest and not dragging, it then draws the selected album's
		// cover flat over the scene with a reflection below.
		int x;
		int y;
		if (world != null) {
			DeviceInfo.render3D(
				g, 
				true, 
				14, 
				this);
		}

		if (targetPosition == currentPosition && !dragging) {
			int animationPos = getModel().getSelectedIndex();

			Track track = (Track) ((GroupListModel) getModel())
				.getGroup(animationPos % getModel().size()).getItemAt(0);

			Image bi = null;

			// Reflections are cached per album name through weak references, so the collector may
			// drop them and the next paint rebuilds them.
			final WeakReference cached = 
				(WeakReference) imageCache.get(track.getAlbum());

			if (cached != null) {
				bi = (Image) cached.get();
			}
			if (bi == null) {
				final Image image = track.getCover();

				// The reflection is half the image height and starts at alpha 120.
				final int maxAlpha = 120;
				final float triggerFactor = 0.5f;

				final int width = image.getWidth();
				final int imageHeight = image.getHeight();

				//number of pixels in the mirrored part below the image
				final int reflectionSize =
					(int) (imageHeight * triggerFactor) * width;

				// A 100 by 80 cover gives 4000 reflection pixels in a 100 by 120 buffer, with the
				// cover filling the top 80 rows.
				final int[] pixels = 
					new int[width * imageHeight + reflectionSize];

				RgbImage frame = 
					new RgbImage(
						pixels, 
						width, 
						imageHeight + (int) (imageHeight * triggerFactor));

				image.copyInto(
					frame, 
					0, 0, 
					0, 0, 
					width, imageHeight);

				final int[] data = frame.getRgbData();

				// The source walks backward from the cover's last pixel, so deeper reflection rows
				// come from rows further up the cover. Source pixels with zero alpha are skipped,
				// and writes stay inside the buffer.
				for (int i = 0; i < reflectionSize; i++) {
					final int sourceIndex =
						width * imageHeight - i - 1;
					final int column =
						i % width;
					final int destIndex =
						data.length - (reflectionSize - (width - column + i - column));

					// Alpha falls linearly from 120 at i 0 toward 0 at the last pixel; at i 2000
					// of 4000 it is 60.
					int oldColor = data[sourceIndex];
					if ((oldColor & 0xff000000) != 0
							&& destIndex < data.length) {
						//fade the mirrored pixel out with the distance
						data[destIndex] = data[sourceIndex] & 0xffffff
							| (int) (maxAlpha * ((float) reflectionSize - i) / reflectionSize) << 24 & 0xff000000;
					}
				}

				// Scaled to the view's height, then centered.
				bi = frame.scaledToHeight(getHeight());

				final WeakReference reference = 
					new WeakReference(bi);

				imageCache.put(track.getAlbum(), reference);
			}

			x = (getWidth() / 2) - (bi.getWidth() / 2);
			y = (getHeight() / 2) - (bi.getHeight() / 2);

			g.drawWith(bi, x, y);
		}
	}

	/**
	 * DOWN and UP move the target one slot back or forward; LEFT and RIGHT give up key handling
	 * and return without repainting.
	 */
	public final void keyPressed(int keyCode) {
		int gameAction = AppManager.getInstance().getGameAction(keyCode);

		switch (gameAction) {
		case Canvas.DOWN:
			markTimeBase();
			targetPosition -= 300;
			syncSelection();
			break;
		case Canvas.UP:
			markTimeBase();
			targetPosition += 300;
			syncSelection();
			break;
		case Canvas.LEFT:
		case Canvas.RIGHT:
			setHandlesInput(false);
			return;
		default:
			break;
		}

		repaint();
	}

	public final void keyReleased(int keyCode) {
		int gameAction = AppManager.getInstance().getGameAction(keyCode);
		switch (gameAction) {
		// FIRE triggers the action on release.
		case Canvas.FIRE:
			fireAction();
		default:
			break;
		}
	}

	public final boolean isFocusTraversable() {
		return false;
	}

	public final boolean isOpaque() {
		return false;
	}
}
