/*
 * Declares a Koin module for UI objects: LogInValidator is shared, and every other type gets a new
 * instance on each request, mostly built from parameters the caller passes at injection time.
 */
package com.teltelin.dailyscoop.di

import android.app.Activity
import com.teltelin.dailyscoop.security.captcha.Captcha
import com.teltelin.dailyscoop.ui.account.AccountsNavigationController
import com.teltelin.dailyscoop.ui.account.MyAccount
import com.teltelin.dailyscoop.ui.account.inappweb.InAppWebInteractor
import com.teltelin.dailyscoop.ui.account.inappweb.InAppWebViewNavigationController
import com.teltelin.dailyscoop.ui.account.inappweb.InAppWebViewWrapper
import com.teltelin.dailyscoop.ui.home.CheckAdsTraffic
import com.teltelin.dailyscoop.ui.home.Home
import com.teltelin.dailyscoop.ui.login.LogInValidator
import com.teltelin.dailyscoop.ui.login.LoginActivity
import org.koin.android.ext.koin.androidApplication
import org.koin.core.module.Module
import org.koin.dsl.module

var uiModule: Module = module {
    // single means every injection gets the same validator for the life of the Koin context.
    single { LogInValidator() }
    // The activity comes from the injection parameters, so callers must pass a LoginActivity, for
    // example through parametersOf.
    factory<Captcha> { (activity: LoginActivity) ->
        Captcha(activity)
    }
    factory<CheckAdsTraffic> { (home: Home) ->
        CheckAdsTraffic(home)
    }
    factory<AccountsNavigationController> { (account: MyAccount) ->
        AccountsNavigationController(account)
    }
    // Parameters are matched by position, so the Activity must be passed before the interactor.
    factory<InAppWebViewWrapper> { (activity: Activity, interactor: InAppWebInteractor) ->
        InAppWebViewWrapper(activity, interactor)
    }

    // Takes no caller parameters; androidApplication() only works if Koin was started with an
    // Android context.
    factory {
        InAppWebViewNavigationController(androidApplication())
    }
}
