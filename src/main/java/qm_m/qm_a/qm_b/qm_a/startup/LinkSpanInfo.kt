package qm_m.qm_a.qm_b.qm_a.startup

/**
 * 协议文本中的链接：[text] 为要标记的文字，[url] 为点击后打开的地址
 */
data class LinkSpanInfo(val text: String, val url: String)
