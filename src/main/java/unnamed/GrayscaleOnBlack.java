/*
 * Reverses Grayscale for a black background, so brightness rises with length. Length 1 gives 0.1,
 * and length 91 or more gives white.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.Line;

import java.awt.Color;

public class GrayscaleOnBlack extends ClassicOnBlack {
    @Override
    public String toString() {
        return "Grayscale on Black";
    }

    @Override
    public Color getPointColor(Line p) {
        float g = Math.max(Math.min(((p.length - 1.0f) / 100) + 0.1f, 1.0f), 0);

        return new Color(g, g, g);
    }
}
