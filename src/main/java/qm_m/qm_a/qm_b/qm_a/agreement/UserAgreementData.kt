/*
 * Result of an agreement query, as consumed by the dialog and update callbacks.
 */
package qm_m.qm_a.qm_b.qm_a.agreement

data class UserAgreementData(
    val isCompulsory: Boolean,
    val appId: String,
    val version: String,
    val isSigned: Boolean,
    val title: String,
    val text: String,
    val linkInfos: List<AgreementLinkItem>
)
