package qm_m.qm_a.qm_b.qm_a.agreement

/**
 * 协议中的链接：[text] 为协议正文中的文字，[url] 为其链接地址
 */
data class AgreementLinkItem(val text: String, val url: String)
