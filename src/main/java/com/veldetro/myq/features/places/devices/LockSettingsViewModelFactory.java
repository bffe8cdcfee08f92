/*
 * Builds LockSettingsViewModel instances bound to one LockDevice for ViewModelProviders. A request
 * for any class that is not LockSettingsViewModel or one of its supertypes throws
 * IllegalArgumentException.
 */
package com.veldetro.myq.features.places.devices;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import com.veldetro.myq.device.type.LockDevice;

class LockSettingsViewModelFactory implements ViewModelProvider.Factory
{
    private final LockDevice lockDevice;

    LockSettingsViewModelFactory(LockDevice lockDevice)
    {
        this.lockDevice = lockDevice;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass)
    {
        if (!modelClass.isAssignableFrom(LockSettingsViewModel.class))
        {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
        return (T) new LockSettingsViewModel(lockDevice);
    }
}
