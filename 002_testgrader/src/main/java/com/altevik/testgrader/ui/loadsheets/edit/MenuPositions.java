package com.altevik.testgrader.ui.loadsheets.edit;

import com.google.common.collect.Maps;

import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A store for remembering <i>window-independent</i> relative menu
 * positions (based on current menu items and separators) to reopen the menu.
 */
public final class MenuPositions
{
    /**
     * The map is keyed by menu shape, not by Menu instance. Any menus with the same counts of
     * items and separators share one stored position.
     */
    private Map<Integer,Integer> positions = Maps.newHashMap();

    // ------------------------------------------------------------------------

    /**
     * Returns the positive postion of the specified menu, or -1 if no saved
     * position can be found for the specified menu.
     *
     * This method will gracefully handle the case of {@code null} {@code menu}.
     *
     * @param menu an existing menu
     *
     * @return the previously-set menu position if this menu has been used
     *         before, or -1 if that is not the case
     */
    public int getPosition(Menu menu)
    {
        if (menu == null)
        {
            return -1;
        }

        // A menu shape with no stored position yields -1.
        return MapUtils.getIntValue(positions, menuKey(menu), -1);
    }

    // ------------------------------------------------------------------------

    /**
     * Sets the menu at the specified position. Note that if an existing position
     * is already set for the specified menu, that <i>existing value is retained</i>.
     *
     * This method will gracefully handle the case of {@code null} {@code menu}.
     *
     * @param menu the next menu to use
     *
     * @param postion the positive position to associate with the menu
     */
    public void setPosition(Menu menu, int position)
    {
        // Zero and negative positions are ignored and never stored.
        if ((menu == null) || (position <= 0))
        {
            return;
        }

        final int key = menuKey(menu);
        // Key 0 means the menu has no items. The first stored position for a shape wins, and later
        // calls never overwrite it.
        if ((key <= 0) || (positions.get(key) != null))
        {
            // Only add this key if the menu has items, and we have not yet
            // stored positions for a menu configured the same way before
            return;
        }

        // Store the postition
        positions.put(key, position);
    }

    // ------------------------------------------------------------------------

    /**
     * Returns an integer constructed from the count of regular menu items and
     * the count of separator menu items.
     *
     * @param menu the menu whose menu key shall be constructed
     *
     * @return the count of regular items shifted left by 8 bits, combined with
     *         the count of separators, or {@code 0} if {@code menu} has no items
     */
    private static int menuKey(Menu menu)
    {
        int regular = 0;
        int separators = 0;

        for (MenuItem item : menu.getItems())
        {
            if ((item.getStyle() & SWT.SEPARATOR) != 0)
            {
                separators++;
            }
            else
            {
                regular++;
            }
        }

        // Example: 3 regular items and 1 separator give (3 << 8) | 1 = 769.
        return ((regular << 8) | separators);
    }
}
