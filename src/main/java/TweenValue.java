/**
 * A TweenValue is a class which creates a variable that can be updated in between two values (linear)
 *  or accelerated towards a destination.
 */
public final class TweenValue {
    private int mode; // 0 - linear, 1 - speed up and slow down, 2 - decelerating

    private int from;
    private int to;

    private int duration;
    private long startTime;
    
    // This applies if mode==2
    private float initialVelocity;
    private float acceleration;

    private TweenValue(int from,int to,int duration){
        this.from=from;
        this.to=to;
        this.duration=duration;
    }

    /**
     * Used for mode==2, the duration is the time it takes the given acceleration to bring the speed down to zero
     * @param from The value this TweenValue starts at
     * @param initialSpeed The initial speed
     * @param acceleration The applied acceleration
     */
    private TweenValue(int from,float initialSpeed,float acceleration){
        this.from=from;
        this.initialVelocity=initialSpeed;
        this.acceleration=acceleration;
        // This is the time until the speed reaches zero, e.g. speed 2 and acceleration 0.004 per
        // ms give 500 ms. Acceleration must be positive; zero gives Integer.MAX_VALUE.
        this.duration=(int)(Math.abs(initialSpeed)/acceleration);
    }
    
    /**
     * Creates a linear TweenValue, the value changes at a constant rate from from to to during the given duration in milliseconds.
     */
    public static TweenValue linear(int from,int to,int duration){
        TweenValue v=new TweenValue(from, to,duration);
        v.mode=0;
        return v;
    }

    /**
     * Creates a ease in ease out TweenValue, the value sets off slowly then quickens growth and slows down towards end value.
     * 
     * The value accelerates uniformly during the first half of the duration (y=a*x*x/2) and
     * decelerates uniformly during the second half, where a=|to-from|/((D/2)*(D/2)).
     */
    public static TweenValue easeInOut(int from,int to,int duration){
        TweenValue v=new TweenValue(from, to,duration);
        v.mode=1;
        return v;
    }
    
    /**
     * Returns a Tween value that decelerates, this TweenValue will not end at a fixed value but will continue forever with constant acceleration.
     * 
     * The equation is simply:
     * y=S+Vo*x - a*x*x/2 where a is the (positive) acceleration we want to apply, Vo the absolute initial speed,
     * mirrored for negative initial speeds.
     * 
     */
    public static TweenValue decelerating(int from,float initialSpeed,float acceleration){
        TweenValue v=new TweenValue(from, initialSpeed,acceleration);
        v.mode=2;
        return v;
    }
    
    /**
     * Restarts this tween value starting again at the initial value.
     * If the tween value is linear this means the TweenValue will start again at linear speed, if it is easeInOut,
     * the value will start again at 0 speed or if it is decelerating it will start again at the initial speed given
     */
    public final void restart(){
        // startTime is 0 until this is called, so a new tween reports finished at once. Call
        // restart() before reading values.
        startTime=System.currentTimeMillis();
    }

    /**
     * Checks if the tween value has finished
     */
    public final boolean isFinished(){
        long now=System.currentTimeMillis();
        if (now>startTime+duration)
            return true;
        return false;
    }
    
    /**
     * Returns the current value of this TweenValue, may change between calls
     */
    public final int currentValue(){
        if (mode==1){
            final int len=Math.abs(to-from);
            float x_2=duration/2.0F;
            if (isFinished())
                return to;
            // Clamped so the formulas below never run past the duration.
            float time=Math.min((int)(System.currentTimeMillis()-startTime), duration);
            // Example: from 0 to 100 over 1000 ms gives x_2=500 and a=0.0004. The value is 12 at
            // 250 ms, 50 at 500 ms and 87 at 750 ms.
            float acceleration=len/(x_2*x_2);
            if (from<to){
                if (time>x_2){
                    // Second half of ease in out equation, between D/2 and D
                    return from+(int)(acceleration*(-x_2*x_2+2*x_2*time-time*time/2));
                }
                // First half, y(x)=a*x*x/2
                return from+(int)(acceleration*time*time/2);
            }
            else {
                // Mirrored time lets a descending tween reuse the ascending curve measured up from
                // to.
                time=duration-time;
                // Targets smaller
                if (time>x_2){
                    // When time>x_2, we treat this as a reverse slow down
                    return to+(int)(acceleration*(-x_2*x_2+2*x_2*time-time*time/2));
                }
                // When time<x_2, we treat this as a speed up at reverse speed
                return to+(int)(acceleration*time*time/2);
            }
        }
        else if (mode==2){
            int time=(int)(System.currentTimeMillis()-startTime);
            // With d decelerating we use y=Vo*x-a*x*x/2
            int pos=(int)(Math.abs(initialVelocity)*time-acceleration*((float)time*time/2.0F));
            if (initialVelocity<0)
                pos=-pos;
            return from+pos;
        }
        if (isFinished())
            return to;
        float x_2=duration;
        // linear y=a*x
        float time=(int)(System.currentTimeMillis()-startTime);
        int d=(to-from);
        // Example: from 10 to 30 over 200 ms gives 15 at 50 ms. The result is clamped to to below.
        int ret=(int)((from+time/x_2*d));
        if (to<from)
            return Math.max(to, ret);
        return Math.min(to, ret);
    }
}
