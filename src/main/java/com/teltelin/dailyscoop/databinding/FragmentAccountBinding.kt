/*
 * Holds direct references to the account screen's views, each looked up by id once in the
 * constructor, and keeps the shown user name in step with the user property. Every lookup is
 * asserted non-null with !!, so the layout must contain every listed id or construction throws a
 * NullPointerException. Setting user writes the name straight into accountSwagName, and nothing
 * else in the class reads the stored user.
 */
package com.teltelin.dailyscoop.databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.model.response.User

class FragmentAccountBinding(root: View) : ViewDataBinding(root) {
    val accountUserLyt: LinearLayout = root.findViewById(R.id.account_user_lyt)!!
    val accountUserIv: ImageView = root.findViewById(R.id.account_user_iv)!!
    val accountSwagName: TextView = root.findViewById(R.id.account_swag_name)!!
    val accountSwagSb: TextView = root.findViewById(R.id.account_swag_sb)!!
    val recentActivities: TextView = root.findViewById(R.id.recent_activities)!!
    val redeem: TextView = root.findViewById(R.id.redeem)!!
    val referFriend: TextView = root.findViewById(R.id.refer_friend)!!
    val referfriendLine: View = root.findViewById(R.id.referfriend_line)!!
    val terms: TextView = root.findViewById(R.id.terms)!!
    val privacyPolicy: TextView = root.findViewById(R.id.privacy_policy)!!
    val collectionTv: TextView = root.findViewById(R.id.collectionTv)!!
    val doNotSellTv: TextView = root.findViewById(R.id.do_not_sellTv)!!
    val incentivesTv: TextView = root.findViewById(R.id.incentivesTv)!!
    val accessibilityTv: TextView = root.findViewById(R.id.accessibilityTv)!!
    val help: TextView = root.findViewById(R.id.help)!!
    val tvSetting: TextView = root.findViewById(R.id.tv_setting)!!
    val accountLogoutButton: Button = root.findViewById(R.id.account_logout_button)!!

    var user: User? = null
        set(value) {
            field = value
            // A null user, or one whose userName is null, blanks the name instead of leaving the
            // previous user's text on screen.
            accountSwagName.text = value?.userName ?: ""
        }
}
