package historydata;

import android.view.View;

/**
 * Sets the loading overlay of the GalvoDorData screen on show to VISIBLE; posted to the UI thread.
 */
public final class ShowLoadingAction implements Runnable {
    public static final ShowLoadingAction INSTANCE = new ShowLoadingAction();

    @Override
    public void run() {
        ConsumptionHistoryState.binding.layLoading.setVisibility(View.VISIBLE);
    }
}
