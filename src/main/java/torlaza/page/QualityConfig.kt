package torlaza.page

/**
 * One stream quality offered by the engine; resolution is the label shown to the player.
 */
data class QualityConfig(
    val id: Int,
    val bandwidthMax: Int,
    val bandwidthMin: Int,
    val isDefault: Boolean,
    val resolution: String,
    val fps: Int,
    val width: Int,
    val height: Int,
    val forVip: Boolean,
    val videoCodec: String,
    val superResolutionType: Int
)
