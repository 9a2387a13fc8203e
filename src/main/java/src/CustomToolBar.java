package src;

import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;

/**
 * Tool bar that paints an image as its background: the horizontal image while the bar lies
 * horizontally and the vertical one once it has been dragged to a side.
 */
public class CustomToolBar extends JToolBar {
    private ImageIcon horizontalIcon;
    private ImageIcon verticalIcon;

    /**
     * A null icon paints no image for that orientation.
     */
    public CustomToolBar(ImageIcon horizontalIcon, ImageIcon verticalIcon) {
        this.horizontalIcon = horizontalIcon;
        this.verticalIcon = verticalIcon;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        ImageIcon icon = (getOrientation() == HORIZONTAL) ? horizontalIcon : verticalIcon;
        // The image is stretched over the whole bar, whatever its size.
        if (icon != null)
            g.drawImage(icon.getImage(), 0, 0, getWidth(), getHeight(), this);
    }
}
