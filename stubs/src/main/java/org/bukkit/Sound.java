// Stand-in for Paper's Sound: the names that the default config uses; valueOf throws
// IllegalArgumentException for any other name.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_CHIME,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    UI_BUTTON_CLICK
}
