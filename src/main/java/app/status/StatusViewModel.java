package app.status;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.state.OtpEvent;

/**
 * Holds the latest OtpEvent in a LiveData that observers can watch for status changes.
 */
public final class StatusViewModel extends ViewModel {
    public final MutableLiveData<OtpEvent> statusLiveData = new MutableLiveData<OtpEvent>();
}
