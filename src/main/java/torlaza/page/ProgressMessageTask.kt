/*
 * Shows the given progress and message on the page's GameView; a null message becomes empty text.
 */
package torlaza.page

class ProgressMessageTask(
    val page: TorlaZaPage,
    val progress: Int,
    val message: String?
) : Runnable {
    override fun run() {
        val view: GameView = page.mFloatingView
        view.showMessage(progress, message ?: "", true)
    }
}
