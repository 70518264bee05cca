package dalvoTo;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Transform;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

/**
 * The simulation loop is repeated by evaluate, show and getTrajectory. Each run rebuilds the world
 * from the parsed files, so runs with zero noise give the same result.
 */
public class PhysicalTestBox {

    /**
     * One reference time unit is one step of 1/60 s, so a last target at time 600 means 10
     * simulated seconds.
     */
    private final float timeStep = 1.0f / 60.0f;
    private final int velocityIterations = 8;
    private final int positionIterations = 3;
    /**
     * Nb d'étape de simulation jusqu'à la dernière position de référence
     */
    private int maxStep;
    /**
     * "World" Jbox2d
     */
    private World world;
    /**
     * Objet physique représentant notre doublet
     */
    private Body m_body;
    /**
     * Force générée par les 2 hélices.
     */
    private Thrust thrust;
    /**
     * iteration en cours
     */
    private int time;
    /**
     * Forme géométrique de notre doublet
     */
    private Vec2[] vertices;
    /**
     * Point d'application de l'hélice gauche, en mètre
     */
    private Vec2 leftThruster;
    /**
     * Point d'application de l'hélice droite, en mètre
     */
    private Vec2 rightThruster;
    /**
     * Liste des positions de référence, dans l'ordre du fichier.
     * La première case est la première position de référence ...
     */
    private LinkedList<Reference> refTab;
    /**
     * Panneau pour l'affichage
     */
    private DrawingPanel panel;
    /**
     * Poussée maximum en Newton applicable par unité de thruster.
     */
    private float maxThrust;
    /**
     * Bruit maximum sur l'angle du doublet
     */
    private float OrientationNoise;
    /**
     * Bruit maximum sur les données des télémètres
     */
    private float DistanceMeterNoise;
    /**
     * Bruit maximum sur la vitesse du doublet
     */
    private float AccelerationNoise;
    /**
     * This generator is shared by all instances and not seeded, so runs with non-zero noise are
     * not repeatable.
     */
    private static Random rand = new Random();
    /**
     * Coût de la simulation
     */
    private float cost;
    /**
     * Densité du doublet
     */
    private float uavDensity;
    /**
     * Bornes de représentation de l'axe des X, en mètre
     */
    private float xAxisMin;
    private float xAxisMax;
    /**
     * Bornes de représentation de l'axe des Y, en mètre
     */
    private float yAxisMin;
    private float yAxisMax;

    /**
     * Initialise les objets de la simulation
     */
    private synchronized void initPhysicalObjects() {
        // The run length is the arrival time of the last reference. refTab must hold at least one
        // entry, because getLast throws on an empty list. Targets are expected in increasing time
        // order.
        maxStep = refTab.getLast().time;

        // Création du world avec la gravité
        Vec2 gravity = new Vec2(0.0f, -10.0f);
        // The second argument lets resting bodies sleep in JBox2D; the UAV body opts out of this
        // below.
        world = new World(gravity, true);

        // Init de la thrust
        thrust = new Thrust(0, 0);
        // time, cost and the world are rebuilt on every call, so each run starts from the same
        // initial state.
        time = 0;
        cost = 0.0f;

        //Create sol
        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.position.set(0.0f, 0.0f);
        Body groundBody = world.createBody(groundBodyDef);
        PolygonShape groundShape = new PolygonShape();
        FixtureDef groundFixtureDef = new FixtureDef();
        groundFixtureDef.shape = groundShape;
        groundFixtureDef.density = 0;
        groundFixtureDef.restitution = 0.4f;
        // The ground spans the configured x-axis bounds, so this method must run after the files
        // have been read.
        groundShape.setAsEdge(new Vec2(xAxisMin, 0), new Vec2(xAxisMax, 0)); //Sol à y = 0
        groundBody.createFixture(groundFixtureDef);
        
        // Creation de la forme du doublet
        PolygonShape dynamicShape = new PolygonShape();
        // The same vertex array drives both the collision shape and the outline drawn in
        // paintPhysicalObjects.
        dynamicShape.set(vertices, vertices.length);

        // Define the dynamic body fixture
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = dynamicShape;
        fixtureDef.density = uavDensity;


        // Creation de l'objet mobil
        BodyDef bd = new BodyDef();
        bd.type = BodyType.DYNAMIC;
        bd.angularDamping = 5.0f;
        bd.linearDamping = 0.1f;
        // The starting angle of π flips the body frame. The default rightThruster at local x = -2
        // sits at world x = +2, and local -y points up.
        bd.position.set(0, +4);
        bd.angle = (float) Math.PI;
        bd.allowSleep = false; // Cette ligne permet de laisser le body toujours actif meme sans mouvement. Dans le cas contraire,
        // le body tomberait en sommeil une fois que sa position serait fixe.

        m_body = world.createBody(bd);
        m_body.createFixture(fixtureDef);
    }

    /**
     * Constructeur de la classe
     *
     * @param targetFilename
     * @param config
     * @throws IOException
     */
    public PhysicalTestBox(String targetFilename, String config) throws IOException {
        this.refTab = new LinkedList<Reference>();
        // The first reference gets floorTime 0, so its segment starts at the beginning of the run.
        int previousTime = 0;

        //Config par défaut
        ArrayList<Vec2> tmpVertices = new ArrayList<Vec2>();
        vertices = new Vec2[5];
        vertices[0] = new Vec2(-2f, 0.5f);
        vertices[1] = new Vec2(-1f, -0.0f);
        vertices[2] = new Vec2(0.0f, 0.25f);
        vertices[3] = new Vec2(1f, -0f);
        vertices[4] = new Vec2(2f, 0.5f);
        this.maxThrust = 60.0f;
        this.OrientationNoise = 0.0f;
        this.DistanceMeterNoise = 0.0f;
        this.AccelerationNoise = 0.0f;
        this.rightThruster = new Vec2(-2f, 0.5f);
        this.leftThruster = new Vec2(2f, 0.5f);
        this.uavDensity = 4f;
        this.xAxisMin = -20f;
        this.xAxisMax = 20f;
        this.yAxisMin = 0f;
        this.yAxisMax = 60f;

        //Lecture du fichier de référence si défini
        if (targetFilename != null) {
            // on lit la suite de targets
            try (JsonReader reader = new JsonReader(new FileReader(targetFilename))) {
                // Two layouts are accepted: a bare array such as [{"100":[0,10]},{"250":[5,20]}],
                // or an object with "targets" holding that array plus optional "xAxis" and "yAxis"
                // given as [min,max].
                if (reader.peek().equals(JsonToken.BEGIN_ARRAY)) {
                    // fichier contenant uniquement le tableau des targets
                    reader.beginArray();
                    while (reader.peek() != JsonToken.END_ARRAY) {
                        reader.beginObject();
                        String key = reader.nextName();
                        // Each target object holds a single key, the arrival step as an integer. A
                        // non-numeric key throws NumberFormatException, which the catch below does
                        // not wrap.
                        int time = Integer.parseInt(key);
                        reader.beginArray();
                        float x = (float) reader.nextDouble();
                        float y = (float) reader.nextDouble();
                        reader.endArray();
                        reader.endObject();
                        this.refTab.add(new Reference(x, y, time, previousTime));
                        previousTime = time;
                    }
                    reader.endArray();
                } else {
                    // fichier objet : targets, xAxis, yAxis
                    reader.beginObject();
                    while (reader.peek() != JsonToken.END_OBJECT) {
                        if (reader.hasNext()) {
                            String key = reader.nextName();
                            if (key.equals("targets")) {
                                reader.beginArray();
                                while (reader.peek() != JsonToken.END_ARRAY) {
                                    reader.beginObject();
                                    key = reader.nextName();
                                    int time = Integer.parseInt(key);
                                    reader.beginArray();
                                    float x = (float) reader.nextDouble();
                                    float y = (float) reader.nextDouble();
                                    reader.endArray();
                                    reader.endObject();
                                    this.refTab.add(new Reference(x, y, time, previousTime));
                                    previousTime = time;
                                }
                                reader.endArray();
                            }
                            if (key.equals("xAxis")) {
                                reader.beginArray();
                                this.xAxisMin = (float) reader.nextDouble();
                                this.xAxisMax = (float) reader.nextDouble();
                                reader.endArray();
                            }
                            if (key.equals("yAxis")) {
                                reader.beginArray();
                                this.yAxisMin = (float) reader.nextDouble();
                                this.yAxisMax = (float) reader.nextDouble();
                                reader.endArray();
                            }
                        }
                    }
                    reader.endObject();
                }
            } catch (IOException e) {
                // Only IOException is rewrapped here, and that includes Gson's malformed-JSON
                // errors. IllegalStateException from an unexpected token passes through as is.
                throw new IOException("Erreur avec le fichier " + targetFilename);
            }
            // This is checked only when a target file is given.
            if (refTab.isEmpty()) {
                throw new IOException("Pas de target dans " + targetFilename);
            }
        } else {
            // Without a targets file, a single reference at the origin, reached at time 0:
            // evaluate, getTrajectory and show run no step, and the demo aims at the origin.
            this.refTab.add(new Reference(0, 0, 0, 0));
        }
        //Lecture de la config
        if (config != null) {
            try (JsonReader reader = new JsonReader(new FileReader(config))) {
                // Config is an object such as
                // {"pt":[[x,y],...],"leftThruster":[x,y],"maxThrust":60,"density":4}. Keys left
                // out keep the defaults set above.
                reader.beginObject();
                while (reader.peek() != JsonToken.END_OBJECT) {
                    if (reader.hasNext()) {
                        String key = reader.nextName();
                        if (key.equals("pt")) {
                            reader.beginArray();
                            while (reader.peek() != JsonToken.END_ARRAY) {
                                reader.beginArray();
                                float x = (float) reader.nextDouble();
                                float y = (float) reader.nextDouble();
                                reader.endArray();
                                tmpVertices.add(new Vec2(x, y));
                            }
                            reader.endArray();
                            // The "pt" list replaces the default five-point shape entirely.
                            this.vertices = new Vec2[tmpVertices.size()];
                            for (int i = 0; i < vertices.length; i++) {
                                vertices[i] = new Vec2(tmpVertices.get(i));
                            }
                        }
                        if (key.equals("leftThruster")) {
                            reader.beginArray();
                            float x = (float) reader.nextDouble();
                            float y = (float) reader.nextDouble();
                            reader.endArray();
                            this.leftThruster = new Vec2(x, y);
                        }
                        if (key.equals("rightThruster")) {
                            reader.beginArray();
                            float x = (float) reader.nextDouble();
                            float y = (float) reader.nextDouble();
                            reader.endArray();
                            this.rightThruster = new Vec2(x, y);
                        }
                        // These keys take a single number rather than an array.
                        if (key.equals("maxThrust")) {
                            this.maxThrust = (float) reader.nextDouble();
                        } else {
                            if (key.equals("OrientationNoise")) {
                                this.OrientationNoise = (float) reader.nextDouble();
                            } else {
                                if (key.equals("AccelerationNoise")) {
                                    this.AccelerationNoise = (float) reader.nextDouble();
                                } else {
                                    if (key.equals("DistanceMeterNoise")) {
                                        this.DistanceMeterNoise = (float) reader.nextDouble();
                                    } else {
                                        if (key.equals("density")) {
                                            this.uavDensity = (float) reader.nextDouble();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new IOException("Erreur avec le fichier " + config + " " + e.getLocalizedMessage());
            }
        }
        // Initialisation des paramètres de la simulation
        initPhysicalObjects();

        //creation du panneau
        panel = new DrawingPanel(this);
    }

    /**
     * Update un pas de physique
     *
     */
    private synchronized void step(ThrustCommand cmd) {
        // The world advances before the new command is computed, so forces applied at the end of
        // this call act in the next world.step. The first step runs under gravity alone. JBox2D
        // clears applied forces after each step by default, so they are reapplied on every call.
        world.step(timeStep, velocityIterations, positionIterations);
        // time is incremented first, so the reference and the cost use the time after this step.
        time++;

        //Récupération de la position de la cible
        Reference ref = fRef();
        Vec2 targetPos = new Vec2(ref.x, ref.y);

        //Cout
        Vec2 actualPos = m_body.getPosition();
        float actualDistance = distance(targetPos, actualPos);
        // The first 60% of a segment adds the distance, the rest adds its square, and from the
        // arrival time on each step adds the cube. Example with floorTime 100 and arrival 250:
        // steps 100 to 189 are linear and 190 to 249 are quadratic. fRef moves on at each arrival,
        // so the cube only applies past the last reference, which within maxStep steps means the
        // final step only. At 2 m the three penalties are 2, 4 and 8; below 1 m the higher powers
        // penalise less.
        if (time < ref.time) {
            if (time - ref.floorTime < 0.6f * (ref.time - ref.floorTime)) {
                this.cost += actualDistance; // pénalité rectiligne
            } else {
                this.cost += actualDistance * actualDistance; // pénalité quadratique
            }
        } else {
            this.cost += actualDistance * actualDistance * actualDistance; //Pénalité cube
        }

        //Calcul de la force appliquée à la cible
        Vec2 speed = m_body.getLinearVelocity();
        // The controller sees π minus the body angle, so the starting angle of π reads as 0 and
        // the sign is flipped. The angular velocity is negated to match.
        float rotation = ((float) Math.PI) - m_body.getAngle();
        float rotationSpeed = -m_body.getAngularVelocity();

        // Each input gets noise × nextFloat() added, a value in [0, noise), so the noise only ever
        // shifts values upwards. With all noise set to 0 the inputs are exact.
        thrust = cmd.getThrust(
                targetPos.x - actualPos.x + this.DistanceMeterNoise * rand.nextFloat(),
                targetPos.y - actualPos.y + this.DistanceMeterNoise * rand.nextFloat(),
                rotation + this.OrientationNoise * rand.nextFloat(),
                speed.x + this.AccelerationNoise * rand.nextFloat(),
                speed.y + this.AccelerationNoise * rand.nextFloat(),
                rotationSpeed + this.OrientationNoise * rand.nextFloat());

        //Application de la force
        float fLeft = Math.min(maxThrust, thrust.getLeftThrusterValue());
        float fRight = Math.min(maxThrust, thrust.getRightThrusterValue());
        // The force points along local -y; at the starting angle of π this becomes world +y, so
        // positive thrust lifts the body.
        Vec2 forceLeft = m_body.getWorldVector(new Vec2(0f, -fLeft));
        Vec2 forceRight = m_body.getWorldVector(new Vec2(0f, -fRight));
        // The application points are thruster offsets measured from the centre of mass, so unequal
        // thrust produces torque.
        Vec2 pointLeft = m_body.getWorldPoint(m_body.getLocalCenter().add(this.leftThruster));
        Vec2 pointRight = m_body.getWorldPoint(m_body.getLocalCenter().add(this.rightThruster));
        m_body.applyForce(forceLeft, pointLeft);
        m_body.applyForce(forceRight, pointRight);

    }

    // Classe de référence temporelle
    private class Reference {

        public final float x;
        public final float y;
        /**
         * Temps d'arrivée
         */
        public final int time;
        /**
         * Temps de départ, temps de la précédente target
         */
        public final int floorTime;

        public Reference(float x, float y, int time, int floorTime) {
            this.x = x;
            this.y = y;
            this.time = time;
            this.floorTime = floorTime;
        }

        public Reference(Reference ref, int time) {
            this.x = ref.x;
            this.y = ref.y;
            this.time = ref.time;
            this.floorTime = time;
        }

        public Vec2 getPos() {
            return new Vec2(x, y);
        }
    }

    /**
     * Retourne la référence courante
     *
     * @return
     */
    private Reference fRef() {
        // Returns the first reference whose arrival step is still ahead. With arrivals at 100 and
        // 250: times 0 to 99 give the first, 100 to 249 the second, and from 250 on the last
        // reference is kept.
        for (Reference ref : refTab) {
            if (time < ref.time) {
                return ref;
            }
        }
        return refTab.getLast();
    }

    /**
     * Distance entre 2 points
     *
     * @param p1
     * @param p2
     * @return
     */
    private static float distance(Vec2 p1, Vec2 p2) {
        return (float) Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
    }

    /**
     * Simule la commande et retourne la trajectoire obtenue
     *
     * @param cmd
     * @return
     */
    public Collection<Step> getTrajectory(ThrustCommand cmd) {
        Collection<Step> result = new ArrayList<Step>();
        // Initialisation des paramètres de la simulation
        initPhysicalObjects();
        Reference ref;
        for (int i = 0; i < maxStep; i++) {
            this.step(cmd);
            ref = fRef();
            Vec2 target = ref.getPos();
            Vec2 pos = m_body.getPosition();
            // One Step is recorded per simulated step, with time running from 1 to maxStep. The
            // angle follows the same π-minus-body-angle convention as the command input.
            result.add(new Step(new Point2D.Float(target.x, target.y), new Point2D.Float(pos.x, pos.y), (float) Math.PI - m_body.getAngle(), time));
        }
        return result;

    }

    /**
     * Runs maxStep steps from a fresh state and returns the cost accumulated over them.
     */
    public float evaluate(ThrustCommand cmd) {
        // Initialisation des paramètres de la simulation
        initPhysicalObjects();
        for (int i = 0; i < maxStep; i++) {
            this.step(cmd);
        }
        return this.cost;
    }

    public JPanel getDrawingPanel() {
        return this.panel;
    }

    /**
     * Methode de visualisation de la commande
     *
     * @param cmd
     */
    public void show(ThrustCommand cmd) {
        // Initialisation des paramètres de la simulation
        initPhysicalObjects();
        for (int i = 0; i < maxStep; i++) {
            this.step(cmd);
            panel.updateUI();
            // The 5 ms pause between steps sets the playback pace.
            try {
                // Rafraichissement du panel
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                Logger.getLogger(PhysicalTestBox.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        System.out.println("Cost : " + this.cost);
    }

    /**
     * Lance une demo de la simulation
     */
    public void launchDemo() {
        // Listener pour le controle au clavier
        KeyControl keyControl = new KeyControl(panel);

        // Initialisation des paramètres de la simulation
        initPhysicalObjects();

        //Boucle d'animation
        while (true) {
            // This loop never returns. After the last arrival, fRef keeps the last reference and
            // every step adds the cubic penalty.
            step(keyControl);
            panel.updateUI();
            try {
                // Rafraichissement du panel
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                Logger.getLogger(PhysicalTestBox.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Manual controller: the arrow keys change the two thrust levels, and getThrust ignores every
     * sensor input.
     */
    private class KeyControl implements ThrustCommand, KeyListener, MouseMotionListener {

        float leftThruster;
        float rightThruster;
        JPanel panel;

        public KeyControl(JPanel panel) {
            this.panel = panel;
            this.panel.addKeyListener(this);
            // Focusable so that the panel can receive key events.
            this.panel.setFocusable(true);
            leftThruster = 0;
            rightThruster = 0;
        }

        public Thrust getThrust(float xDist, float yDist, float rotation, float xSpeed, float ySpeed,
                float rotationSpeed) {
            return new Thrust(leftThruster, rightThruster);
        }

        public void keyTyped(KeyEvent ke) {
        }

        public void keyPressed(KeyEvent ke) {
            float count;
            // Ctrl steps by 0.01, Shift by 0.1, otherwise by 1; Ctrl wins when both are held.
            if ((InputEvent.CTRL_MASK & ke.getModifiers()) != 0) {
                count = 0.01f;
            } else {
                if ((InputEvent.SHIFT_MASK & ke.getModifiers()) != 0) {
                    count = 0.1f;
                } else {
                    count = 1;
                }
            }
            // Up and Down change both thrusters together, while Left and Right move them in
            // opposite directions. The fields are not clamped and can go below 0. Thrust turns
            // negatives into 0, but they must be raised back past 0 before thrust returns.
            switch (ke.getKeyCode()) {
                case KeyEvent.VK_LEFT:
                    leftThruster -= count;
                    rightThruster += count;
                    break;
                case KeyEvent.VK_DOWN:
                    leftThruster -= count;
                    rightThruster -= count;
                    break;
                case KeyEvent.VK_RIGHT:
                    leftThruster += count;
                    rightThruster -= count;
                    break;
                case KeyEvent.VK_UP:
                    leftThruster += count;
                    rightThruster += count;
                    break;
                default:
            }
        }

        /**
         * Handle the key-released event from the text field.
         */
        public void keyReleased(KeyEvent ke) {
        }

        public void mouseDragged(MouseEvent me) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void mouseMoved(MouseEvent me) {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }

    //***************** Getters
    public float getXAxisMin() {
        return xAxisMin;
    }

    public float getXAxisMax() {
        return xAxisMax;
    }

    public float getYAxisMin() {
        return yAxisMin;
    }

    public float getYAxisMax() {
        return yAxisMax;
    }

    private float getWidth() {
        return xAxisMax - xAxisMin;
    }

    private float getHeight() {
        return yAxisMax - yAxisMin;
    }

    /**
     * Convertis les coordonnées jbox2d en coordonnées graphiques
     *
     * @param vector
     * @return
     */
    private Point2D.Float convert4draw(Vec2 vector) {
        // x is shifted so that xAxisMin maps to 0, and y is flipped so that yAxisMax maps to 0. With
        // the default axes, world (0, 4) becomes (20, 56) m, or (200, 560) px at scale 10.
        return new Point2D.Float(vector.x - xAxisMin, yAxisMax - vector.y);
    }

    /**
     * Paint physical objects
     * @param g2d
     * @param scale
     */
    private synchronized void paintPhysicalObjects(Graphics g2d, int scale) {
        Point2D.Float p1 = new Point2D.Float();
        Point2D.Float p2 = new Point2D.Float();
        // Paint reference position
        Reference ref = fRef();
        Point2D.Float target = convert4draw(ref.getPos());
        // Paint object information
        Vec2 position = m_body.getPosition();
        g2d.setColor(Color.BLUE);
        // thrust is the one from the last step. initPhysicalObjects sets it to (0, 0), so painting
        // before the first step works.
        g2d.drawString("Thruster : " + thrust.toString(), 10, 30);
        g2d.drawString("Position : " + String.format("%2.2f", position.x) + ", " + String.format("%2.2f", position.y)
                + " | orientation : " + String.format("%2.2f", ((float) Math.PI) - m_body.getAngle()), 10, 50);
        g2d.setColor(Color.BLACK);
        g2d.drawString("Distance to target : " + String.format("%.2f", distance(ref.getPos(), position)), 10, 90);
        g2d.drawString("Remaining time : ", 10, 110);
        if (time < ref.time) {
            if (time - ref.floorTime < 0.6f * (ref.time - ref.floorTime)) {
                g2d.setColor(Color.GREEN);
            } else {
                g2d.setColor(Color.ORANGE);
            }
            // The bar length in pixels is the remaining steps divided by maxStep / 200, floored at
            // 1 so that short runs avoid a division by zero. Example: maxStep 1000 gives a divisor
            // of 5, so 100 remaining steps draw 20 px. The colours follow the linear and quadratic
            // cost phases.
            g2d.fillRect(120, 102, (ref.time - time) / Math.max(1, this.maxStep / 200), 10);
        }
        g2d.setColor(Color.RED);
        // Above one million the cost switches to the %g format to keep the label short.
        if (cost < 1000000) {
            g2d.drawString("Cost : " + String.format("%.2f", cost), 10, 130);
        } else {
            g2d.drawString("Cost : " + String.format("%.2g", cost), 10, 130);
        }
        // Paint target
        g2d.setColor(Color.RED);
        // Draws a circle 1 m across, centred on the target.
        g2d.drawOval(
                Math.round((target.x - 0.5f) * scale),
                Math.round((target.y - 0.5f) * scale),
                scale,
                scale);

        //Paint uav
        g2d.setColor(Color.BLACK);
        Transform xf = m_body.getTransform();
        for (int i = 0; i < vertices.length - 1; i++) {
            p1.setLocation(convert4draw(Transform.mul(xf, vertices[i])));
            p2.setLocation(convert4draw(Transform.mul(xf, vertices[i + 1])));
            g2d.drawLine(
                    Math.round(p1.x * scale),
                    Math.round(p1.y * scale),
                    Math.round(p2.x * scale),
                    Math.round(p2.y * scale));
        }
        // This is the closing edge from the first vertex back to the last; p2 still holds the last
        // vertex from the loop.
        p1.setLocation(convert4draw(Transform.mul(xf, vertices[0])));
        g2d.drawLine(
                    Math.round(p1.x * scale),
                    Math.round(p1.y * scale),
                    Math.round(p2.x * scale),
                    Math.round(p2.y * scale));

        //Paint thruster (size >= 0.5 => 4N )
        g2d.setColor(Color.BLUE);
        float fLeft = Math.min(maxThrust, thrust.getLeftThrusterValue());
        float fRight = Math.min(maxThrust, thrust.getRightThrusterValue());
        p1.setLocation(convert4draw(Transform.mul(xf, rightThruster)));
        // The line runs from the thruster to local y = f/8, which points down on screen at the
        // starting angle. It is drawn only when f/8 ≥ 0.5, i.e. when f ≥ 4 N. With f = 60 it ends
        // at local y = 7.5.
        p2.setLocation(convert4draw(Transform.mul(xf, new Vec2(rightThruster.x, fRight / 8))));
        if (fRight / 8 >= 0.5f) {
            g2d.drawLine(
                    Math.round(p1.x * scale),
                    Math.round(p1.y * scale),
                    Math.round(p2.x * scale),
                    Math.round(p2.y * scale));
        }

        p1.setLocation(convert4draw(Transform.mul(xf, leftThruster)));
        p2.setLocation(convert4draw(Transform.mul(xf, new Vec2(leftThruster.x, fLeft / 8))));
        if (fLeft / 8 >= 0.5f) {
            g2d.drawLine(
                    Math.round(p1.x * scale),
                    Math.round(p1.y * scale),
                    Math.round(p2.x * scale),
                    Math.round(p2.y * scale));
        }
    }

    private class DrawingPanel extends JPanel {

        private PhysicalTestBox testBox;
        /**
         * Pixels per metre.
         */
        private int scale = 10; // 1m <-> x px (DrawingPanel)

        public DrawingPanel(PhysicalTestBox testBox) {
            this.testBox = testBox;
            // The preferred size is 10*width by 10*height
            Dimension d = new Dimension((int) testBox.getWidth() * scale, (int) testBox.getHeight() * scale);
            // The cast applies to the width and height in metres before scaling, so fractional
            // metres are dropped. The default axes give 400 × 600 px.
            this.setPreferredSize(d);
        }

        @Override
        public void paint(Graphics g) {
            g.clearRect(0, 0, this.getWidth(), this.getHeight());
            testBox.paintPhysicalObjects(g, scale);

        }
    }
}
