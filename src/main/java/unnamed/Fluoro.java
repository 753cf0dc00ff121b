/*
 * Draws cyan principal-diagonal points, magenta other points, and half-transparent blue and yellow
 * for forward and reverse. The axis reuses the reverse color, and the background, grid and
 * selection come from the base scheme.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.Line;

import java.awt.Color;

public class Fluoro extends BaseColorScheme {
    @Override
    public String toString() {
        return "Fluoro";
    }

    @Override
    public Color getPointColor(Line p) {
        if (p.diagonalType == Line.DiagonalType.PRINCIPAL_DIAGONAL) {
            return Color.cyan;
        }
        return Color.magenta;
    }

    @Override
    public Color getForwardColor() {
        return new Color(0, 0, 255, 128);
    }

    @Override
    public Color getReverseColor() {
        return new Color(255, 255, 0, 128);
    }

    @Override
    public Color getAxisColor() {
        return getReverseColor();
    }
}
