/*
 * Ignores the broadcast's extras and asks Utilities.hasConnection for the current state on each
 * broadcast, then passes the answer to the delegate given at construction.
 */
package church.project.dailybible.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import church.project.dailybible.utils.Utilities;

/**
 * Tells its delegate the connection state on every connectivity broadcast.
 */
public class NetworkConnectionBroadcastReceiver extends BroadcastReceiver {

    public interface InternetReceiverDelegate {
        void OnInternetConnectionChange(boolean isConnected);
    }

    private InternetReceiverDelegate delegate;

    public NetworkConnectionBroadcastReceiver(InternetReceiverDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The delegate is called without a null check, so one must be supplied.
        delegate.OnInternetConnectionChange(Utilities.hasConnection(context));
    }
}
