/*
 * Shows one magazine issue as swipeable page images in a ViewPager2, filled from the view model's
 * detail LiveData after loadData asks for the issue named by the DATA_ID extra. The OPEN_TYPE
 * extra picks the mode: 1 shows at most the first ten pages with a subscribe button, and 2 shows
 * every page plus a catalogue sheet and a links panel that the page-change callback refills for
 * each page. Each page image is read from the cache folder named by DATA_FOLDER_NAME when a
 * non-empty file is there, and otherwise loaded from its URL through Glide. EventBus, registered
 * from onCreate to onDestroy, lets the catalogue sheet jump to a page and closes the screen after
 * a successful subscription.
 */
package com.tormevia.nmg.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.lihang.ShadowLayout;
import com.sundaymore.mobileapp.R;
import com.tormevia.nmg.NmgApplication;
import com.tormevia.nmg.model.NmgMessageEvent;
import com.tormevia.nmg.model.magazine.Image;
import com.tormevia.nmg.model.magazine.Link;
import com.tormevia.nmg.model.magazine.MagazineDetail;
import com.tormevia.nmg.ui.SubsamplingImageTarget;
import com.tormevia.nmg.ui.dialog.ImagePreviewSheet;
import com.tormevia.nmg.utils.CacheHelper;
import com.tormevia.nmg.utils.PageChangeWrapper;
import com.tormevia.nmg.utils.TrackingManager;
import com.tormevia.nmg.viewmodel.MagazineDetailViewModel;

import kotlin.Unit;

import static com.tormevia.nmg.extension.ClickExtKt.defaultDelay;
import static com.tormevia.nmg.extension.ClickExtKt.setClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期刊详情页
 */
public final class MagazineDetailActivity extends BaseViewModelActivity<MagazineDetailViewModel> {

    /**
     * Assigned in initViews; the catalogue and links clicks read its current item, and the
     * catalogue event handler moves it.
     */
    public ViewPager2 viewPager;

    /**
     * initViews swaps a missing extra for a fixed placeholder, so the cache lookup and the
     * catalogue sheet get a non-null name.
     */
    public String folderName = "";

    /**
     * Stays true until initViews reads OPEN_TYPE; getPageName uses it to choose the tracking page
     * name.
     */
    public boolean isPreview = true;

    @Override
    public int getLayoutId() {
        return R.layout.activity_magazine_detail;
    }

    @Override
    public Class<MagazineDetailViewModel> getViewModelClass() {
        return MagazineDetailViewModel.class;
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

    @Override
    public void loadData() {
        // Passes -1 to the view model when the intent has no DATA_ID.
        getViewModel().loadDetail(getIntent().getIntExtra("DATA_ID", -1));
    }

    @Override
    public String getPageName() {
        if (isPreview) return "/emag_preview_emag";
        else return "/emag_view_emag";
    }

    @Override
    public void initViews() {
        folderName = getIntent().getStringExtra("DATA_FOLDER_NAME");
        if (folderName == null) folderName = "!@#$%";
        // The Kotlin click helper takes a function that returns Unit, so each Java lambda must
        // return Unit.INSTANCE; defaultDelay() is given as its delay argument.
        setClickListener(findViewById(R.id.back), v -> {
            onBackClick(v);
            return Unit.INSTANCE;
        }, defaultDelay());
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("DATA_ISSUE_DISPLAY"));

        ProgressBar bar = findViewById(R.id.loading);
        // The spinner follows the view model's loading flag: visible while true, gone otherwise.
        getViewModel().isLoading().observe(this, it -> bar.setVisibility(it ? View.VISIBLE : View.GONE));
        viewPager = findViewById(R.id.viewpager);
        // Keeps three pages on each side of the current one attached, so nearby images are decoded
        // before the user swipes to them.
        viewPager.setOffscreenPageLimit(3);
        ImagePageAdapter imageAdapter = new ImagePageAdapter();
        viewPager.setAdapter(imageAdapter);
        // 1: preview of an issue, 2: full issue with catalogue and links
        final int openType = getIntent().getIntExtra("OPEN_TYPE", 1);
        isPreview = openType == 1;
        getViewModel().getMagazineDetail().observe(this, (it) -> {
            if (openType == 1) {
                List<Image> images = it.getImages();
                // Preview mode caps the pages at ten: with 25 images subList(0, 10) is shown, with
                // 4 images subList(0, 4). The sublist is a view over the view model's list.
                if (images != null) images = images.subList(0, Math.min(10, it.getImages().size()));
                imageAdapter.setList(images);
            } else {
                imageAdapter.setList(it.getImages());
            }
        });
        final Button subscribeBtn = findViewById(R.id.subscribeBtn);
        final TextView catalogue = findViewById(R.id.catalogue);
        final ImageView links = findViewById(R.id.links);
        // The subscribe button and the catalogue are shown in opposite modes: catalogue for the
        // full issue, subscribe button for the preview.
        if (openType == 2) {
            subscribeBtn.setVisibility(View.GONE);
            catalogue.setVisibility(View.VISIBLE);
        } else {
            subscribeBtn.setVisibility(View.VISIBLE);
            catalogue.setVisibility(View.GONE);
        }
        // Bound in both modes; in mode 2 the button is gone, so it cannot be clicked.
        setClickListener(subscribeBtn, v -> {
            onSubscribeClick(v);
            return Unit.INSTANCE;
        });
        // Links panel, catalogue and page-change tracking exist only in full-issue mode.
        if (openType == 2) {
            final RecyclerView recyclerView = findViewById(R.id.linkRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            LinkAdapter adapter = new LinkAdapter();
            recyclerView.setAdapter(adapter);
            final ShadowLayout layout = findViewById(R.id.linksPanel);
            // Opens the panel only when the current page index lies inside the loaded images;
            // before any detail arrives the list is empty, so any index returns early.
            setClickListener(links, v -> {
                MagazineDetail detail = getViewModel().getMagazineDetail().getValue();
                List<Image> images = detail == null ? null : detail.getImages();
                if (images == null) images = Collections.emptyList();
                if (viewPager.getCurrentItem() >= images.size()) return Unit.INSTANCE;
                layout.setVisibility(View.VISIBLE);
                return Unit.INSTANCE;
            });
            setClickListener(catalogue, v -> {
                hideLinksPanel();
                MagazineDetail detail = getViewModel().getMagazineDetail().getValue();
                if (detail == null) return Unit.INSTANCE;
                List<Image> images = detail.getImages();
                if (images == null) return Unit.INSTANCE;
                // Copied into an ArrayList because Bundle.putParcelableArrayList needs that type.
                ArrayList<Image> arrayList = new ArrayList<>(images);
                ImagePreviewSheet sheet = new ImagePreviewSheet();
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("DATA_IMAGES", arrayList);
                bundle.putString("DATA_FOLDER", folderName);
                // The sheet receives the current page so it can mark the selected page in the
                // catalogue.
                bundle.putInt("DATA_SELECTED_INDEX", viewPager.getCurrentItem());
                sheet.setArguments(bundle);
                sheet.show(getSupportFragmentManager(), sheet.getDialogTag());
                return Unit.INSTANCE;
            });
            final ConstraintLayout root = findViewById(R.id.root);
            // A tap on the root background closes the links panel.
            root.setOnClickListener(v -> hideLinksPanel());
            // For each newly selected page, sets the links button visibility and the list contents
            // from that page's links.
            viewPager.registerOnPageChangeCallback(new PageChangeWrapper(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    MagazineDetail detail = getViewModel().getMagazineDetail().getValue();
                    List<Image> images = detail == null ? null : detail.getImages();
                    if (images == null) images = Collections.emptyList();
                    // A position beyond the loaded images, as when no detail has arrived yet,
                    // leaves the links state unchanged.
                    if (position >= images.size()) return;
                    Image image = images.get(position);
                    List<Link> pageLinks = image.getLinks();
                    // Null links count as none: the button hides and the list empties.
                    if (pageLinks == null) pageLinks = Collections.emptyList();
                    if (pageLinks.isEmpty()) links.setVisibility(View.GONE);
                    else links.setVisibility(View.VISIBLE);
                    // More than 3 links gives the list a fixed height so it scrolls inside the
                    // panel. Up to 3 links wrap their content.
                    if (pageLinks.size() > 3) {
                        recyclerView.setHasFixedSize(false);
                        // 120 dp is converted to pixels for the screen density, so the list keeps
                        // the same physical height on every device.
                        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(120.0F)));
                    } else {
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                    }
                    // The adapter is fetched from the RecyclerView on every page change; if it is
                    // not a LinkAdapter, the list stays as it was.
                    BaseQuickAdapter<Link, BaseViewHolder> adapter = null;
                    RecyclerView.Adapter current = recyclerView.getAdapter();
                    if (current instanceof LinkAdapter) {
                        adapter = (LinkAdapter) current;
                    }
                    if (adapter == null) return;
                    if (!pageLinks.isEmpty()) adapter.setList(pageLinks);
                    else adapter.setList(Collections.emptyList());
                }
            }, null));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives only touches that no child view consumed, and closes the panel before the
        // default handling.
        hideLinksPanel();
        return super.onTouchEvent(event);
    }

    /**
     * Finds the panel on each call and returns if the layout lacks it; because it only hides a
     * visible panel, repeated calls are harmless.
     */
    public final void hideLinksPanel() {
        final ShadowLayout layout = findViewById(R.id.linksPanel);
        if (layout == null) return;
        if (layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here pairs with unregistration in onDestroy, so the default bus keeps no
        // reference to a destroyed activity.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onPageSelected(NmgMessageEvent.CatalogueSelectEvent event) {
        // Delivered on the main thread; moves the pager to the page the user picked in the
        // catalogue sheet.
        viewPager.setCurrentItem(event.getIndex());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSubscriptionSuccess(NmgMessageEvent.SubscriptionSuccessEvent event) {
        // Closes the detail screen once a subscription succeeds, so the user does not go back to
        // the preview.
        finish();
    }


    /**
     * Inner class, so it reads the activity's folderName when it looks up cached page files.
     */
    public final class ImagePageAdapter extends BaseQuickAdapter<Image, BaseViewHolder> {

        public ImagePageAdapter() {
            super(R.layout.layout_magazine_detail);
        }

        @Override
        public void convert(final BaseViewHolder holder, final Image image) {
            SubsamplingScaleImageView itemView = (SubsamplingScaleImageView) holder.itemView;
            // Limits pinch zoom on each page to 1.8 times.
            itemView.setMaxScale(1.8f);
            File parentFolder = CacheHelper.Companion.getInstance().getFolder(folderName);
            File file = new File(parentFolder, image.getFileName());
            // Uses the cached copy only when the folder and the file exist and the file is
            // non-empty; a zero-byte file is fetched from the network again.
            if (FileUtils.isFileExists(parentFolder) && FileUtils.isFileExists(file) && file.length() > 0) {
                itemView.setImage(ImageSource.uri(Uri.fromFile(new File(parentFolder, image.getFileName()))));
            } else {
                // not cached locally, load the page image from its url
                Glide.with(itemView).asFile().load(image.getImage().getUrl()).into(new SubsamplingImageTarget(itemView));
            }
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onSubscribeClick(View view) {
        // Logs the event before checking login, so every tap is recorded.
        TrackingManager.getInstance().logEvent("mag_subscribe", null, this);
        CharSequence token = NmgApplication.getInstance().getPreferences().getAccessToken();
        // A missing or empty access token sends the user to login; otherwise the subscription
        // screen opens.
        if (token == null || token.length() == 0) {
            LoginActivity.start(this);
        } else {
            startActivity(new Intent(this, SubscriptionActivity.class));
        }
    }

    /**
     * Inner class, so clicking a row can close the activity's links panel.
     */
    public final class LinkAdapter extends BaseQuickAdapter<Link, BaseViewHolder> {

        public LinkAdapter() {
            super(R.layout.layout_magazine_link_item);
        }

        @Override
        public void convert(final BaseViewHolder holder, final Link item) {
            final TextView content = holder.itemView.findViewById(R.id.content);
            content.setText(item.getTitle());
            final View divider = holder.itemView.findViewById(R.id.divider);
            // Hides the divider on the last row: with 3 links, rows 0 and 1 show it and row 2 does
            // not.
            int value = (getItemPosition(item) == getData().size() - 1) ? View.GONE : View.VISIBLE;
            divider.setVisibility(value);
            holder.itemView.setOnClickListener(v -> {
                String url = item.getUrl();
                // A link with no URL does nothing, and the panel stays open.
                if (url != null) {
                    WebViewActivity.start(getContext(), url);
                    hideLinksPanel();
                }
            });
        }
    }
}
