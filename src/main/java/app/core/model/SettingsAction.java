package app.core.model;

/**
 * The actions offered on the settings screen, one per row.
 */
public enum SettingsAction {
    /**
     * Declaration order is not row order; SettingsAdapter adds the rows in its own order.
     */
    RATE_APP,
    FACEBOOK,
    TEXT_SIZE,
    CLEAR_HISTORY,
    CLEAR_FAVORITES,
    BILLING,
    SHARE
}
