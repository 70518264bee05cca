/*
 * Tests PhysicalTestBox by building it from temporary JSON files (targets plus an optional
 * config), flying it with fixed ThrustCommand lambdas and checking axis bounds, the cost from
 * evaluate, the steps from getTrajectory, error messages, the printed cost and painted pixels.
 * Panels are painted offscreen into a BufferedImage so that pixel colours can be checked without a
 * window. The demo test runs launchDemo on its own thread, feeds arrow keys straight to the
 * panel's listener and polls repaints until the outline rises.
 */
package dalvoTo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PhysicalTestBoxTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Keys are times and values are [x, y]: the trajectory test shows target (0, 10) held through
     * time 99, (5, 20) from time 100, and the run ending at time 250.
     */
    private static final String TARGETS = "[{\"100\":[0,10]},{\"250\":[5,20]}]";

    /** Monte vers la cible : poussée égale sur les deux hélices, selon yDist et ySpeed. */
    private static final ThrustCommand CLIMBER = (xDist, yDist, rotation, xSpeed, ySpeed, rotationSpeed) -> {
        // Feedback on height only: yDist 1 with ySpeed 0 gives 35 per thruster, while yDist 0 with
        // ySpeed 2 gives 9.
        float f = 25 + 10 * yDist - 8 * ySpeed;
        return new Thrust(f, f);
    };

    /**
     * Open-loop command with no feedback, used to compare costs and to probe clamping.
     */
    private static ThrustCommand constant(float f) {
        return (xDist, yDist, rotation, xSpeed, ySpeed, rotationSpeed) -> new Thrust(f, f);
    }

    /**
     * Each call gets a new file under the TemporaryFolder rule, so tests share no files.
     */
    private String file(String json) throws IOException {
        File f = tmp.newFile();
        Files.write(f.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    /**
     * A null config is passed on as null, which the constructor takes as no config file.
     */
    private PhysicalTestBox box(String config) throws IOException {
        return new PhysicalTestBox(file(TARGETS), config == null ? null : file(config));
    }

    @Test
    public void loadsBothTargetLayouts() throws IOException {
        // With the plain array layout and no config, the axes fall back to [-20, 20] by [0, 60].
        PhysicalTestBox array = box(null);
        assertEquals(-20f, array.getXAxisMin(), 0f);
        assertEquals(20f, array.getXAxisMax(), 0f);
        assertEquals(0f, array.getYAxisMin(), 0f);
        assertEquals(60f, array.getYAxisMax(), 0f);

        // The object layout sets both axes, and key order does not matter since yAxis follows
        // targets.
        PhysicalTestBox object = new PhysicalTestBox(
                file("{\"xAxis\":[-30,35],\"targets\":" + TARGETS + ",\"yAxis\":[-5,45]}"), null);
        assertEquals(-30f, object.getXAxisMin(), 0f);
        assertEquals(35f, object.getXAxisMax(), 0f);
        assertEquals(-5f, object.getYAxisMin(), 0f);
        assertEquals(45f, object.getYAxisMax(), 0f);
        // Both layouts must give the same run length and the same target at time 100.
        List<Step> fromObject = new ArrayList<>(object.getTrajectory(CLIMBER));
        List<Step> fromArray = new ArrayList<>(array.getTrajectory(CLIMBER));
        assertEquals(fromArray.size(), fromObject.size());
        assertEquals(fromArray.get(99).getTarget(), fromObject.get(99).getTarget());

        // Sans fichier de targets : aucun pas simulé, et le panneau se dessine
        PhysicalTestBox none = new PhysicalTestBox(null, null);
        // With no targets file nothing is simulated, so the summed cost is zero.
        assertEquals(0f, none.evaluate(CLIMBER), 0f);
        paint(none.getDrawingPanel());
    }

    @Test
    public void configKeysChangeTheRun() throws IOException {
        float defaults = box(null).evaluate(CLIMBER);
        // samples/config.json donne chaque clé à sa valeur par défaut
        assertEquals(defaults, new PhysicalTestBox(file(TARGETS), "samples/config.json").evaluate(CLIMBER), 0f);
        // A lower thrust ceiling or a denser body both make CLIMBER follow the targets worse.
        assertTrue(box("{\"maxThrust\":20}").evaluate(CLIMBER) > defaults);
        assertTrue(box("{\"density\":40}").evaluate(CLIMBER) > defaults);
        // Une seule hélice décalée : la poussée fait tourner le doublet
        List<Step> tilted = new ArrayList<>(box("{\"leftThruster\":[1,0.5]}").getTrajectory(CLIMBER));
        assertTrue(Math.abs(tilted.get(tilted.size() - 1).getAngle()) > 0.01f);
    }

    @Test
    public void unreadableFilesGiveIOExceptions() throws IOException {
        String missing = new File(tmp.getRoot(), "absent.json").getPath();
        assertMessage("Erreur avec le fichier " + missing, missing, null);
        String malformed = file("[{\"100\":[0,");
        assertMessage("Erreur avec le fichier " + malformed, malformed, null);
        String empty = file("[]");
        assertMessage("Pas de target dans " + empty, empty, null);
        // A missing config file fails with the same message prefix as a missing targets file,
        // naming the config path.
        assertMessage("Erreur avec le fichier " + missing, file(TARGETS), missing);
    }

    /**
     * Only the start is checked, so the message may carry more detail; the actual message is the
     * assertion text.
     */
    private static void assertMessage(String expectedStart, String targets, String config) {
        try {
            new PhysicalTestBox(targets, config);
            fail("IOException attendue");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith(expectedStart));
        }
    }

    @Test
    public void evaluateSumsTheCostOfEachStep() throws IOException {
        PhysicalTestBox testBox = box(null);
        float cost = testBox.evaluate(CLIMBER);
        // The same command gives the same cost twice, so evaluate keeps no state between runs.
        assertEquals(cost, testBox.evaluate(CLIMBER), 0f);
        assertTrue(cost < testBox.evaluate(constant(0)));

        // Linéaire sur les premiers 60 % d'un segment, quadratique ensuite, cube à l'arrivée finale
        float expected = 0;
        // Segment rule: for t=59, 59 < 0.6*100 gives power 1 and t=60 gives 2; in the second
        // segment t=189 gives 89 < 90 and power 1, t=190 gives 2, and t=250 gives 3.
        for (Step s : testBox.getTrajectory(CLIMBER)) {
            int t = s.getTime();
            int floor = t < 100 ? 0 : 100;
            int arrival = t < 100 ? 100 : 250;
            double d = s.getPosition().distance(s.getTarget());
            int power = t >= 250 ? 3 : t - floor < 0.6f * (arrival - floor) ? 1 : 2;
            expected += (float) Math.pow(d, power);
        }
        // Relative tolerance, because float sums may be added in another order.
        assertEquals(expected, cost, Math.abs(expected) * 1e-4f);
    }

    @Test
    public void thrustIsClampedBetweenZeroAndMaxThrust() throws IOException {
        PhysicalTestBox testBox = box(null);
        // Costs match for -50 and 0, and for 1000 and 60, so thrust is clamped to 0 and to a
        // ceiling of at most 60.
        assertEquals(testBox.evaluate(constant(0)), testBox.evaluate(constant(-50)), 0f);
        assertEquals(testBox.evaluate(constant(60)), testBox.evaluate(constant(1000)), 0f);
    }

    @Test
    public void trajectoryHasOneStepPerSimulatedStep() throws IOException {
        List<Step> steps = new ArrayList<>(box(null).getTrajectory(CLIMBER));
        // One step per time unit, timed 1 to 250 with no gap.
        assertEquals(250, steps.size());
        for (int i = 0; i < steps.size(); i++) {
            assertEquals(i + 1, steps.get(i).getTime());
        }
        assertEquals(0f, steps.get(98).getTarget().x, 0f);
        assertEquals(10f, steps.get(98).getTarget().y, 0f);
        assertEquals(5f, steps.get(99).getTarget().x, 0f);
        assertEquals(20f, steps.get(99).getTarget().y, 0f);
        assertTrue(steps.get(249).getPosition().y > steps.get(0).getPosition().y + 10);
    }

    @Test
    public void showPrintsTheCostAndPaintsThePanel() throws IOException {
        PhysicalTestBox testBox = box(null);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured to read the cost line, and finally restores System.out even if show
        // throws.
        System.setOut(new PrintStream(printed, true));
        try {
            testBox.show(CLIMBER);
        } finally {
            System.setOut(out);
        }
        // The printed figure must equal evaluate exactly, so show and evaluate run the same
        // simulation.
        assertEquals("Cost : " + testBox.evaluate(CLIMBER), printed.toString().trim());

        BufferedImage image = paint(testBox.getDrawingPanel());
        // Cercle de la dernière cible (5, 20) : bord gauche à (245, 400) px
        assertEquals(Color.RED.getRGB(), image.getRGB(245, 400));
    }

    @Test
    public void arrowKeysFlyTheDemo() throws Exception {
        PhysicalTestBox testBox = box(null);
        JPanel panel = testBox.getDrawingPanel();
        // launchDemo runs on a daemon thread so that it cannot keep the JVM alive after the test.
        Thread demo = new Thread(testBox::launchDemo);
        demo.setDaemon(true);
        demo.start();
        long deadline = System.currentTimeMillis() + 10000;
        // Waits for the demo to register its key listener, sharing the 10 second deadline with the
        // later poll.
        while (panel.getKeyListeners().length == 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        KeyListener keys = panel.getKeyListeners()[0];
        // Gives the demo time to draw the resting position before it is read.
        Thread.sleep(200);
        int groundTop = uavTop(paint(panel));
        // Events go straight to the listener, not through the AWT event queue.
        for (int i = 0; i < 40; i++) {
            keys.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
        }
        int top = groundTop;
        // Screen y grows downward, so rising by 50 px means top drops to groundTop - 50 or less.
        while (top > groundTop - 50 && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            top = uavTop(paint(panel));
        }
        assertTrue("le doublet n'a pas décollé", top <= groundTop - 50);
    }

    private static BufferedImage paint(JPanel panel) {
        // Outside a frame the panel has no size, so its preferred size is applied before painting.
        panel.setSize(panel.getPreferredSize());
        BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setBackground(panel.getBackground());
        panel.paint(g);
        g.dispose();
        return image;
    }

    /** Plus haute ligne de pixels noirs sous les textes, c'est-à-dire le contour du doublet. */
    private static int uavTop(BufferedImage image) {
        // Rows above 150 are skipped so that black text does not count as the outline.
        for (int y = 150; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) == Color.BLACK.getRGB()) {
                    return y;
                }
            }
        }
        // With no black pixel the image height comes back, which makes the rise check fail.
        return image.getHeight();
    }
}
