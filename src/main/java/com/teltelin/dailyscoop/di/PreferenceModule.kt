/*
 * Registers ApiPreference, AppPreference and ReflectionUtil as Koin singletons, so every class
 * that injects one of them shares a single instance.
 */
package com.teltelin.dailyscoop.di

import com.teltelin.dailyscoop.model.local.preference.ApiPreference
import com.teltelin.dailyscoop.model.local.preference.AppPreference
import com.teltelin.dailyscoop.model.remote.ReflectionUtil
import org.koin.core.module.Module
import org.koin.dsl.module

val preferenceModule: Module = module {
    single { ApiPreference() }
    single { AppPreference() }
    single { ReflectionUtil() }
}
