package historydata;

import android.view.View;

/**
 * Sets the loading overlay of the GalvoDorData screen on show to GONE; posted to the UI thread.
 */
public final class HideLoadingAction implements Runnable {
    public static final HideLoadingAction INSTANCE = new HideLoadingAction();

    @Override
    public void run() {
        ConsumptionHistoryState.binding.layLoading.setVisibility(View.GONE);
    }
}
