import javax.microedition.m3g.Graphics3D;

/** A 3D scene that DeviceInfo.render3D draws: called between bindTarget and releaseTarget. */
interface Scene3D {
    /**
     * g3D is already bound to the target, and the caller releases it after this returns.
     */
    void renderScene(Graphics3D g3D);
}
