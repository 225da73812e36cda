/*
 * Declares the view models through Koin's viewModel definition, which creates them scoped to the
 * owning Android component instead of as singletons. Only HomeViewModel takes dependencies, two of
 * them, resolved by get(); the others are built with no arguments.
 */
package com.teltelin.dailyscoop.di

import com.teltelin.dailyscoop.ui.home.TrafficViewModel
import com.teltelin.dailyscoop.viewmodel.AuthViewModel
import com.teltelin.dailyscoop.viewmodel.BaseViewModel
import com.teltelin.dailyscoop.viewmodel.HomeViewModel
import com.teltelin.dailyscoop.viewmodel.MyAccountViewModel
import com.teltelin.dailyscoop.viewmodel.SplashViewModel
import com.teltelin.dailyscoop.viewmodel.TakeFeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module

val viewModelModule: Module = module {
    viewModel { BaseViewModel() }
    viewModel { AuthViewModel() }
    viewModel { SplashViewModel() }
    viewModel { MyAccountViewModel() }
    viewModel { TakeFeedbackViewModel() }
    viewModel { HomeViewModel(get(), get()) }
    viewModel { TrafficViewModel() }
}
