/*
 * Cubic easing curves: each method maps elapsed time t within duration d to a value that moves
 * from b at t=0 to b+c at t=d.
 */
package nobo.svideop.videotracks;

public class Easing {

    public double easeIn(double t, double b, double c, double d) {
        return c * (t /= d) * t * t + b;
    }

    public double easeOut(double t, double b, double c, double d) {
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

    public double easeInOut(double t, double b, double c, double d) {
        // At t=d/2 the scaled t is exactly 1, so the second branch runs and returns b+c/2.
        if ((t /= d / 2) < 1) return c / 2 * t * t * t + b;
        return c / 2 * ((t -= 2) * t * t + 2) + b;
    }
}
