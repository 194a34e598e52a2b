/*
 * A Runnable that acts on a ServiceClient as chosen by kind; only kind 1 does anything, and other
 * kinds return at once.
 */
package analytics;

public final class ServiceTask implements Runnable {
    public final ServiceClient client;
    public final int kind;

    public ServiceTask(ServiceClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 1: // sends the stored DMA consent
                // getString returns null when no consent was ever stored, and that null is passed
                // on as is.
                client.service.setDmaConsent(client.runtime.preferences.getSharedPreferences().getString("dma_consent_settings", null));
                return;
        }
    }
}
