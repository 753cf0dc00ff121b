/*
 * Declares the colors a dot plot needs: grid, background, selection, per-line points, forward,
 * reverse and axes.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.Line;

import java.awt.Color;

public interface ColorScheme {
    Color getGridColor();
    Color getBackgroundColor();
    Color getSelectionColor();
    Color getPointColor(Line p);
    Color getForwardColor();
    Color getReverseColor();
    Color getAxisColor();
}
