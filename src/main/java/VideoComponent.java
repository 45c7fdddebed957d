/**
 * A component showing a player's video; ready once the player can show frames.
 */
public interface VideoComponent {
    /**
     * Reports whether the player can show frames yet.
     */
    boolean isReady();
}
