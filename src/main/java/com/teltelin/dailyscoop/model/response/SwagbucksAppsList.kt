/*
 * Answer carrying the drawer's app list beside its status and message.
 */
package com.teltelin.dailyscoop.model.response

class SwagbucksAppsList : GeneralResponse() {
    var list: ArrayList<SwagbucksApps> = ArrayList()
}
