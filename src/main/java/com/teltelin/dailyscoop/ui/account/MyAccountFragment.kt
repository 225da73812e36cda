/*
 * Shows the account screen: it fills the user's name, picture and balance first from the cached
 * session and then from the view model's profile response, and sends each tapped row to the
 * navigation controller. Logout is a chain of steps. A confirm dialog and network check lead to
 * BaseActivity.initiateLogout(). A successful logout response starts the advertiser ID request,
 * and a successful advertiser response opens LoginActivity with the returned email. Progress is
 * shown while each request is LOADING and cleared on success or error.
 */
package com.teltelin.dailyscoop.ui.account

import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.teltelin.dailyscoop.R
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.base.BaseFragment
import com.teltelin.dailyscoop.base.loadImage
import com.teltelin.dailyscoop.config.FlavourConstant
import com.teltelin.dailyscoop.databinding.FragmentAccountBinding
import com.teltelin.dailyscoop.model.UserSession
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.response.AdvertiserID
import com.teltelin.dailyscoop.model.response.GeneralResponse
import com.teltelin.dailyscoop.model.response.User
import com.teltelin.dailyscoop.ui.common.Dialogs
import com.teltelin.dailyscoop.ui.login.LoginActivity
import com.teltelin.dailyscoop.utils.ConnectionUtils
import com.teltelin.dailyscoop.viewmodel.MyAccountViewModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/**
 * Handles clicks for every row itself through View.OnClickListener, branching on the view id.
 */
class MyAccountFragment : BaseFragment(), View.OnClickListener {

    private lateinit var mBinding: FragmentAccountBinding
    private val mMyAccountViewModel: MyAccountViewModel by viewModel()
    /**
     * Koin's inject is lazy, so the cast to MyAccount runs on first use. The hosting activity must
     * be a MyAccount by then, or the cast throws ClassCastException.
     */
    val mNavigationController: AccountsNavigationController by inject {
        parametersOf(activity as MyAccount)
    }

    /**
     * Lazy, so each fragment keeps one observer instance per stream. LiveData ignores a repeat
     * observe() of the same observer with the same owner, so onViewsInitialized running again adds
     * no duplicate observer.
     */
    private val userProfileObserver: Observer<ApiResponse<User>> by lazy {
        Observer<ApiResponse<User>> { response -> handleUserProfile(response) }
    }
    private val userLogOutObserver: Observer<ApiResponse<GeneralResponse>> by lazy {
        Observer<ApiResponse<GeneralResponse>> { response -> handleUserLogout(response) }
    }
    private val advertiserObserver: Observer<ApiResponse<AdvertiserID>> by lazy {
        Observer<ApiResponse<AdvertiserID>> { response -> handleAdvertiserResponse(response) }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_account
    }

    /**
     * The order matters: the observers are registered and the cached user is shown before
     * executeLoggedInUserMemberId() starts the fresh profile request.
     */
    override fun onViewsInitialized(binding: ViewDataBinding, view: View) {
        mBinding = binding as FragmentAccountBinding
        mListener?.toolbar?.setTitle(R.string.lbl_account)

        mBinding.accountLogoutButton.setOnClickListener(this)
        mBinding.accountUserLyt.setOnClickListener(this)
        mBinding.recentActivities.setOnClickListener(this)
        mBinding.redeem.setOnClickListener(this)
        mBinding.referFriend.setOnClickListener(this)
        mBinding.terms.setOnClickListener(this)
        mBinding.privacyPolicy.setOnClickListener(this)
        mBinding.collectionTv.setOnClickListener(this)
        mBinding.doNotSellTv.setOnClickListener(this)
        mBinding.incentivesTv.setOnClickListener(this)
        mBinding.accessibilityTv.setOnClickListener(this)
        mBinding.help.setOnClickListener(this)
        mBinding.tvSetting.setOnClickListener(this)
        // The IS_MY_POINT flavour hides the referral row together with its divider line and gives
        // the redeem row a points label.
        if (FlavourConstant.IS_MY_POINT) {
            mBinding.referFriend.visibility = View.GONE
            mBinding.referfriendLine.visibility = View.GONE
            mBinding.redeem.setText(R.string.lbl_redeem_points)
        } else {
            mBinding.referFriend.visibility = View.VISIBLE
            mBinding.referfriendLine.visibility = View.VISIBLE
            mBinding.redeem.setText(R.string.lbl_redeem_sb)
        }
        observeViewModel()
        setDataFromPreference()
        mMyAccountViewModel.executeLoggedInUserMemberId()
    }

    private fun observeViewModel() {
        // Observed with the fragment itself as lifecycle owner, not the view's lifecycle owner.
        mMyAccountViewModel.userProfile.observe(this, userProfileObserver)
        mMyAccountViewModel.userLogOut.observe(this, userLogOutObserver)
        mMyAccountViewModel.advertiser.observe(this, advertiserObserver)
    }

    private fun setDataFromPreference() {
        // With no cached user, the labels keep their layout defaults until a successful profile
        // response arrives.
        val user = UserSession.user
        if (user != null) {
            mBinding.user = user
            loadUserOnUi(user)
        }
    }

    /**
     * Only SUCCESS changes the UI; LOADING and ERROR are ignored. A success is expected to carry
     * non-null data, because of the !! below.
     */
    fun handleUserProfile(userResource: ApiResponse<User>) {
        when (userResource?.status) {
            ApiResponse.Status.SUCCESS -> {
                loadUserOnUi(userResource.data!!)
            }
            else -> {}
        }
    }

    private fun loadUserOnUi(user: User) {
        // userName must not be null. A blank name leaves whatever text the label already shows.
        if (!user.userName!!.trim().isBlank())
            mBinding.accountSwagName.text = user.userName
        if (user.profile != null) {
            mBinding.accountUserIv.loadImage(context!!, user.profile!!)
        }
        // Both branches format the same swagbucks value; only the flavour's format string differs.
        if (FlavourConstant.IS_MY_POINT) {
            mBinding.accountSwagSb.text = String.format(getString(R.string.lbl_formatted_points),
                    user.swagbucks)
        } else {
            mBinding.accountSwagSb.text = String.format(getString(R.string.lbl_formatted_sb),
                    user.swagbucks)
        }
    }

    /**
     * Handles the logout stream: LOADING shows the signing-out progress and ERROR shows the simple
     * dialog.
     */
    fun handleUserLogout(generalResponseResource: ApiResponse<GeneralResponse>) {
        when (generalResponseResource?.status) {
            ApiResponse.Status.LOADING ->
                (context as BaseActivity).showProgress(getString(R.string.progress_signing_out))
            ApiResponse.Status.SUCCESS -> {
                (context as BaseActivity).hideProgress()
                // The progress is hidden here, and the advertiser request's own LOADING state
                // shows it again until that request finishes.
                mMyAccountViewModel.executeAdvertiserID()
            }

            ApiResponse.Status.ERROR -> {
                (context as BaseActivity).hideProgress()
                (context as BaseActivity).showSimpleDialog()
            }
            else -> {}
        }
    }

    fun handleAdvertiserResponse(getAdvertiserResponse: ApiResponse<AdvertiserID>) {
        when (getAdvertiserResponse?.status) {
            ApiResponse.Status.LOADING -> (context as BaseActivity).showProgress()
            ApiResponse.Status.SUCCESS -> {
                (context as BaseActivity).hideProgress()
                // The email may be null if the response has no data, and it is passed to
                // LoginActivity.open unchanged.
                var email = getAdvertiserResponse?.data?.emailaddress
                LoginActivity.open(requireContext(), email)
            }

            ApiResponse.Status.ERROR -> {
                (context as BaseActivity).hideProgress()
                (context as BaseActivity).showSimpleDialog()
            }
            else -> {}
        }
    }

    /**
     * Most rows go through open() with a string tag, so the network check applies to them.
     * Settings navigates directly with no connectivity check. Logout asks for confirmation first.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.refer_friend -> {
                open("referFriend")
            }

            R.id.privacy_policy -> {
                open("privacy-policy")
            }

            R.id.terms -> {
                open("terms")
            }

            R.id.collectionTv -> {
                open("collection")
            }

            R.id.do_not_sellTv -> {
                open("donotsell")
            }
            R.id.accessibilityTv -> {
                // This tag must match the spelling checked in open() exactly, or the tap does
                // nothing.
                open("accessbility")
            }

            // Connectivity is checked only after the user confirms. Offline, the simple dialog is
            // shown and no logout starts.
            R.id.account_logout_button -> {
                Dialogs.ask(activity, getString(R.string.msg_ask_logout),
                        object : Dialogs.OnUserCallback {
                            override fun cancel() {}
                            override fun ok() {
                                // initiate the log out
                                if (ConnectionUtils.isNetWorkAvailable(activity!!.applicationContext)) {
                                    (context as BaseActivity).showProgress(getString(R.string.progress_signing_out))
                                    (context as BaseActivity).initiateLogout()
                                } else {
                                    (context as BaseActivity).showSimpleDialog()
                                }
                            }
                        })
            }
            R.id.redeem -> {
                open("rewards")
            }
            R.id.incentivesTv -> {
                open("notice")
            }
            R.id.help -> {
                open("help-center")
            }
            R.id.recent_activities -> {
                open("ledger")
            }
            R.id.tv_setting->{
                mNavigationController.navigateToSettings()
            }
        }
    }

    /**
     * Offline, it shows the simple dialog and does not navigate. Online, it compares the tag
     * against fixed strings in order, and a tag that matches none does nothing.
     */
    private fun open(tag: String) {
        if (!ConnectionUtils.isNetWorkAvailable(context!!)) {
            (context as BaseActivity).showSimpleDialog()
        } else {
            if (tag == "ledger")
                mNavigationController.navigateToLedger()
            else if (tag == "rewards")
                mNavigationController.navigateToRewards()
            else if (tag == "referFriend")
                mNavigationController.navigateToReferFriend()
            else if (tag == "terms")
                mNavigationController.navigateToTerms()
            else if (tag == "privacy-policy")
                mNavigationController.navigateToPrivacyPolicy()
            else if (tag == "collection")
                mNavigationController.navigateToCollectionInfo()
            else if (tag == "donotsell")
                mNavigationController.navigateToDoNotSell()
            else if (tag == "notice")
                mNavigationController.navigateToFinancialIncentives()
            else if (tag == "accessbility")
                mNavigationController.navigateToAccessibilityPolicy()
            else if (tag == "help-center") {
               mNavigationController.navigateToHelp()
            } else if (tag == LoginActivity.TAG) {
                mNavigationController.navigateToLogin()
            }

        }
    }

    companion object {
        /**
         * Uses the fully qualified class name, which is unique to this fragment.
         */
        val TAG: String = MyAccountFragment::class.java.name

        /**
         * Creates the fragment with no arguments; everything it shows comes from UserSession and
         * the view model.
         */
        fun create(): MyAccountFragment {
            return MyAccountFragment()
        }
    }
}
