/*
 * Runs one MIDlet headless in MicroEmulator and steps it through its screens, with tests run in
 * name order so each starts where the previous one left off. The MIDlet is launched once and
 * shared by every job test. Keys are posted to the emulator's display access. Checks paint the
 * current displayable into a 128 by 128 image on the event thread and read its pixels, or read the
 * canvas's private fields by reflection. The rule tests call FontRenderer directly on generated
 * font sheets whose pixel colours name the cell they come from.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;

// The jobs of ../shared/JOBS.md in their order, on one MIDlet running headless in MicroEmulator, then FontRenderer's rules.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class Illusions40Test {
	/**
	 * Key codes given to keyPressed: the arrows, select and soft keys use negative codes, and
	 * KEY_0 is the character code of '0'.
	 */
	static final int UP = -1, DOWN = -2, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, KEY_0 = 48;
	/**
	 * Plain 24-bit RGB values, because at() masks the alpha byte off before any comparison.
	 */
	static final int WHITE = 0xFFFFFF, BLACK = 0, RED = 0xFF0000, PINK = 0xFF00FF, GREEN = 0x00FF00;
	// the colours of the placeholder images
	static final int INTRO = 0x0000A0, MENU_BG = 0xFFFFA0, LOGO = 0xFFA000, PANEL_BUTTON = 0x0000FF, ARROW = 0xFF0000,
		BACK_BUTTON = 0x008000, NEXT_BUTTON = 0x800000;

	/**
	 * Runs once for the whole class, then polls until the MIDlet has made a displayable current,
	 * since that is null until then.
	 */
	@BeforeClass public static void start() throws Exception {
		Headless.main(new String[] { "illusions40" });
		waitFor(() -> canvas() != null);
	}

	static Object canvas() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
	}

	/**
	 * Only finds fields declared on the current displayable's own class; an inherited or missing
	 * name throws NoSuchFieldException.
	 */
	static Object field(String name) throws Exception {
		Field f = canvas().getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(canvas());
	}

	static void onEventThread(final Runnable r) throws Exception {
		final CountDownLatch done = new CountDownLatch(1);
		// callSerially queues the runnable behind any pending events, and the latch is counted
		// down only after r has run.
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() { public void run() { r.run(); done.countDown(); } });
		// Fails after 20 seconds if r never finished, including when r threw before counting down.
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	// keys go through the emulator's event queue: each is handled when press returns
	static void press(int... keys) throws Exception {
		for (int key : keys) {
			MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
			// The empty runnable is queued behind the key event, so waiting for it means the key
			// has been handled.
			onEventThread(new Runnable() { public void run() { } });
		}
	}

	// one paint of the canvas, on the event thread as the phone paints it
	static int[] shot() throws Exception {
		final Image img = Image.createImage(128, 128);
		onEventThread(new Runnable() { public void run() { MIDletBridge.getMIDletAccess().getDisplayAccess().paint(img.getGraphics()); } });
		return pixels(img);
	}

	static int[] pixels(Image img) {
		// Rows are always read 128 pixels wide, so this holds only for images 128 pixels wide; the
		// height comes from the image, so the 20-high font targets work too.
		int[] px = new int[128 * img.getHeight()];
		img.getRGB(px, 0, 128, 0, 0, 128, img.getHeight());
		return px;
	}

	static int at(int[] px, int x, int y) {
		return px[y * 128 + x] & 0xFFFFFF;
	}

	static boolean rowHas(int[] px, int y, int colour) {
		// Scans x from 3 to 124, leaving out the three outermost columns on each side.
		for (int x = 3; x < 125; x++) if (at(px, x, y) == colour) return true;
		return false;
	}

	static void waitFor(Callable<Boolean> state) throws Exception {
		// Polls every 10 ms; once 30 seconds pass the assertion fails the test, and an exception
		// from state propagates at once.
		long end = System.currentTimeMillis() + 30000;
		while (!state.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
	}

	static int slideColour(int slide) {
		// Red rises and blue falls by 10 per slide, with green fixed at 120: slide 0 gives
		// 0x3C78C8 and slide 18 gives 0xF07814.
		return (60 + 10 * slide) << 16 | 120 << 8 | (200 - 10 * slide);
	}

	// the menu item drawn in pink while the others are green, or -1
	static int chosenItem() throws Exception {
		// Rows 44, 66, 88 and 110 are checked in turn. The first row with pink and no green is the
		// choice. A later pink row, or a row with no green, gives -1. For item 1: row 44 has green
		// only and passes, and row 66 has pink only, so chosen becomes 1.
		int[] px = shot();
		int chosen = -1;
		for (int i = 0; i < 4; i++) {
			boolean pink = rowHas(px, 44 + i * 22, PINK), green = rowHas(px, 44 + i * 22, GREEN);
			if (pink && !green && chosen == -1) chosen = i;
			else if (pink || !green) return -1;
		}
		return chosen;
	}

	static boolean panel(int[] px) {
		// The panel counts as shown when the corners (2,5) and (126,114) are black, (4,7) is
		// white, and the first text row, y 12, has black in it.
		return at(px, 2, 5) == BLACK && at(px, 126, 114) == BLACK && at(px, 4, 7) == WHITE && rowHas(px, 12, BLACK);
	}

	// long descriptions: the number of 8 px lines drawn
	static int lines(int[] px) {
		// Counts runs of text starting at y 12, one row every 8 px, stopping at the first row with
		// no black or at 12. For example, 11 lines fill rows 12 to 92, and row 100 has none.
		int n = 0;
		while (n < 12 && rowHas(px, 12 + n * 8, BLACK)) n++;
		return n;
	}

	// paints the slide-in to its end; in its first frame the next slide comes in from the right, the previous from the left
	static void slideIn(int key, int from, int to) throws Exception {
		// The slide field must already hold the target once the key has been handled, before any
		// animation frame is painted.
		press(key);
		assertEquals(to, field("slide"));
		int[] px = shot();
		// For RIGHT_SOFT the old slide is still at the left edge and the new one at the right.
		// LEFT_SOFT is the other way round: going from 0 to 18, x 0 shows 0xF07814 and x 127 shows
		// 0x3C78C8.
		assertEquals(slideColour(key == RIGHT_SOFT ? from : to), at(px, 0, 50));
		assertEquals(slideColour(key == RIGHT_SOFT ? to : from), at(px, 127, 50));
		waitFor(() -> {
			int[] frame = shot();
			return at(frame, 0, 50) == slideColour(to) && at(frame, 127, 50) == slideColour(to);
		});
		// Once both edges show the target, the slide-in must have reset direction to 0.
		assertEquals(0, field("direction"));
	}

	@Test public void job01StartFillsTheBarThenShowsTheLoadingScreen() throws Exception {
		final boolean[] filling = { false };
		waitFor(() -> {
			int[] px = shot();
			// A frame with the logo, black at x 28 and red at x 97 on row 112 is a bar caught
			// part-filled; it must be seen before the loading screen appears.
			filling[0] |= at(px, 64, 64) == LOGO && at(px, 28, 112) == BLACK && at(px, 97, 112) == RED;
			return at(px, 5, 5) == INTRO;
		});
		assertTrue(filling[0]);
		assertEquals(1, field("screen"));
	}

	@Test public void job02SelectOpensTheMenu() throws Exception {
		press(SELECT);
		assertEquals(0, chosenItem());
		assertEquals(MENU_BG, at(shot(), 2, 2));
	}

	@Test public void job03MenuMovesWrapAtBothEnds() throws Exception {
		press(DOWN);
		assertEquals(1, chosenItem());
		// Two ups from item 1 pass through 0 and wrap to 3, and the next down wraps from 3 to 0.
		press(UP, UP);
		assertEquals(3, chosenItem());
		press(DOWN);
		assertEquals(0, chosenItem());
	}

	@Test public void job04SlidesShowThePanelAfterTheTicks() throws Exception {
		press(SELECT);
		long start = System.currentTimeMillis();
		MIDletBridge.getMIDletAccess().pauseApp();
		MIDletBridge.getMIDletAccess().startApp(); // resumed: the ticks keep their 60 ms
		int[] px = shot();
		assertEquals(slideColour(0), at(px, 64, 50));
		assertEquals(BACK_BUTTON, at(px, 5, 122));
		assertEquals(NEXT_BUTTON, at(px, 100, 122));
		assertFalse(panel(px));
		waitFor(() -> panel(shot()));
		// The panel must not appear earlier than 2000 ms after the press, even with the pause and
		// resume in between.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(PANEL_BUTTON, at(shot(), 64, 108));
	}

	@Test public void job05SoftKeysBrowseAndWrap() throws Exception {
		press(RIGHT_SOFT);
		// With the panel shown, RIGHT_SOFT leaves the slide at 0 and starts no movement.
		assertEquals(0, field("slide"));
		assertEquals(0, field("direction"));
		press(LEFT_SOFT);
		assertFalse(panel(shot()));
		// The slides wrap: left from 0 reaches 18, and right from 18 returns to 0.
		slideIn(LEFT_SOFT, 0, 18);
		slideIn(LEFT_SOFT, 18, 17);
		slideIn(RIGHT_SOFT, 17, 18);
		slideIn(RIGHT_SOFT, 18, 0);
		waitFor(() -> panel(shot()));
	}

	@Test public void job06LongDescriptionsPageThroughAllTheirLines() throws Exception {
		press(SELECT);
		for (int slide = 0; slide < 8; slide++) slideIn(RIGHT_SOFT, slide, slide + 1);
		waitFor(() -> panel(shot()));
		int[] px = shot();
		// Slide 8 fills 11 lines, and the arrow at (64,105) marks that more follow.
		assertEquals(11, lines(px));
		assertEquals(ARROW, at(px, 64, 105));
		press(DOWN);
		px = shot();
		assertEquals(11, lines(px));
		assertEquals(PANEL_BUTTON, at(px, 64, 105));
		press(UP);
		assertEquals(ARROW, at(shot(), 64, 105));
		press(SELECT);
		assertEquals(PANEL_BUTTON, at(shot(), 64, 105));
		press(SELECT);
		assertFalse(panel(shot()));
		// STRIPES has 25 lines: a third page
		slideIn(RIGHT_SOFT, 8, 9);
		waitFor(() -> panel(shot()));
		press(DOWN);
		assertEquals(ARROW, at(shot(), 64, 105));
		press(SELECT);
		px = shot();
		assertEquals(3, lines(px));
		assertEquals(PANEL_BUTTON, at(px, 64, 105));
		press(UP);
		assertEquals(11, lines(shot()));
		press(DOWN, SELECT);
		assertFalse(panel(shot()));
	}

	@Test public void job07Key0GoesBackToTheMenu() throws Exception {
		slideIn(LEFT_SOFT, 9, 8);
		waitFor(() -> panel(shot()));
		press(DOWN, KEY_0);
		assertEquals(0, chosenItem());
		assertEquals(0, field("slide"));
		assertEquals(0, field("page"));
		// Key 0 resets slide, page and ready, so the next visit starts again from slide 0.
		assertEquals(false, field("ready"));
	}

	@Test public void job08SoundFlipsTheLabel() throws Exception {
		press(DOWN, SELECT);
		// Waits for a repaint with item 1 still chosen before reading the label, which alternates
		// on each select.
		waitFor(() -> chosenItem() == 1);
		assertEquals("sound off", ((String[]) field("menuItems"))[1]);
		press(SELECT);
		waitFor(() -> chosenItem() == 1);
		assertEquals("sound on", ((String[]) field("menuItems"))[1]);
	}

	@Test public void job09AboutAndBack() throws Exception {
		press(DOWN, SELECT);
		int[] px = shot();
		assertEquals(MENU_BG, at(px, 2, 2));
		assertTrue(rowHas(px, 32, BLACK));
		press(SELECT);
		assertEquals(2, chosenItem());
		press(SELECT, LEFT_SOFT);
		assertEquals(2, chosenItem());
	}

	@Test public void job10ExitEndsTheMIDlet() throws Exception {
		press(DOWN, SELECT);
		// Leaving the MIDlet hands the emulator back to its launcher.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}

	// FontRenderer on font sheets made here, where each pixel's colour tells the cell it comes from

	static Image sheet(int w, int h, int cellW, int cellH) {
		int[] rgb = new int[w * h];
		// Red is the cell row plus one, green the cell column, blue 1, fully opaque. No pixel is
		// white like a fresh mutable image's background, so drawn pixels stand out. For
		// sheet(157,15,6,5), pixel (13,7) lies in row 1, column 2 and gives 0x020201.
		for (int i = 0; i < rgb.length; i++) rgb[i] = 0xFF000000 | (i / w / cellH + 1) << 16 | (i % w / cellW) << 8 | 1;
		return Image.createRGBImage(rgb, w, h, false);
	}

	@Test public void ruleDrawSmallTextPutsLetterDigitAndPunctuationOnTheirRowsCentred() {
		FontRenderer.loadImages();
		FontRenderer.gameTextImage = sheet(157, 15, 6, 5);
		Image target = Image.createImage(128, 20);
		FontRenderer.drawSmallText(target.getGraphics(), "b3!", 64, 2, 20);
		int[] px = pixels(target);
		// Three 6-pixel glyphs make 18 px, drawn from 55 to 72 around 64. 'b' comes from row 0
		// column 1, '3' from row 1 column 3, and '!' from row 2 column 3.
		assertEquals(WHITE, at(px, 54, 2));
		assertEquals(0x010101, at(px, 55, 2));
		assertEquals(0x020301, at(px, 61, 6));
		assertEquals(0x030301, at(px, 72, 2));
		assertEquals(WHITE, at(px, 73, 2));
	}

	@Test public void ruleDrawTextUsesTheWidthTableForEveryGlyphAndTheDigitRowCentred() {
		FontRenderer.loadImages();
		Image target = Image.createImage(128, 20);
		FontRenderer.drawText(target.getGraphics(), "B1", 64, 2, 20, 0, sheet(153, 15, 1, 8));
		int[] px = pixels(target);
		assertEquals(WHITE, at(px, 57, 2));
		// Each sheet column is its own cell here, so green is the source x. 'B' copies sheet x 6
		// to 11 onto x 58 to 63, and '1' takes sheet x 5 of the second row at x 65, with blank
		// columns at 64 and 66.
		assertEquals(0x010601, at(px, 58, 2));
		assertEquals(0x010B01, at(px, 63, 8));
		assertEquals(WHITE, at(px, 64, 2));
		assertEquals(0x020501, at(px, 65, 2));
		assertEquals(WHITE, at(px, 66, 2));
		FontRenderer.drawText(target.getGraphics(), ".+-?!", 0, 12, 0, 0, sheet(153, 15, 1, 8));
		px = pixels(target);
		// The punctuation comes from the first row: '.' starts at sheet x 72 at x 0, and a later
		// glyph reads sheet x 48 at x 24.
		assertEquals(0x014801, at(px, 0, 12));
		assertEquals(0x013001, at(px, 24, 12));
		assertEquals(WHITE, at(px, 29, 12));
	}
}
