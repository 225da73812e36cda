package com.teltelin.dailyscoop.model.response

/**
 * The traffic server's answer: the check page's address when a check is requested, and the
 * score `s` when it is validated (1 pass, -1 incomplete, anything else fail).
 */
class TrafficValidateResponse {
    var url: String? = null
    var s: Int? = null
}
