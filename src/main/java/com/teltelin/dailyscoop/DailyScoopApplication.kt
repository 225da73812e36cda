/*
 * Starts Koin once the Application is created, so injected view models, repositories and
 * preferences resolve from the modules listed here for the rest of the process.
 */
package com.teltelin.dailyscoop

import android.app.Application
import com.teltelin.dailyscoop.di.networkModule
import com.teltelin.dailyscoop.di.preferenceModule
import com.teltelin.dailyscoop.di.repositoryModule
import com.teltelin.dailyscoop.di.uiModule
import com.teltelin.dailyscoop.di.viewModelModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

class DailyScoopApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // A new Application (as under test) replaces any Koin left by an earlier one.
        stopKoin()
        startKoin {
            // Hands this Application to the modules as the Context they can request.
            androidContext(this@DailyScoopApplication)
            modules(listOf(networkModule, repositoryModule, preferenceModule, viewModelModule, uiModule))
        }
    }
}
