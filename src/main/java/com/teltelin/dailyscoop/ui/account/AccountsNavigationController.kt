package com.teltelin.dailyscoop.ui.account

import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.config.ApmConstants
import com.teltelin.dailyscoop.ui.account.inappweb.InAppWebView
import com.teltelin.dailyscoop.ui.login.LoginActivity
import com.teltelin.dailyscoop.utils.DeviceUtils

/**
 * Where each row of the account screen leads: the account's web pages open in the in-app web
 * view under their titles; settings and login are screens of their own. The member's own pages
 * (ledger, rewards, refer a friend) go through TOKEN_REDIRECT_URL with the token, as the GDPR
 * page does, so the server knows whose page to show.
 */
class AccountsNavigationController(private val account: MyAccount) {

    private fun openPage(url: String, titleId: Int) {
        InAppWebView.start(account, false, url, account.getString(titleId))
    }

    private fun openMemberPage(url: String, titleId: Int) {
        openPage(ApmConstants.TOKEN_REDIRECT_URL + "&mc=" + account.baseViewModel.getToken()
                + "&url=" + DeviceUtils.encodedString(url), titleId)
    }

    fun navigateToLedger() = openMemberPage(ApmConstants.LEDGER_URL, R.string.lbl_recent_activities)

    fun navigateToRewards() = openMemberPage(ApmConstants.REWARDS_URL, R.string.lbl_rewards)

    fun navigateToReferFriend() = openMemberPage(ApmConstants.REFER_FRIEND_URL, R.string.lbl_refer_friend)

    fun navigateToTerms() = openPage(ApmConstants.TERMS_URL, R.string.lbl_terms)

    fun navigateToPrivacyPolicy() = openPage(ApmConstants.PRIVACY_POLICY_URL, R.string.lbl_privacy_policy)

    fun navigateToCollectionInfo() = openPage(ApmConstants.COLLECTION_INFO_URL, R.string.lbl_collection_info)

    fun navigateToDoNotSell() = openPage(ApmConstants.DO_NOT_SELL_URL, R.string.lbl_do_not_sell)

    fun navigateToFinancialIncentives() =
            openPage(ApmConstants.FINANCIAL_INCENTIVES_URL, R.string.lbl_financial_incentives)

    fun navigateToAccessibilityPolicy() =
            openPage(ApmConstants.ACCESSIBILITY_POLICY_URL, R.string.lbl_accessibility_policy)

    fun navigateToHelp() = openPage(ApmConstants.HELP_URL, R.string.lbl_help)

    fun navigateToSettings() = SettingsActivity.open(account)

    fun navigateToLogin() = LoginActivity.open(account)
}
