/** Something a Screen advances every frame while registered with registerAnimated. */
interface Animated extends Animation {
}
