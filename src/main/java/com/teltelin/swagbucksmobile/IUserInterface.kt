package com.teltelin.swagbucksmobile

import android.os.IInterface

/**
 * The companion app's AIDL interface, through which it hands over its signed-in user.
 */
interface IUserInterface : IInterface
