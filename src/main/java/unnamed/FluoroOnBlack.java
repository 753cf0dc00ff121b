/*
 * Draws the Fluoro colors on a black background instead of the inherited white.
 */
package unnamed;

import java.awt.Color;

public class FluoroOnBlack extends Fluoro {
    @Override
    public String toString() {
        return "Fluoro on Black";
    }

    @Override
    public Color getBackgroundColor() {
        return Color.black;
    }
}
