/*
 * Colors points by line length, clamped over lengths 1 to 101: principal-diagonal points shift
 * from blue to red, and others from green to orange.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.Line;

import java.awt.Color;

public class Classic extends BaseColorScheme {
    @Override
    public String toString() {
        return "Classic";
    }

    @Override
    public Color getPointColor(Line p) {
        float l = Math.max(Math.min((p.length - 1.0f) / 100, 1.0f), 0);
        if (p.diagonalType == Line.DiagonalType.PRINCIPAL_DIAGONAL) {
            return new Color(l, 0.25f, 1.0f - l);
        }
        return new Color(l, 0.5f + l / 4.0f, 0);
    }
}
