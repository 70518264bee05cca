package dalvoTo;

import java.io.IOException;

import javax.swing.JFrame;

/**
 * Ouvre le test box dans une fenêtre et lance la demo au clavier.
 * args[0] : fichier des targets, args[1] : fichier de config (facultatif)
 */
public class Main {

    public static void main(String[] args) throws IOException {
        PhysicalTestBox testBox = new PhysicalTestBox(args[0], args.length > 1 ? args[1] : null);
        JFrame frame = new JFrame("PhysicalTestBox");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.add(testBox.getDrawingPanel());
        frame.pack();
        frame.setVisible(true);
        testBox.launchDemo();
    }
}
