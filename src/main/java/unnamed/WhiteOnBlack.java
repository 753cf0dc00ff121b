/*
 * Draws every point white on black, while the inherited axis color is recomputed against black and
 * comes out darker than on white.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.Line;

import java.awt.Color;

public class WhiteOnBlack extends BaseColorScheme {
    @Override
    public String toString() {
        return "White on Black";
    }

    @Override
    public Color getPointColor(Line p) {
        return Color.white;
    }

    @Override
    public Color getBackgroundColor() {
        return Color.black;
    }
}
