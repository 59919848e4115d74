package minigame.runtime.core.feature.page.floatview

/**
 * Load progress shown to the player: it never goes back, and stops once full until reset.
 */
class GameState {
    var progress = 0
    var stopped = false

    fun toPercent(value: Int): Int {
        // Example: 40 then 30 keeps 40, while 150 is clamped to 100 and stops further updates.
        if (!stopped) progress = maxOf(progress, value.coerceIn(0, 100))
        stopped = progress >= 100
        return progress
    }
}
