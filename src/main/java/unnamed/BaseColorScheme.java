/*
 * Supplies default dot plot colors: a gray grid on white, with semi-transparent selection and
 * strand colors. Points are blue on the principal diagonal and green elsewhere. Subclasses
 * override single methods and inherit the rest.
 */
package unnamed;

import com.nordedex.plugins.emboss.dotplot.data.Line;

import java.awt.Color;

public class BaseColorScheme implements ColorScheme {
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    @Override
    public Color getGridColor() {
        return Color.gray;
    }

    @Override
    public Color getBackgroundColor() {
        return Color.white;
    }

    @Override
    public Color getSelectionColor() {
        return new Color(128, 128, 128, 128);
    }

    @Override
    public Color getPointColor(Line p) {
        if (p.diagonalType == Line.DiagonalType.PRINCIPAL_DIAGONAL) {
            return Color.blue;
        }
        return Color.green;
    }

    @Override
    public Color getForwardColor() {
        return new Color(64, 192, 192, 128);
    }

    @Override
    public Color getReverseColor() {
        return new Color(128, 144, 160, 128);
    }

    /**
     * Darkens a fixed light blue by half its distance from the background in each channel, keeping
     * alpha 128. On white the red becomes 177 - (255-177)/2 = 138, while on a black background
     * subclass it becomes 177 - 177/2 = 89.
     */
    @Override
    public Color getAxisColor() {
        Color bg = new Color(177, 193, 221, 128);
        Color base = getBackgroundColor();

        return new Color(bg.getRed() - Math.abs(base.getRed() - bg.getRed()) / 2,
                bg.getGreen() - Math.abs(base.getGreen() - bg.getGreen()) / 2,
                bg.getBlue() - Math.abs(base.getBlue() - bg.getBlue()) / 2,
                128);
    }
}
