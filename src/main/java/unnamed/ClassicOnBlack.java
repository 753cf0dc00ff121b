/*
 * Uses the length-based Classic point colors on a black background.
 */
package unnamed;

import java.awt.Color;

public class ClassicOnBlack extends Classic {
    @Override
    public String toString() {
        return "Classic on Black";
    }

    @Override
    public Color getBackgroundColor() {
        return Color.black;
    }
}
