package com.tellerel.core.beans

/** The backend's reply to a WeChat login: the login fields, or errcode and errmsg. */
class WXBean(
    var errcode: String? = null,
    var errmsg: String? = null,
    var access_token: String? = null,
    var expires_in: Long? = null,
    var openid: String? = null
)
