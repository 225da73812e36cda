/*
 * Registers each repository as a Koin singleton. Each get() resolves the single constructor
 * argument from the other modules, for example the RestApi built in networkModule for AdRepository
 * and DailyMeterRepository.
 */
package com.teltelin.dailyscoop.di

import com.teltelin.dailyscoop.model.repo.AdRepository
import com.teltelin.dailyscoop.model.repo.DailyMeterRepository
import com.teltelin.dailyscoop.model.repo.GlobalRepository
import com.teltelin.dailyscoop.model.repo.SwagbucksAppRepository
import com.teltelin.dailyscoop.model.repo.UserRepository
import org.koin.core.module.Module
import org.koin.dsl.module

val repositoryModule: Module = module {
    single { UserRepository(get()) }
    single { AdRepository(get()) }
    single { GlobalRepository(get()) }
    single { DailyMeterRepository(get()) }
    single { SwagbucksAppRepository(get()) }
}
