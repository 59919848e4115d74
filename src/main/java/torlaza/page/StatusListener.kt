package torlaza.page

/**
 * Supplied by the runtime; config is the menu-button layout as JSON text.
 */
interface StatusListener {
    /**
     * May be null when the runtime supplies no menu-button layout.
     */
    val config: String?
}
