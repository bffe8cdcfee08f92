/*
 * Builds the lock-pairing view model with a lock id and serial number. The plain
 * NewInstanceFactory can only call no-argument constructors, so this factory keeps both values and
 * passes them on each create call.
 */
package com.veldetro.myq.features.setup.bhub;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

public final class LockPairingViewModelFactory extends ViewModelProvider.NewInstanceFactory {


  private final String lockId;
  private final String lockSerialNumber;

  @Override
  public <T extends ViewModel> T create(Class<T> modelClass) {

    Intrinsics.checkParameterIsNotNull(modelClass, "modelClass");
    // modelClass is only null-checked; every call returns a new SetupBhubLockPairingViewModel
    // whatever class is asked for.
    SetupBhubLockPairingViewModel viewModel = new SetupBhubLockPairingViewModel(lockId, lockSerialNumber);

    return (T) viewModel;

  }

  public LockPairingViewModelFactory(String lockId, String lockSerialNumber) {
    // Null values are rejected here, so create never passes null to the view model.
    Intrinsics.checkParameterIsNotNull(lockId, "lockId");
    Intrinsics.checkParameterIsNotNull(lockSerialNumber, "lockSerialNumber");

    this.lockId = lockId;
    this.lockSerialNumber = lockSerialNumber;
  }

}
