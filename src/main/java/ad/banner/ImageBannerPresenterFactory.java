/*
 * Builds image banner presenters by giving BaseBannerPresenterFactory its loader, resource loader,
 * config and ad creator, plus a function that wraps each created ImageAd in a new
 * ImageBannerPresenter. That function captures the logger, visibility tracker creator and
 * background detector, so all presenters from one factory share those three objects.
 */
package ad.banner;

import android.graphics.Bitmap;

import com.smaato.sdk.core.ad.BannerAdPresenter;
import com.smaato.sdk.core.appbgdetection.AppBackgroundDetector;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.resourceloader.ResourceLoader;
import com.smaato.sdk.core.tracker.VisibilityTrackerCreator;
import com.smaato.sdk.core.util.fi.Function;
import com.smaato.sdk.image.ad.ImageAd;
import com.smaato.sdk.image.ad.ImageAdConfig;
import com.smaato.sdk.image.ad.ImageAdLoader;
import com.smaato.sdk.image.ad.ImageAdRequest;

import java.io.InputStream;

public final class ImageBannerPresenterFactory extends BaseBannerPresenterFactory<BannerAdPresenter> {
    public ImageBannerPresenterFactory(
            final Logger logger,
            final Function<ImageAdRequest, ImageAd> imageAdCreator,
            final ImageAdLoader imageAdLoader,
            final VisibilityTrackerCreator trackerCreator,
            final ResourceLoader<InputStream, Bitmap> resourceLoaderBuilder,
            final AppBackgroundDetector backgroundDetector,
            final ImageAdConfig adConfig) {
        // The arguments go to the base class in a different order from this constructor's
        // parameters: the ad creator follows adConfig.
        super(logger,
                imageAdLoader,
                resourceLoaderBuilder,
                adConfig,
                imageAdCreator,
                imageAd -> new ImageBannerPresenter(logger, imageAd, trackerCreator, backgroundDetector));
    }
}
