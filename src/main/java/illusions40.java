/*
 * Runs a menu-driven slideshow of optical-illusion pictures with text captions on a 128 by 128
 * full-screen canvas. A timer calls tick every 60 ms. tick advances the slide-caption countdown
 * and requests a repaint, and paint draws whatever the integer screen field selects. Key presses
 * change the state fields shared by paint, tick and select: screen, slide, page, direction,
 * offset, progress and ready. Screens run in order: logo with progress bar (0), loading image (1),
 * main menu (2), then 10 plus the chosen menu index.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Builds the timer, font renderer and display during construction, so startApp only has to make
 * the canvas current.
 */
public class illusions40 extends MIDlet {
	Display display;
	/**
	 * Created at field initialisation, so its images are already loaded when the constructor
	 * schedules the frame task that calls tick on it.
	 */
	IllusionCanvas canvas = new IllusionCanvas();
	Timer timer;
	/**
	 * Fired by the timer. Each run moves the slide-caption countdown and repaints; it is the only
	 * thing that drives animation, since paint never schedules itself.
	 */
	TimerTask frameTask = new TimerTask() { public final void run() { canvas.tick(); } };

	public illusions40() { 
		this.timer = new Timer();
		// The first run is immediate and later runs come every 60 ms, so 40 ticks take about 2.4
		// seconds.
		this.timer.schedule(this.frameTask, 0, 60);
		this.renderer = new FontRenderer();
		// Static image loading happens once, after the instance exists, and before any paint can
		// call drawText or drawSmallText.
		FontRenderer.loadImages();
		this.display = Display.getDisplay(this);
	}
	 
	public void pauseApp() { }
	public void startApp() { this.display.setCurrent(this.canvas); }
	public void destroyApp(boolean unconditional) {}
	
	FontRenderer renderer;
	
	/**
	 * Draws every screen and handles all keys. A single set of integer and image fields is mutated
	 * both from the timer thread through tick and from key events.
	 */
	private class IllusionCanvas extends FullCanvas
	{
		/**
		 * Puts line i at y + i*yInc, so with y 10 and yInc 10 an eight-line caption ends at y 80,
		 * above the button at y 105.
		 */
		private void drawLines(Graphics g, String[] lines, int x, int y, int yInc) 
		{ for (int i = 0; i < lines.length; i++) renderer.drawSmallText(g, lines[i], x, y+(i*yInc), 20); }

		/**
		 * Covers most of the 128 pixel screen with a white box from (2,5) to (126,114) and then
		 * picks the caption for the current slide.
		 */
		private void drawPanel(Graphics g) {
			// panel white bg
			g.setColor(255, 255, 255);
			g.fillRect(2, 5, 124, 109);
			g.setColor(0, 0, 0);
			g.drawRect(2, 5, 124, 109);
			// The cases cover slides 0 to 18, one per entry of SLIDE_IMAGE_FILES. Short captions
			// use drawLines plus the pressed button at (64,105), anchored top and horizontal
			// centre (17). Long captions use drawPagedLines, which draws the button or the arrow
			// itself.
			switch (slide) {
			case 0: drawLines(g, CUBE, 64, 10, 10); g.drawImage(pressedButton, 64, 105, 17); break;
			case 1: drawLines(g, VALENTINE, 64, 10, 10); g.drawImage(pressedButton, 64, 105, 17); break;
			case 2: drawLines(g, ROBOTS, 64, 10, 10); g.drawImage(pressedButton, 64, 105, 17); break;
			case 3: drawLines(g, OUCHI, 64, 10, 10); g.drawImage(pressedButton, 64, 105, 17); break;
			case 4: drawLines(g, UPSIDEDOWN, 64, 10, 10); g.drawImage(pressedButton, 64, 105, 17); break;
			case 5: drawLines(g, THEILLUSION, 64, 10, 10); g.drawImage(pressedButton, 64, 105, 17); break;
			case 6: drawLines(g, MOVINGTRIANGLE, 64, 10, 10); g.drawImage(pressedButton, 64, 105, 17); break;
			case 7: drawLines(g, WHEEL, 64, 10, 10); g.drawImage(pressedButton, 64, 105, 17); break;
			case 8: drawPagedLines(g, DOUBLEVISION, 64, 10, 11); break;
			case 9: drawPagedLines(g, STRIPES, 64, 10, 11); break;
			case 10: drawLines(g, INKRIVER, 64, 10, 10); g.drawImage(pressedButton, 64, 105, 17); break;
			case 11: drawPagedLines(g, BLOCK, 64, 10, 11); break;
			case 12: drawPagedLines(g, CIRCLE, 64, 10, 11); break;
			case 13: drawLines(g, LINELENGTH, 64, 10, 10); g.drawImage(pressedButton, 64, 105, 17); break;
			case 14: drawPagedLines(g, GRADIENT, 64, 10, 11); break;
			// This caption has 12 lines, so it uses 8 pixel spacing: 10 + 11*8 = 98 keeps the last
			// line above the button at 105.
			case 15: drawLines(g, ABC121314, 64, 10, 8); g.drawImage(pressedButton, 64, 105, 17); break;
			case 16: drawPagedLines(g, AFTERIMAGE, 64, 10, 11); break;
			case 17: drawPagedLines(g, ZOLLNER, 64, 10, 11); break;
			case 18: drawLines(g, ELEPHANT, 64, 10, 9); g.drawImage(pressedButton, 64, 105, 17); break;
			}
		}
		
		private void drawPagedLines(Graphics g, String[] lines, int x, int y, int linesPerPage) { 
			// Example: DOUBLEVISION has 22 lines. Page 1 gives firstLine 11 and linesRemaining 11,
			// so count is 11.
			int firstLine = (page * linesPerPage);
			int linesRemaining = lines.length - firstLine;
			// Clamps the last page. STRIPES has 25 lines, so page 2 leaves 3 lines and draws only
			// those.
			int count = (linesRemaining > linesPerPage) ? linesPerPage : linesRemaining;
			int lineIndex = firstLine;
			for (int i = 0; i < count; i++) {
				g.setColor(0xFFFFFF);
				renderer.drawSmallText(g, lines[lineIndex], x, y+(i*8), 20);
				lineIndex++;
			}
			// The arrow, anchored at its centre (3), appears only when more lines follow this
			// page; on the last page the pressed button appears instead. For DOUBLEVISION, page 0
			// has 22 > 11 lines remaining and shows the arrow, while page 1 has exactly 11 and
			// shows the button.
			if (linesRemaining > linesPerPage) g.drawImage(arrowImage, 64, 105, 3); 
			else g.drawImage(pressedButton, 64, 105, 17);
		}
		
		public final void paint(Graphics g) {
			DirectUtils.getDirectGraphics(g);
			g.setColor(0xFFFFFF);
			// Clears the whole 128 by 128 screen every frame, so each screen redraws from scratch.
			g.fillRect(0, 0, 128, 128);
			switch (screen) {
				case 0: { // intro logo
					g.setColor(255, 255, 255);
					g.fillRect(0, 0, 128, 128);
					// The bar grows 5 pixels per paint toward its 70 pixel red track. It reaches
					// 70 exactly on the 14th paint, which hands over to the loading screen.
					progress = progress + 5;
					g.drawImage(logoImage, 64, 64, 3);
					g.setColor(255, 0,0);
					g.fillRect(28,110,70,8);
					g.setColor(0, 0,0);
					g.fillRect(28,110,progress,8);
					if (progress == 70) { screen = 1; progress = 0; }
				} break; 
				// Stays up until select leaves it, by fire or the left softkey; nothing here times
				// out.
				case 1: { // loading screen
					g.drawImage(introImage, 0, 0, 20);
				} break; 
				case 2: { // main screen
					g.drawImage(menuBackground, 0, 0, 20);
					// Draws four buttons 22 pixels apart starting at y 40. The highlighted item
					// differs only by using the pink font image instead of the green one.
					for (int i = 0; i < 4; i++) { 
						if (menuIndex == i) {
							g.drawImage(buttonImage, 64, 40+(i*22), 17);
							renderer.drawText(g, menuItems[i], 64, 42+(i*22), 20, 0, renderer.pinkFontImage);
						} else {
							g.drawImage(buttonImage, 64, 40+(i*22), 17);
							renderer.drawText(g, menuItems[i], 64, 42+(i*22), 20, 0, renderer.greenFontImage);
						} 
					}
				} break;
				// When direction is 0 the slide sits still and the caption panel appears only once
				// tick has set ready. Otherwise the old and new images slide 4 pixels per paint.
				case 10: { // show slides
					if (direction == 0) {
						g.drawImage(slideImage, 64, 0, 17);
						if (ready) { drawPanel(g); }
					} else if (direction == 1) { // left
						// Going left to the previous slide, the old image moves right while the
						// new one enters from the left edge. At offset 64 the old image is at x 64
						// and the new one at x -64.
						if (offset <= 128) { offset += 4; g.drawImage(previousSlideImage, 0+offset, 0, 20); g.drawImage(slideImage, 0-128+offset, 0, 20); }
					} else if (direction == 2) { // right
						// Going right, the images mirror the left case: at offset 64 the old image
						// is at x -64 and the new one at x 64.
						if (offset <= 128) { offset += 4; g.drawImage(previousSlideImage, 0-offset, 0, 20); g.drawImage(slideImage, 128-offset, 0, 20); }
					}
					// Offset climbs 0, 4, …, 128 over 32 paints. It is only tested against 128
					// here, which ends the slide. Offset then stays at 128 until the next softkey
					// resets it.
					if (offset == 128) direction = 0;
					g.drawImage(backButton, 0, 118, 20);
					g.drawImage(nextButton, 97, 118, 20); 
				} break;
				// The toggle runs inside paint. Selecting the menu item flips the label and flag
				// during one frame and returns to the menu; the frame itself shows only the white
				// fill.
				case 11: { // sound toggle
					if (soundFlag == 0) {
						menuItems[1] = "sound off";
						soundFlag = 1;
						screen = 2; // go back to menu screen
					} else {
						menuItems[1] = "sound on";
						soundFlag = 0;
						screen = 2; // go back to menu screen
					}
				} break;
				// Reuses the menu background. Select or the left softkey returns to the menu
				// through case 12 of select.
				case 12: { // about
					g.drawImage(menuBackground, 0, 0, 20);
					drawLines(g, ABOUT, 64, 30, 8); 
				} break;
				// Reached when "exit" is chosen from the menu, since screen is 10 + menuIndex and
				// exit is index 3.
				case 13: { // exit
					illusions40.this.destroyApp(false); 
					illusions40.this.notifyDestroyed(); 
				} break;
			}
		}

		int soundFlag;
		int page;
		/**
		 * 0 is the logo, 1 the loading image, 2 the menu, and 10 to 13 the menu targets; other
		 * values draw only the white fill.
		 */
		int screen;
		int menuIndex;
		int progress;
		/**
		 * Index into SLIDE_IMAGE_FILES and the caption switch, kept between 0 and 18 by the
		 * softkey wrap-around.
		 */
		int slide;
		int previousSlide;
		/**
		 * 0 means still, 1 means the left transition and 2 the right one. Softkeys only start a
		 * transition when this is 0.
		 */
		int direction;
		int offset;
		Image arrowImage;
		Image logoImage;
		Image introImage;
		Image backButton;
		Image nextButton;
		Image menuBackground;
		Image pressedButton;
		Image buttonImage;
		Image slideImage;
		Image previousSlideImage;
		/**
		 * Set by tick once the still slide has shown for 40 ticks. It controls whether the caption
		 * panel is drawn and whether up, down and select page through it. Softkeys only move to
		 * another slide while it is false.
		 */
		boolean ready;
		/**
		 * Nineteen files for slides 0 to 18. The order must match the caption cases in drawPanel.
		 */
		final String[] SLIDE_IMAGE_FILES = { "/1.png", "/2.png", "/4.png", "/6.png", "/7.png",
			"/8.png", "/9.png", "/12.png", "/13.png", "/14.png", "/16.png", "/17.png", "/18.png", "/19.png",
			"/20.png", "/21.png", "/22.png", "/23.png", "/25.png" };
		/**
		 * Index 1 is rewritten by the sound toggle. Each index i leads to screen 10 + i.
		 */
		String[] menuItems = { "view illusions", "sound on", "about nori", "exit" };
		final String[] ABOUT = {"Did you know that", "Fugu is a fatal", "delicacy? Now", "experience the same", "heart pounding but", "yet deliciously", "prepared menu of", "games @ www.", "norigames.example.", "What r u waiting","for?Get Hooked!" };
		
		//Illusion Descriptions
		final String[] CUBE = { "Notice how the 3", "cubes in the image", "appear to be", "deformed. A clever", "play on the", "alignment of the", "small squares on", "the cubes." };
		final String[] VALENTINE = { "A perfect Valentine", "gift? Not so sure,", "considering its just", "an illusion and your", "loved one may just", "get the wrong idea.", "Notice how the heart", "in the image seems", "to be moving" };
		final String[] ROBOTS = { "A clever play", "on colors and", "positioning. The", "2 robots in this", "illusion appear", "to dance" };
		final String[] OUCHI = { "Much like the Ouchi", "illusion, the center", "of this image", "appears to be", "moving. Obviously", "this is just an", "illusion" };
		final String[] UPSIDEDOWN = { "Look at this image", "and then look at", "it upside down.", "Gives you a", "whole different", "perspective on", "the mage doesn't", "it?" };
		final String[] THEILLUSION = { "Did you catch the", "two 'The's? Most", "people miss this", "obvious redundancyt" };
		final String[] MOVINGTRIANGLE = { "See the triangle?", "It actually doesn't", "exist. The angles on", "the three images,", "however, give the", "appearance that it", "does." };
		final String[] WHEEL = { "In this image the", "strong rotation of", "the 'wheels' occurs", "in relation to eye", "movements. On steady", "fixation the effect", "vanishes" };
		final String[] DOUBLEVISION = { "Doesn't this make", "you think that you", "have double vision?", "It seems to make", "your eyes skip", "around the face,", "it's hard to just", "look at the picture", "for what it is. This", "is because humans", "can recognize a face", "easier than many", "other objects, so", "when a face doesn't", "actually look like", "it should, we use", "our stigmas (mental", "models) of what we", "know a face to be", "and our mind tries", "to fill in the", "blanks." };
		final String[] STRIPES = { "At first glance,", "you'll see some", "different colored", "stripes in the", "picture. You'll see", "PINK, LIGHT BLUE,", "ORANGE, and GREEN.", "Now look closer.", "Actually, the GREEN", "and the LIGHT BLUE", "are the same shade!", "If you bring your", "head very close to", "the screen, you can", "see that the green/", "blue stripes", "actually go across", "the entire image.", "This is one of", "the strongest eye", "tricks that show how", "surrounding colors", "can make their", "neighbors look", "completely different!" };
		final String[] INKRIVER = { "To enhance the", "ripple effect of", "this wacky optical", "illusion, more your", "head up and down,", "and it'll appear to", "crumple and wrinkle", "right in front of", "your eyes!" };
		final String[] BLOCK = { "Notice how the", "placement of blocks", "in this eye illusion", "not only makes an", "interesting pattern,", "but it makes the", "center of the", "checkboard appear to", "bulge out. Of", "course, all the", "lines are perfectly", "straight, if you", "move your head close", "to your screen, you", "will see that this", "is true." };
		final String[] CIRCLE = { "This illusion is", "named Ouchi after", "the person who", "invented it. The", "circular shape", "leaves the edges", "ambiguous to our", "eyes, so we can't", "tell quite where", "the image begins", "and where it ends.", "This will cause", "the illusory", "movement that you", "see." };
		final String[] LINELENGTH = { "I present you with", "two lines: AB and", "BC. Which one is", "longer? Yes, you", "guessed it again!", "You're so smart!", "The lines are", "exactly the same..." };
		final String[] GRADIENT = { "In this optical", "illusion picture,", "each box has a", "gradient that is", "going from dark", "to light in one", "direction or the", "other. Although the", "vertical lines are", "absolutely straight,", "each box will start", "to distort and look", "more like a", "trapezoid pointing", "up or down,", "depending on which", "column you look at.", "Don't look at this", "illusion too long", "unless you want a", "headache" };
		final String[] ABC121314 = { "Another cool optical", "illusion is the", "classic ABC 12 13 14", "eye trick. Your mind", "will perceive the B", "as a letter when you", "are reading across.", "But when you read", "the list of numbers,", "it looks like", "twelve, thirteen,", "fourteen." };
		final String[] AFTERIMAGE = { "Stare at the center", "of the image above", "for at least 30", "seconds. Then look", "at a blank white", "wall, or a piece of", "paper. What do you", "see? Take your time,", "sometimes it takes", "an additional 20", "seconds before your", "eyes can really", "focus on the after", "image." };
		final String[] ZOLLNER = { "Don't the black", "lines look like", "the aren't parallel?", "Of course, they are", "- it's because of", "the feathered lines", "that make us", "perceive it", "differently. This is", "one of the classic", "optical illusions,", "and has been around", "since the 1800's,", "when Zollnercreated", "it." };
		final String[] ELEPHANT = { "How many legs does", "this elephant have?", "4? 5? 6? It's tough", "to tell. Look", "closely at the legs", "of the elephant and", "it becomes more and", "more apparent that", "this is no ordinary", "elephant!" };

		/**
		 * Loads the shared interface images. Any failure is swallowed, so the image that failed,
		 * and every later one in the block, stays null.
		 */
		public IllusionCanvas() {
			try {
				introImage = Image.createImage("/intro.png");
				backButton = Image.createImage("/btn_back.png");
				nextButton = Image.createImage("/btn_next.png");
				menuBackground = Image.createImage("/menubg.png");
				buttonImage = Image.createImage("/btn.png");
				pressedButton = Image.createImage("/pess.png");
				logoImage = Image.createImage("/fuguLogo.png");
				arrowImage = Image.createImage("/arrow.png");
			} catch (Exception e) {}
		}
		
		/**
		 * Any exception thrown while handling a key is dropped, so a bad key event leaves the
		 * state as it was at the point of failure.
		 */
		public final void keyPressed(int key) {
			try {
				switch (getGameAction(key)) {
				case FIRE: 
				case KEY_NUM5: { // select
					select();
				} break;
				case UP: 
				case KEY_NUM2: { // move up
					if (screen == 2) { // main menu screen
						// Wraps upward from the first item to the last: 0 becomes 3.
						if (menuIndex <= 0) menuIndex += 3; // reverse 
						else menuIndex--;
					} else if (screen == 10 && ready && page > 0) { // slides screen
						// Only the slides with paged captions (8, 9, 11, 12, 14, 16, 17) have
						// earlier pages to go back to.
						switch (slide) {
						case 8: case 9: case 11: case 12: case 14: case 16: case 17: page--; break;
						}
					}
				} break; 
				case DOWN: 
				case KEY_NUM8: { // move down
					if (screen == 2) { // main menu screen
						// Wraps downward from the last item (3) to the first (0).
						if (menuIndex >= 3) menuIndex = 0; // reverse 
						else menuIndex++;
					} else if (screen == 10 && ready && (page == 0 || slide == 9 && page == 1)) { // slides screen
						// Allows page 0 to 1 on every paged slide, and 1 to 2 only on slide 9,
						// whose 25 lines need three pages.
						switch (slide) {
						case 8: case 9: case 11: case 12: case 14: case 16: case 17: page++; break;
						}
					}
				} break;
				default:
					switch (key) {
					// -6 is treated as the left softkey. Outside a still slide with its caption
					// hidden it acts like select.
					case -6: { // left softkey
						if (screen == 10 && direction == 0 && !ready) { // slides left
							ready = false;
							direction = 1; // left
							offset = 0;
							progress = 0;
							page = 0;
							previousSlide = slide;
							// Wraps backward: from slide 0 it goes to 18. Both images are reloaded
							// so paint can slide the old image out and the new one in.
							slide = (slide <= 0) ? slide+18 : slide-1;
							try {
								previousSlideImage = Image.createImage(SLIDE_IMAGE_FILES[previousSlide]);
								slideImage = Image.createImage(SLIDE_IMAGE_FILES[slide]);
							} catch (Exception e) {}
						} else select();
					} break; 
					// -7 is treated as the right softkey. Unlike the left softkey, it does nothing
					// outside a still slide with its caption hidden.
					case -7: { // right softkey
						if (screen == 10 && direction == 0 && !ready) { // slides right
							ready = false;
							direction = 2; // right
							offset = 0;
							progress = 0;
							page = 0;
							previousSlide = slide;
							// Wraps forward: from slide 18 it goes back to 0.
							slide = (slide >= 18) ? 0 : slide+1;
							try {
								previousSlideImage = Image.createImage(SLIDE_IMAGE_FILES[previousSlide]);
								slideImage = Image.createImage(SLIDE_IMAGE_FILES[slide]);
							} catch (Exception e) {}
						}
					} break; 
					case KEY_NUM0: { // back to the main menu
						if (screen == 10) { // slides screen
							// Drops the slide images and reloads the menu images that select
							// released on entering the slides. It then resets every slide field so
							// the next visit starts at slide 0, page 0.
							slideImage = null;
							previousSlideImage = null;
							try {
								menuBackground = Image.createImage("/menubg.png");
								buttonImage = Image.createImage("/btn.png");
							} catch (Exception e) {}
							page = 0;
							previousSlide = 0;
							slide = 0;
							ready = false;
							direction = 0;
							offset = 0;
							progress = 0;
							screen = 2;
						}
					}
					}
				} 
			} catch (Exception e) {}
		}

		/**
		 * Shared by the fire key and the left softkey. Its effect depends on the current screen.
		 */
		private void select() {
			switch (screen) {
			case 1: { // loading screen
				// Releases the intro images; nothing draws screens 0 or 1 after this.
				introImage = null; // unload
				logoImage = null;
				screen = 2;
			} break;
			case 2: { // main screen
				// Maps the menu index to its screen. Entering the slides frees the menu images and
				// loads the first slide.
				screen = 10+menuIndex;
				if (screen == 10) { // slides screen
					menuBackground = null;
					buttonImage = null;
					try {
						slideImage = Image.createImage(SLIDE_IMAGE_FILES[0]);
					} catch (Exception e) {}
				}
			} break;
			// On a still slide with its caption showing, select first pages through a long caption
			// and then hides it. Hiding it lets the softkeys change slides.
			case 10: { // slides screen
				if (direction == 0 && screen == 10 && ready) {
					switch (slide) {
					case 8: case 9: case 11: case 12: case 14: case 16: case 17:
						// Advancing returns early so the caption stays visible. On the last page
						// the page goes back to 0 and the caption is hidden.
						if (page == 0 || slide == 9 && page == 1) {
							page++;
							return;
						} else page = 0;
						break;
					}
					// Tick leaves progress at 41, so ready stays false until a softkey transition
					// resets progress.
					ready = false;
				}
			} break;
			// Sound (11) already returns to the menu from inside paint. For about (12) this is the
			// way back to the menu.
			case 11: case 12:
				screen = 2;
				break;
			}
		}

		/**
		 * Runs on the timer thread every 60 ms.
		 */
		final void tick() { // update logic
			// Counts only while a slide is still. Progress reaches 40, sets ready, then stops at
			// 41. A softkey transition sets progress to 0 to start the count again.
			if (direction == 0 && screen == 10 && progress < 41) {
				progress = progress + 1;
				if (progress == 40) ready = true;
			}
			// Requests a repaint on every tick, which also drives the logo bar and the slide
			// transitions.
			this.repaint();
		}
	}
}
