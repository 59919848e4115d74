package torlaza.page

class GameOptions(val gameInfo: GameInfo) {

    /**
     * gameData and downloadInfo may be null; gameId and gameName are required.
     */
    class GameInfo(
        val gameId: String,
        val gameName: String,
        val gameData: String?,
        val downloadInfo: DownloadInfo? = null
    ) {
        /**
         * Written by the page for each start, so the engine's answer can be matched to its caller.
         */
        var callbackId = 0
    }

    class DownloadInfo(val downloadUrl: String?)
}
