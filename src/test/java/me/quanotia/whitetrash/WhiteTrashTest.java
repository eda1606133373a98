/*
 * Opens the program's window in this JVM and checks its drawing, clickable parts, cursor, keys and
 * sound. Each test gets a new WhiteTrash window. It paints the content pane's first component into
 * an off-screen image and reads single pixel colours from it. Mouse events are dispatched straight
 * to that component on the event thread, while keys go through a Robot to whichever window has
 * focus. The music Clip is read by reflection from the private field bgMusic, and it is closed
 * after each test along with the window.
 */
package me.quanotia.whitetrash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs under Xvfb with the sound stand-in (see README).
class WhiteTrashTest {

    /**
     * SKIN is the colour the tests expect where no part is worn, and YELLOW is the background
     * colour.
     */
    private static final int SKIN = new Color(230, 190, 150).getRGB(), YELLOW = new Color(255, 204, 1).getRGB();
    // a point inside each part's clickable area and its placeholder block: hair, glasses, beard
    private static final int[][] PARTS = {{400, 200}, {360, 420}, {360, 600}};

    private WhiteTrash window;
    private JComponent canvas;
    private Robot robot;

    @BeforeEach
    void open() throws Exception {
        window = new WhiteTrash();
        canvas = (JComponent) window.getContentPane().getComponent(0);
        robot = new Robot();
        // Lets the window appear and finish its first events before any test reads pixels or sends
        // input.
        robot.waitForIdle();
    }

    @AfterEach
    void close() throws Exception {
        // Closes the Clip explicitly so its audio line is released before the next test opens a
        // new window.
        music().close();
        window.dispose();
    }

    @Test
    void startShowsTheGuyDoubledAndCentredOnYellowWithLegendIconAndMusic() throws Exception {
        assertTrue(window.isShowing());
        assertEquals("white trash", window.getTitle());
        assertNotNull(window.getIconImage());
        BufferedImage image = painted();
        // guy.png's block spans x 60 to 296 and y 28 to 362: doubled, 120 to 593 and 56 to 725
        assertEquals(YELLOW, image.getRGB(115, 300));
        assertEquals(SKIN, image.getRGB(125, 300));
        assertEquals(SKIN, image.getRGB(588, 300));
        assertEquals(YELLOW, image.getRGB(598, 300));
        assertEquals(YELLOW, image.getRGB(300, 50));
        assertEquals(SKIN, image.getRGB(300, 720));
        assertTrue(legendShown());
        assertTrue(music().isRunning());
    }

    @Test
    void pressOnAPartPutsOnItsFiveDifferentPicturesThenNoneAndElsewhereNothing() throws Exception {
        // A press in the empty corner must leave all three parts bare.
        press(20, 20);
        for (int[] part : PARTS) {
            assertEquals(SKIN, painted().getRGB(part[0], part[1]));
        }
        for (int[] part : PARTS) {
            Set<Integer> seen = new HashSet<>();
            for (int i = 0; i < 5; i++) {
                press(part[0], part[1]);
                // Five presses must give five different colours at the probe point, none of them
                // skin. The sixth press returns the part to none.
                assertTrue(seen.add(painted().getRGB(part[0], part[1])));
            }
            assertFalse(seen.contains(SKIN));
            press(part[0], part[1]);
            assertEquals(SKIN, painted().getRGB(part[0], part[1]));
        }
        // each press's sound gives its line back once it has played: only the music's stays open
        Thread.sleep(1000);
        assertEquals(1, openLines());
    }

    @Test
    void handCursorOverThePartsOnly() throws Exception {
        for (int[] part : PARTS) {
            mouse(MouseEvent.MOUSE_MOVED, part[0], part[1]);
            // The cursor is read from the window, not from the canvas the event went to.
            assertEquals(Cursor.HAND_CURSOR, window.getCursor().getType());
            mouse(MouseEvent.MOUSE_MOVED, 20, 20);
            assertEquals(Cursor.DEFAULT_CURSOR, window.getCursor().getType());
        }
    }

    @Test
    void hTogglesTheLegend() throws Exception {
        key(KeyEvent.VK_H);
        assertFalse(legendShown());
        key(KeyEvent.VK_H);
        assertTrue(legendShown());
    }

    @Test
    void mStopsAndRestartsTheMusic() throws Exception {
        key(KeyEvent.VK_M);
        assertFalse(music().isRunning());
        key(KeyEvent.VK_M);
        assertTrue(music().isRunning());
    }

    @Test
    void f5TakesEveryPartOffAndPlaysTheMusicFromItsStart() throws Exception {
        for (int[] part : PARTS) {
            press(part[0], part[1]);
        }
        music().setFramePosition(40000);
        key(KeyEvent.VK_F5);
        assertTrue(music().isRunning());
        // The music is set 40000 frames in. After F5 it must be below 20000, which leaves room for
        // some playback between the key press and this check.
        assertTrue(music().getFramePosition() < 20000);
        for (int[] part : PARTS) {
            assertEquals(SKIN, painted().getRGB(part[0], part[1]));
        }
    }

    @Test
    void afterAResizeTheClickableAreasFollowTheCentredPicture() throws Exception {
        window.setSize(1120, 960);
        robot.waitForIdle();
        // the picture moved by 200 x 100, half the change of size
        press(550, 300);
        int hair = painted().getRGB(600, 300);
        assertNotEquals(SKIN, hair);
        // where a shift by the whole change of size would put the hair area
        press(900, 500);
        // The hair pixel must not change, so this press must hit nothing that changes the hair.
        assertEquals(hair, painted().getRGB(600, 300));
    }

    private Clip music() throws Exception {
        Field bgMusic = WhiteTrash.class.getDeclaredField("bgMusic");
        bgMusic.setAccessible(true);
        // Fails if the field is renamed or no longer holds a Clip.
        return (Clip) bgMusic.get(window);
    }

    private int openLines() {
        int open = 0;
        for (Mixer.Info mixer : AudioSystem.getMixerInfo()) {
            // Adds up the source lines currently open on every mixer the system reports.
            open += AudioSystem.getMixer(mixer).getSourceLines().length;
        }
        return open;
    }

    private BufferedImage painted() throws Exception {
        BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Paints on the event thread and waits, so the image is complete and consistent with the
        // window's state when it is returned.
        SwingUtilities.invokeAndWait(() -> canvas.paint(image.getGraphics()));
        return image;
    }

    private boolean legendShown() throws Exception {
        BufferedImage image = painted();
        // The legend counts as shown if any black pixel appears in the bottom 15 rows between x 5
        // and 99.
        for (int x = 5; x < 100; x++) {
            for (int y = image.getHeight() - 15; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == Color.BLACK.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void press(int x, int y) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y);
    }

    private void mouse(int id, int x, int y) throws Exception {
        // A left-button event with click count 1, no modifiers and time 0, positioned in canvas
        // coordinates.
        MouseEvent event = new MouseEvent(canvas, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
        SwingUtilities.invokeAndWait(() -> canvas.dispatchEvent(event));
    }

    private void key(int code) throws Exception {
        robot.keyPress(code);
        robot.keyRelease(code);
        // Waits for the key events to be handled before the caller asserts.
        robot.waitForIdle();
    }
}
