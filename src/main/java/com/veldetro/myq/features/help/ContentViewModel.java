/*
 * View model that owns one private observable string holder and declares no methods.
 */
package com.veldetro.myq.features.help;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

class ContentViewModel extends ViewModel{
	private final MutableLiveData<String> content = new MutableLiveData<>();

}
