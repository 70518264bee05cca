package dalvoTo;

/**
 * Called once per simulation step. Distances are the target minus the current position and may
 * include sensor noise.
 */
public interface ThrustCommand{
    
    /**
     * retourne la poussée appliquée à un temps donné
     * distances en m
     * @param xDist
     * @param yDist
     * @param rotation
     * @param xSpeed
     * @param ySpeed
     * @param rotationSpeed
     * @return 
     */
    Thrust getThrust(float xDist, float yDist, float rotation,
            float xSpeed, float ySpeed, float rotationSpeed);

}
