/*
 * Holds a pair of thruster forces that can never be negative, since both constructors clamp values
 * below zero to zero, and exposes them with getters and a two-decimal string form.
 */
package dalvoTo;

public class Thrust {
    private float leftThruster;
    private float rightThruster;

    public Thrust(float leftThruster, float rightThruster) {
        // A request of -3 becomes 0; the upper bound, maxThrust, is applied by the caller of the
        // getters.
        this.leftThruster = Math.max(0, leftThruster);
        this.rightThruster = Math.max(0, rightThruster);
    }

    public Thrust(Thrust thrust) {
        this.leftThruster = Math.max(0, thrust.leftThruster);
        this.rightThruster = Math.max(0, thrust.rightThruster);
    }

    public float getLeftThrusterValue() {
        return leftThruster;
    }

    public float getRightThrusterValue() {
        return rightThruster;
    }
    
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("(");
        // String.format uses the default locale, so the decimal separator may be a comma.
        sb.append(String.format("%.2f", leftThruster)).append(", ").append(String.format("%.2f", rightThruster));
        sb.append(")");
        return sb.toString();
    }
    
}
