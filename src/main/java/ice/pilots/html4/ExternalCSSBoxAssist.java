package ice.pilots.html4;

import java.awt.Graphics;

/**
 * Add-on painting for text: a class named by the property "ice.pilots.html4.GraphicExtension"
 * is created once and called after every chunk of text a TextBox paints, for instance to
 * underline or mark words.
 */
public interface ExternalCSSBoxAssist {

    /**
     * Called after the text box painted one chunk of its text.
     *
     * @param g      graphics of the line, translated so the chunk's top is at y 0
     * @param box    the text box being painted
     * @param width  width of the chunk in pixels
     * @param height content height of the chunk in pixels
     * @param x      x position of the chunk in g
     */
    void addonTextProcessing(Graphics g, TextBox box, int width, int height, int x);
}
