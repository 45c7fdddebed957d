/** Several overlay drawables drawn in order, as one. */
final class CompositeDrawable implements Drawable {
    /**
     * add and remove each build a new array and assign it here, and neither writes into the
     * current array, so a draw already looping over its own copy finishes with the old array.
     */
    private Drawable[] chain;

    CompositeDrawable(Drawable[] chain) {
        this.chain = chain;
    }

    public void draw(Painter g, DrawContext dc) {
        // Reading the field once means an add or remove made while drawing takes effect only on
        // the next draw.
        Drawable[] c = chain;
        for (int i = 0; i < c.length; i++) {
            c[i].draw(g, dc);
        }
    }

    public void add(Drawable d) {
        Drawable[] c = new Drawable[chain.length + 1];
        System.arraycopy(chain, 0, c, 0, chain.length);
        c[chain.length] = d;
        chain = c;
    }

    private void remove(Drawable d) {
        for (int i = 0; i < chain.length; i++) {
            if (chain[i] == d) {
                Drawable[] c = new Drawable[chain.length - 1];
                System.arraycopy(chain, 0, c, 0, i);
                // Only the first entry identical to d is removed; for example, with length 3 and a
                // match at 1, element 0 is copied, then c.length - i = 1 element from index 2 goes
                // into c[1]. If d is not found, the chain stays as it was.
                System.arraycopy(chain, i + 1, c, i, c.length - i);
                chain = c;
                return;
            }
        }
    }

    /** Takes d out of the screen's overlay, whether it is the overlay itself or part of a chain. */
    static void detach(Screen screen, Drawable d) {
        Drawable overlay = screen.getOverlay();
        if (overlay == d) {
            screen.setOverlay(null);
        } else if (overlay instanceof CompositeDrawable) {
            CompositeDrawable cd = (CompositeDrawable) overlay;
            cd.remove(d);
            // After the removal, an empty chain clears the overlay and a chain of one is replaced
            // by its single drawable.
            if (cd.chain.length == 0) {
                screen.setOverlay(null);
            } else if (cd.chain.length == 1) {
                screen.setOverlay(cd.chain[0]);
            }
        }
    }
}
