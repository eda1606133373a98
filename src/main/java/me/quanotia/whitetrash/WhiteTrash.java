/*
 * A dress-up toy in a Swing window: a face image is drawn centered at double size, and hair,
 * glasses and beard overlays are picked by clicking polygon regions over it. A mouse press inside
 * a region moves that part's index forward, plays a one-shot sound and repaints. Canvas then
 * paints the base image and each overlay whose index is nonzero. A resize listener shifts the
 * polygons so they stay over the centered art. Keys toggle the help text, pause or resume the
 * looping background music, reset every part, or open a site and exit. Images and sounds load from
 * the classpath folder "trash-resources".
 */
package me.quanotia.whitetrash;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class WhiteTrash extends JFrame {

    private final BufferedImage guy;
    private final Color bgColor;
    /**
     * File names listed from the resource folders, in whatever order File.list returns them; a
     * part index k draws entry k - 1.
     */
    private final String[] hairs, glasses, beards;
    /**
     * Each part cycles through 0..PARTS_NUM, so each folder must hold at least PARTS_NUM files for
     * paint to find an entry.
     */
    private final int PARTS_NUM;
    /**
     * Click regions in pixel coordinates, laid out for the starting frame size and shifted by
     * componentResized afterwards.
     */
    private final Polygon hairsPoly, glassesPoly, beardsPoly;
    private int hair, glass, beard;
    private boolean showKeys;
    /**
     * Frame size at the last resize, kept so the previous centering offset can be undone.
     */
    private Dimension lastWindowsDim;
    /**
     * Stays null if the music fails to load; the key handlers check this before using it.
     */
    private Clip bgMusic;

    public static void main(String[] args) {
        new WhiteTrash();
    }

    public WhiteTrash() {
        guy = buffImg("guy.png");
        bgColor = new Color(255, 204, 1);
        PARTS_NUM = 5;
        hair = glass = beard = 0;
        hairs = URIFile("hairs").list();
        glasses = URIFile("glasses").list();
        beards = URIFile("beards").list();
        // Vertex coordinates (x array, y array, point count) match the starting window of twice
        // the image size.
        hairsPoly = new Polygon(new int[]{134, 122, 167, 328, 528, 583, 590, 169}, new int[]{319, 183, 99, 58, 103, 212, 323, 332}, 8);
        glassesPoly = new Polygon(new int[]{144, 143, 570, 563, 571}, new int[]{341, 485, 488, 411, 338}, 5);
        beardsPoly = new Polygon(new int[]{139, 570, 535, 465, 354, 260, 195, 165}, new int[]{498, 500, 615, 698, 720, 701, 643, 593}, 8);
        showKeys = true;

        setTitle("white trash");
        setSize(guy.getWidth() * 2, guy.getHeight() * 2);
        // The minimum size equals the starting size, so the window never gets smaller than the
        // doubled art.
        setMinimumSize(getSize());
        setLocationRelativeTo(null);
        setIconImage(buffImg("icon.png"));
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        Canvas canvas = new Canvas();
        add(canvas);
        setVisible(true);

        doSound("bg-music.wav", true);
        // Taken after setVisible, so the first resize undoes the offset of the size actually
        // shown.
        lastWindowsDim = getSize();

        canvas.addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
                char part = 'N';
                boolean glassBreak = true;
                // The checks run in order and later ones overwrite part, so where regions overlap
                // beard wins over glasses, and glasses win over hair.
                if (hairsPoly.contains(e.getPoint())) {
                    part = 'H';
                }
                if (glassesPoly.contains(e.getPoint())) {
                    part = 'G';
                }
                if (beardsPoly.contains(e.getPoint())) {
                    part = 'B';
                }
                switch (part) {
                    case 'H':
                        // Wraps around: 4 becomes 5, then 5 becomes 0, which removes the overlay.
                        hair = hair == PARTS_NUM ? 0 : hair + 1;
                        break;
                    case 'G':
                        glass = glass == PARTS_NUM ? 0 : glass + 1;
                        break;
                    case 'B':
                        beard = beard == PARTS_NUM ? 0 : beard + 1;
                        break;
                    default:
                        // A press outside every region changes nothing and plays no sound.
                        glassBreak = false;
                }
                if (glassBreak) {
                    doSound("broken-glass.wav", false);
                }
                repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });
        canvas.addComponentListener(new ComponentListener() {

            // shift the clickable areas along with the window size
            @Override
            public void componentResized(ComponentEvent e) {
                // Undo the old half-size offset, then add the new one; the net shift is half the
                // size change. Example: width 600 to 800 gives -300 then +400, so +100, the same
                // move that paint's centering makes.
                hairsPoly.translate(-lastWindowsDim.width / 2, -lastWindowsDim.height / 2);
                glassesPoly.translate(-lastWindowsDim.width / 2, -lastWindowsDim.height / 2);
                beardsPoly.translate(-lastWindowsDim.width / 2, -lastWindowsDim.height / 2);

                lastWindowsDim = getSize();
                hairsPoly.translate(lastWindowsDim.width / 2, lastWindowsDim.height / 2);
                glassesPoly.translate(lastWindowsDim.width / 2, lastWindowsDim.height / 2);
                beardsPoly.translate(lastWindowsDim.width / 2, lastWindowsDim.height / 2);
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }

        });
        canvas.addMouseMotionListener(new MouseMotionListener() {
            // Shows a hand cursor on the frame whenever the pointer is over any clickable region.
            private void action(MouseEvent e) {
                if (hairsPoly.contains(e.getPoint())
                        || glassesPoly.contains(e.getPoint())
                        || beardsPoly.contains(e.getPoint())) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    setCursor(Cursor.getDefaultCursor());
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                action(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Dragging also updates the cursor, so it stays correct while a button is held.
                action(e);
            }
        });

        // Registered on the frame, so keys work only while the frame has focus.
        addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getExtendedKeyCode() == KeyEvent.VK_H) {
                    showKeys = !showKeys;
                }
                if (e.getExtendedKeyCode() == KeyEvent.VK_M && bgMusic != null) {
                    if (bgMusic.isRunning()) {
                        bgMusic.stop();
                    } else {
                        bgMusic.start();
                    }
                }
                if (e.getExtendedKeyCode() == KeyEvent.VK_F5) {
                    hair = glass = beard = 0;
                    if (bgMusic != null) {
                        bgMusic.stop();
                        // Rewinds so the restart plays the music from its beginning.
                        bgMusic.setFramePosition(0);
                        bgMusic.start();
                    }
                }
                if (e.getExtendedKeyCode() == KeyEvent.VK_W) {
                    try {
                        Desktop.getDesktop().browse(new URI("http://dress-up-game.example/"));
                        // Exit runs only if browse returns normally; on a caught failure the
                        // window stays open.
                        System.exit(0);
                    } catch (IOException | URISyntaxException ex) {
                    }
                }
                // Repaints after every key press, including keys that changed nothing.
                repaint();
            }

            @Override
            public void keyReleased(KeyEvent e) {
            }

        });
    }

    class Canvas extends JComponent {

        @Override
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(bgColor);
            g2.fillRect(0, 0, getWidth(), getHeight());
            // Centers the doubled image. Example: canvas width 800, image width 300 gives (800 -
            // 600) / 2 = 100. Each overlay below is drawn into this same rectangle, so it lines up
            // with the face.
            g2.drawImage(guy, (getWidth() - guy.getWidth() * 2) / 2, (getHeight() - guy.getHeight() * 2) / 2, guy.getWidth() * 2, guy.getHeight() * 2, null);
            if (hair != 0) {
                // The overlay image is read again from resources on each paint.
                g2.drawImage(buffImg("hairs/" + hairs[hair - 1]), (getWidth() - guy.getWidth() * 2) / 2, (getHeight() - guy.getHeight() * 2) / 2, guy.getWidth() * 2, guy.getHeight() * 2, null);
            }
            if (glass != 0) {
                g2.drawImage(buffImg("glasses/" + glasses[glass - 1]), (getWidth() - guy.getWidth() * 2) / 2, (getHeight() - guy.getHeight() * 2) / 2, guy.getWidth() * 2, guy.getHeight() * 2, null);
            }
            if (beard != 0) {
                g2.drawImage(buffImg("beards/" + beards[beard - 1]), (getWidth() - guy.getWidth() * 2) / 2, (getHeight() - guy.getHeight() * 2) / 2, guy.getWidth() * 2, guy.getHeight() * 2, null);
            }
            // With H toggled off, only the figure is drawn.
            if (!showKeys) {
                return;
            }
            g2.setColor(Color.BLACK);
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(new Font("Verdana", Font.PLAIN, 15));
            // Three help lines stacked up from the bottom edge, with baselines 5, 20 and 35 pixels
            // above it.
            g2.drawString("W: Go to original website", 5, getHeight() - 35);
            g2.drawString("M: Mute music", 5, getHeight() - 20);
            g2.drawString("F5: Restart", 5, getHeight() - 5);
        }

    }

    private BufferedImage buffImg(String f) {
        try {
            // On an IOException the caller gets null instead of an image.
            return ImageIO.read(getClass().getResource("trash-resources/" + f));
        } catch (IOException x) {
            return null;
        }
    }

    /**
     * Turns a resource folder into a File so that its contents can be listed.
     */
    private File URIFile(String f) {
        try {
            return new File(getClass().getResource("trash-resources/" + f).toURI());
        } catch (URISyntaxException x) {
            return null;
        }
    }

    /**
     * The bgMusic parameter hides the field, so the field is written as this.bgMusic.
     */
    private void doSound(String f, boolean bgMusic) {
        try {
            Clip sound = AudioSystem.getClip();
            sound.open(AudioSystem.getAudioInputStream(getClass().getResource("trash-resources/" + f)));
            if (!bgMusic) {
                // give the line back once the sound has played
                sound.addLineListener(e -> {
                    if (e.getType() == LineEvent.Type.STOP) {
                        sound.close();
                    }
                });
            }
            // A loop count of 0 plays the clip once; background music repeats until it is stopped.
            sound.loop(bgMusic ? Clip.LOOP_CONTINUOUSLY : 0);
            if (bgMusic) {
                // Only the music clip is kept, so M and F5 can control it later.
                this.bgMusic = sound;
            }
        } catch (LineUnavailableException | IOException | UnsupportedAudioFileException | IllegalArgumentException x) {
        }
    }
}
