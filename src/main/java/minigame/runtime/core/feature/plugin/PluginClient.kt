package minigame.runtime.core.feature.plugin

/**
 * What the player's choices on the game views ask of the page.
 */
interface PluginClient {
    /**
     * Each method answers one player choice on the game views.
     */
    fun onGameConfirm()

    fun onExitGame()

    fun onRetryGame(isSuccess: Boolean)
}
