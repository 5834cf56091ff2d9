package launcher.accounts;

import java.awt.Color;
import java.awt.Component;

import launcher.Refreshable;

/**
 * The graphics section's container, in the middle column; hidden until that section is chosen.
 */
public class MenuPanel extends RoundedPanel implements Refreshable
{
    public MenuPanel()
    {
        super(20, 2, new Color(30, 30, 30, 180), new Color(90, 90, 90));
        // Below the motto, which the middle column's other views leave clear.
        setBounds(282, 124, 286, 308);
        // Null layout: children are placed by their own bounds.
        setLayout(null);
        setVisible(false);
    }

    /**
     * Shows the sub-panels, so the section is ready when the settings view opens it.
     */
    public void prepare()
    {
        // Shows only the direct children; the panel's own visibility is left as it is.
        for (Component component : getComponents()) {
            component.setVisible(true);
        }
    }

    @Override
    public void refresh()
    {
    }
}
