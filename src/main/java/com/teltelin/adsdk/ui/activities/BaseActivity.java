package com.teltelin.adsdk.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.teltelin.adsdk.TeltelinAdManager;

/**
 * Base of the SDK's screens: the manager of the running flow and a factory for their view models.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected ViewModelProvider.AndroidViewModelFactory viewModelFactory;
    protected TeltelinAdManager mAdManager = TeltelinAdManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModelFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication());
    }
}
