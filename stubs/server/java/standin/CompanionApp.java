/*
 * Stand-in for the companion app (package com.teltelin.swagbucksmobile), another program that
 * cannot run here. Its user service answers IUserInterface with the companion's signed-in user,
 * taken from the setting "dailyscoop.companion.user" (an email, empty when none signed in). While
 * the setting is unset the companion is not installed: installed() is false and nothing binds.
 */
package standin;

import com.teltelin.swagbucksmobile.IUserInterface;

public final class CompanionApp extends IUserInterface.Stub {

    public static final String USER = "dailyscoop.companion.user";

    public static boolean installed() {
        return System.getProperty(USER) != null;
    }

    @Override
    public String getUser() {
        return System.getProperty(USER, "");
    }
}
