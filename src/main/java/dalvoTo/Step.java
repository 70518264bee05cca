package dalvoTo;

import java.awt.geom.Point2D;

/**
 * Classe gérant un pas de simulation
 */
public class Step {
    // Position physique du véhicule
    private Point2D.Float position;
    // Position Cible
    private Point2D.Float target;
    // Orientation du véhicule
    private float angle;
    // Temps de simulation
    private int time;
    
    /**
     * Both points are copied, so later changes to the caller's points leave this step unchanged;
     * the getters return these copies directly. The angle is π minus the body angle.
     */
    public Step(Point2D.Float target,Point2D.Float position, float angle, int time) {
        this.position = new Point2D.Float(position.x, position.y);
        this.target = new Point2D.Float(target.x, target.y);
        this.angle = angle;
        this.time = time;
    }

    public Point2D.Float getPosition() {
        return position;
    }

    public Point2D.Float getTarget() {
        return target;
    }

    public int getTime() {
        return time;
    }

    public float getAngle() {
        return angle;
    }
    
    
    
}
