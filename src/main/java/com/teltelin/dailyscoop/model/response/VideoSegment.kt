package com.teltelin.dailyscoop.model.response

/**
 * The rating of one ad flow (engagement 0 continue, 1 like, 2 dislike) with its fill records,
 * sent as the JSON body of the video segment call. sig is set by RequestParams.getSegmentRequest.
 */
class VideoSegment(var engagement: Int, var cxid: Long, var adData: Array<AdData>) {
    var sig: String? = null

    class AdData(var networkID: Int, var fills: Int, var unfills: Int)
}
