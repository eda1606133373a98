/*
 * Starts the program in a separate JVM from the compiled classes, types keys at it through a
 * Robot, and checks what it printed after it ended. Both tests share pressUntilEnded. It merges
 * standard error into the output, repeats the whole key sequence each round for up to 30 rounds,
 * and waits up to a second after each round. It then keeps the output only if the process has
 * exited, and requires exit code 0.
 */
package me.quanotia.whitetrash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
        String output = pressUntilEnded(new ProcessBuilder(), KeyEvent.VK_W);
        assertTrue(output.contains("http://dress-up-game.example/"));
    }

    @Test
    void withoutSoundTheKeysStillWorkAndMAndF5DoNothing() throws Exception {
        ProcessBuilder noSound = new ProcessBuilder();
        // Pointing PulseAudio at a socket path that does not exist leaves the program with no
        // sound output.
        noSound.environment().put("PULSE_SERVER", "unix:/nonexistent");
        // M and F5 are typed before W in every round, so without sound they must neither end the
        // program nor print an exception.
        String output = pressUntilEnded(noSound, KeyEvent.VK_M, KeyEvent.VK_F5, KeyEvent.VK_W);
        assertTrue(output.contains("http://dress-up-game.example/"));
        assertFalse(output.contains("Exception"));
    }

    private String pressUntilEnded(ProcessBuilder builder, int... keys) throws Exception {
        // The child uses the same java binary as the JVM running the test.
        Process program = builder.command(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes", WhiteTrash.class.getName()).redirectErrorStream(true).start();
        Robot robot = new Robot();
        // press the keys until the window has come up and taken them
        for (int i = 0; i < 30 && program.isAlive(); i++) {
            for (int key : keys) {
                robot.keyPress(key);
                robot.keyRelease(key);
            }
            // waitFor returns early once the process exits, so the loop stops soon after that. It
            // gives up after about 30 seconds.
            program.waitFor(1, TimeUnit.SECONDS);
        }
        // Reading the stream of a live process would block until it ends, so the output stays
        // empty and the URL check fails.
        String output = program.isAlive() ? "" : new String(program.getInputStream().readAllBytes());
        program.destroy();
        assertEquals(0, program.waitFor());
        return output;
    }
}
