package torlaza.page

/**
 * Applies a quality chosen by the player and gives back the one in effect.
 */
interface ConfigProvider {
    /**
     * The returned quality may differ from the one asked for; show the returned one.
     */
    fun applyQuality(qualityCfg: QualityConfig): QualityConfig
}
