package me.quanotia.whitetrash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

// Runs under Xvfb with the sound and browser stand-ins (see README).
class WebsiteKeyTest {

    @Test
    void wOpensTheOriginalWebsiteAndEndsTheProgram() throws Exception {
        Process program = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes", WhiteTrash.class.getName()).redirectErrorStream(true).start();
        Robot robot = new Robot();
        // press W until the window has come up and taken it
        for (int i = 0; i < 30 && program.isAlive(); i++) {
            robot.keyPress(KeyEvent.VK_W);
            robot.keyRelease(KeyEvent.VK_W);
            program.waitFor(1, TimeUnit.SECONDS);
        }
        String output = program.isAlive() ? "" : new String(program.getInputStream().readAllBytes());
        program.destroy();
        assertEquals(0, program.waitFor());
        assertTrue(output.contains("http://dress-up-game.example/"));
    }
}
