/*
 * A stateless shared Consumer that hides the progress indicator of the ImageAdView it receives;
 * the private constructor keeps INSTANCE the only instance.
 */
package ad.banner;

import com.smaato.sdk.core.util.fi.Consumer;
import com.smaato.sdk.image.ui.ImageAdView;

public final class HideProgressConsumer implements Consumer<ImageAdView> {

    public final static HideProgressConsumer INSTANCE = new HideProgressConsumer();

    private HideProgressConsumer() {
    }

    @Override
    public final void accept(final ImageAdView view) {
        view.showProgressIndicator(false);
    }
}
