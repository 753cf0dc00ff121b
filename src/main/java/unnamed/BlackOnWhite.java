/*
 * Inherits every base color except points, which are always black whatever the line.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.Line;

import java.awt.Color;

public class BlackOnWhite extends BaseColorScheme {
    @Override
    public String toString() {
        return "Black on White";
    }

    @Override
    public Color getPointColor(Line p) {
        return Color.black;
    }
}
