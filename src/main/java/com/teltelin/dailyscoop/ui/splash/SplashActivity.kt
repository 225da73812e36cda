/*
 * Decides which screen follows the splash. onCreate subscribes four observers to the view model's
 * streams and then starts the global-settings request. Each handler reacts to one response and
 * either starts the next request or opens another screen. The chain runs from settings to user
 * status when a token exists, then to the profile for a logged-in member, and otherwise falls back
 * to the advertiser lookup that opens login. Separately, onStart binds a companion app's user
 * service and hands its user to the view model, and onStop unbinds it.
 */
package com.teltelin.dailyscoop.ui.splash

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.view.WindowManager
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer
import com.teltelin.dailyscoop.base.BaseActivity
import com.teltelin.dailyscoop.model.remote.ApiResponse
import com.teltelin.dailyscoop.model.remote.ApiResponse.Status
import com.teltelin.dailyscoop.model.response.AdvertiserID
import com.teltelin.dailyscoop.model.response.Global
import com.teltelin.dailyscoop.model.response.GlobalSettingsResponse
import com.teltelin.dailyscoop.model.response.User
import com.teltelin.dailyscoop.ui.gdpr.GDPRActivity
import com.teltelin.dailyscoop.ui.home.Home
import com.teltelin.dailyscoop.ui.login.LoginActivity
import com.teltelin.dailyscoop.ui.update.UpdateActivity
import com.teltelin.dailyscoop.utils.DeviceUtils
import com.teltelin.dailyscoop.viewmodel.SplashViewModel
import com.teltelin.swagbucksmobile.IUserInterface
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.teltelin.dailyscoop.R

class SplashActivity:  BaseActivity() {
    private val TAG = SplashActivity::class.java.simpleName
    /**
     * Resolved through Koin on first access, which happens in onCreate.
     */
    private val mViewModel: SplashViewModel by lazy { getViewModel<SplashViewModel>() }
    private var mRemoteServiceConnection: ServiceConnection? = null
    private var mRemoteServiceBound = false
    /**
     * Assigned only in onServiceConnected, so reading it before the service connects throws.
     */
    private lateinit var iUserInterface: IUserInterface

    override fun getLayoutId(): Int {
        return 0
    }

    /**
     * Lazy, so the one instance created per activity is the one handed to observe.
     */
    private val globalSettingObserver by lazy {
        Observer<ApiResponse<GlobalSettingsResponse>> { globalSettingsResponse ->
            handleGlobalSettingsResponse(globalSettingsResponse)
        }
    }

    private val userStatusObserver by lazy {
        Observer<ApiResponse<User>> { userStatusResponse ->
            handleUserStatusResponse(userStatusResponse)
        }
    }

    private val advertiserIDResourceObserver by lazy {
        Observer<ApiResponse<AdvertiserID>> { advertiserResponse ->
            handleAdvertiserResponse(advertiserResponse)
        }
    }

    private val userResourceObserver by lazy {
        Observer<ApiResponse<User>> {
            userResource -> handleUserProfileFetched(userResource)
        }

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Device details are refreshed before any request is started.
        DeviceUtils.updateDeviceDetails(this)

        // statusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(R.color.colorPrimaryDark)
        }

        // observe all the observables
        mViewModel.getGlobalSettings().observe(this, globalSettingObserver)
        // All observers are registered with this activity as lifecycle owner, so they receive
        // values only while it is started.
        mViewModel.getUserStatus().observe(this, userStatusObserver)
        mViewModel.getAdvertiser().observe(this, advertiserIDResourceObserver)
        mViewModel.getUserProfile().observe(this, userResourceObserver)
        // start the global settings request
        mViewModel.executeGlobalSettingsRequest()
    }


    internal fun handleGlobalSettingsResponse(globalSettingsResponse: ApiResponse<GlobalSettingsResponse>?) {
        when (globalSettingsResponse?.status) {
            Status.SUCCESS -> {
                // shouldUpdateApp is true only for "0", so any other value opens the update screen
                // with that number; for example "2" calls UpdateActivity.open(this, 2) and ends
                // the splash.
                if (!shouldUpdateApp(globalSettingsResponse.data!!.message!!)) {
                    UpdateActivity.open(this, globalSettingsResponse.data!!.message?.XXAPPUPDATE!!.toInt())
                    finish()
                    return
                }
                // A stored token means the session can be checked; without one the advertiser
                // lookup leads straight to login.
                if (mViewModel.isTokenAvailable()) {
                    mViewModel.setUserStatusRequest()
                } else {
                    mViewModel.setAdvertiser()
                }
            }
            // Errors show a warning whose action closes the activity; loading and null statuses
            // are ignored.
            Status.ERROR -> {
                showWarnDialog { finish() }
            }
            else -> {
            }
        }
    }

    // "0" means the installed version needs no update
    private fun shouldUpdateApp(message: Global): Boolean {
        return message.XXAPPUPDATE.equals("0", ignoreCase = true)
    }

          internal fun  handleUserStatusResponse(userStatusResponse:ApiResponse<User>?){
                when(userStatusResponse?.status){
                Status.SUCCESS -> {
                      val user = userStatusResponse.data!!
                     // TextUtils.isEmpty is true for both null and "", so a member id is required
                     // as well as the loggedIn flag.
                     if(user.loggedIn &&!TextUtils.isEmpty(user.memberId)) {
                        mViewModel.executeUserProfileRequest()
                    } else {
                       mViewModel.setAdvertiser()
                      }
                }
            Status.ERROR -> {
                showWarnDialog { finish() }
            }
            else -> {
            }
          }
      }

     internal fun handleUserProfileFetched(userResource: ApiResponse<User>?){
           when(userResource?.status){
               // Only loading is skipped; every other status, including an error, falls through to
               // the checks below.
               Status.LOADING ->{
                   return
               }
               else -> {
               }
           }

          // Missing data, a null member id or an empty member id all open login, so an error
          // response without data lands there too.
          if(userResource!!.data == null || userResource.data!!.memberId == null
                  || ("" == userResource.data!!.memberId)){
              LoginActivity.open(this)
              return
          }
          val user = userResource.data!!
         // Consent is requested only when the user is a GDPR member and still needs consent;
         // otherwise the home screen opens.
         if(user.isGdprMember && user.needsGdprConsent){
             GDPRActivity.open(this)
             finish()
          }else {
             Home.open(this)
              finish()
         }
      }

     internal fun handleAdvertiserResponse(advertiserResponse: ApiResponse<AdvertiserID>?){
            when(advertiserResponse?.status){
                Status.ERROR ->{
                    showWarnDialog { finish() }
                }
                Status.SUCCESS ->{
                    // The email address from the advertiser response is passed on to the login
                    // screen.
                    val advertiser = advertiserResponse.data!!
                    val emailaddress = advertiser.emailaddress
                    LoginActivity.open(this, emailaddress)
                }
                else -> {
                }
            }
       }


    /**
     * Binds the companion app's user service. Its signed-in user is saved for the login screen,
     * which offers to continue as that user. A companion that is missing leaves the bind false.
     */
    override fun onStart() {
        super.onStart()
        // A new connection object is built on every start, replacing the previous one.
        mRemoteServiceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                iUserInterface = IUserInterface.Stub.asInterface(service)
                // The companion's user is read as soon as the binder arrives and stored through
                // the view model.
                mViewModel.saveAidlUser(iUserInterface.user)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
            }
        }
        // The action is the interface's class name, and setPackage limits the match to that one
        // package; bindService returns false when nothing matches.
        mRemoteServiceBound = bindService(Intent(IUserInterface::class.java.name).setPackage("com.teltelin.swagbucksmobile"),
                mRemoteServiceConnection!!, Context.BIND_AUTO_CREATE)
    }

    /**
     * This is called when the overall state of this activity is changed from
     * started to stopped.
     */
    override fun onStop() {
        super.onStop()
        // Unbinding happens only when the bind in onStart succeeded.
        if (mRemoteServiceConnection != null && mRemoteServiceBound) {
            Log.d(TAG, "remote service regularly disconnected")
            unbindService(mRemoteServiceConnection!!)
        }
    }

    override fun onViewsInitialized(binding: ViewDataBinding, savedInstanceState: Bundle?) {
    }
}
