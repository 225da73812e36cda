package com.teltelin.swagbucksmobile;

/** The companion app's user service, through which it hands over its signed-in user. */
interface IUserInterface {
    /** The email of the companion app's signed-in user, empty when none. */
    String getUser();
}
