/*
 * Plain AndroidViewModel subclass that adds nothing; its constructor only hands the Application to
 * the base class.
 */
package com.teltelin.adsdk.ui.activities;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

/**
 * Base of the SDK's view models.
 */
public class MyViewModel extends AndroidViewModel {

    public MyViewModel(@NonNull Application application) {
        super(application);
    }
}
