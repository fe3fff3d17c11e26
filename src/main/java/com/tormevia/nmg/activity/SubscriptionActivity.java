/*
 * Shows up to three subscription plans as cards, lets the user pick one and starts the store
 * billing flow for it. setupContent obtains the view model and wires LiveData from it and from the
 * application's BillingClientLifecycle to the static handlers here. A successful billing client
 * setup triggers querySku, whose result fills the cards through showSubscriptionPlans. Plan clicks
 * set the page, which repaints the selection. The confirm button calls subscribe, and the
 * BillingFlowParams that come back through updateTrigger are launched. The activity is registered
 * on EventBus from onCreate to onDestroy, so a SubscriptionSuccessEvent closes the screen.
 */
package com.tormevia.nmg.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import app.billing.subscription.data.Product;

import com.android.billingclient.api.BillingFlowParams;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;

import com.blankj.utilcode.util.ToastUtils;
import com.sundaymore.mobileapp.R;
import com.tormevia.nmg.NmgApplication;
import com.tormevia.nmg.model.EmagazinePromotionInfo;
import com.tormevia.nmg.model.NmgMessageEvent;
import com.tormevia.nmg.utils.TrackingManager;
import com.tormevia.nmg.viewmodel.BillingClientLifecycle;
import com.tormevia.nmg.viewmodel.SubscriptionViewModel;

import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import static com.tormevia.nmg.extension.ClickExtKt.defaultDelay;
import static com.tormevia.nmg.extension.ClickExtKt.setClickListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SubscriptionActivity extends BaseActivity {
    /**
     * Prints at most two fraction digits and drops trailing zeros, so 12.5 gives "12.5" and 30.0
     * gives "30"; 9.999 rounds to "10".
     */
    private static final DecimalFormat PRICE = new DecimalFormat("0.##");

    /**
     * A null setup is ignored. SUCCESS asks the view model for SKUs, whose list later arrives
     * through the skus observer. FAILED swaps the plan list for the error text. Any other value
     * leaves the screen as it is.
     */
    public static final void onClientSetupChanged(SubscriptionActivity activity, BillingClientLifecycle.ClientSetup clientSetup) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (clientSetup == null) {
            return;
        }
        switch (clientSetup) {
            case SUCCESS:
                SubscriptionViewModel subscriptionViewModel = activity.viewModel;
                if (subscriptionViewModel != null) {
                    Log.d("BillingLifecycle", "querySku");
                    subscriptionViewModel.querySku();
                    return;
                } else {
                    // Only reached if this observer fires before setupContent assigns viewModel;
                    // setupContent assigns the field before it registers this observer.
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
            case FAILED:
                activity.findViewById(R.id.subscriptionList).setVisibility(View.GONE);
                activity.findViewById(R.id.errorText).setVisibility(View.VISIBLE);
                ((TextView) activity.findViewById(R.id.errorText)).setText(activity.getString(R.string.get_subscription_plans_error));
                return;
            default:
                return;
        }
    }

    /**
     * The error code is not inspected, so every query error shows the same message and hides the
     * plan list.
     */
    public static final void onSkuQueryError(SubscriptionActivity activity, BillingClientLifecycle.SKUQueryErrorCode skuQueryErrorCode) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.findViewById(R.id.subscriptionList).setVisibility(View.GONE);
        activity.findViewById(R.id.errorText).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(R.id.errorText)).setText(activity.getString(R.string.get_subscription_plans_error));
    }

    /**
     * The progress overlay stays visible from UPLOADING until UPLOADING_FAILED or
     * UPLOADING_SUCCESS hides it; only the failure case also shows a toast.
     */
    public static final void onPurchaseStateChanged(SubscriptionActivity activity, BillingClientLifecycle.PurchaseCallbackState purchaseCallbackState) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (purchaseCallbackState == null) {
            return;
        }
        switch (purchaseCallbackState) {
            case UPLOADING:
                activity.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
                break;
            case UPLOADING_FAILED:
                activity.findViewById(R.id.progress_loading).setVisibility(View.GONE);
                ToastUtils.showShort("請求異常");
                break;
            case UPLOADING_SUCCESS:
                activity.findViewById(R.id.progress_loading).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Subscribing needs a non-empty access token whose expiry has not passed; otherwise the click
     * does nothing, with no message shown.
     */
    public static final void onConfirmButtonClick(SubscriptionActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (NmgApplication.getInstance().getPreferences().getAccessToken() != null) {
            CharSequence token = NmgApplication.getInstance().getPreferences().getAccessToken();
            Intrinsics.checkNotNull(token);
            // getExpiredIn is compared in seconds, so the current time in milliseconds is divided
            // by 1000 first.
            if (token.length() > 0 && NmgApplication.getInstance().getPreferences().getExpiredIn() > System.currentTimeMillis() / 1000) {
                TrackingManager trackingManager = TrackingManager.instance;
                if (trackingManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("instance");
                    throw null;
                }
                trackingManager.trackPage("/emag_confirmation_popup", "", null);
                if (activity.viewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    throw null;
                }
                // subscribe returns nothing here; its BillingFlowParams come back through
                // updateTrigger and reach onSubscriptionRequested.
                activity.viewModel.subscribe();
            }
        }
    }

    /**
     * The three plan handlers set page 0, 1 and 2 for the frames subscription1 to subscription3;
     * onSelectedPlanChanged then repaints the cards.
     */
    public static final void onFirstPlanClick(SubscriptionActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        SubscriptionViewModel subscriptionViewModel = activity.viewModel;
        if (subscriptionViewModel != null) {
            subscriptionViewModel.setPage(0);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    public static final void onSecondPlanClick(SubscriptionActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        SubscriptionViewModel subscriptionViewModel = activity.viewModel;
        if (subscriptionViewModel != null) {
            subscriptionViewModel.setPage(1);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    public static final void onThirdPlanClick(SubscriptionActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        SubscriptionViewModel subscriptionViewModel = activity.viewModel;
        if (subscriptionViewModel != null) {
            subscriptionViewModel.setPage(2);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
    }

    /**
     * Card views are taken by position from the children of subscriptionList, so plan i fills
     * child i. Any children left without a plan are hidden at the end of this method.
     */
    public static final void showSubscriptionPlans(SubscriptionActivity activity, List list) {
        EmagazinePromotionInfo emagazinePromotionInfo;
        Intrinsics.checkNotNullParameter(activity, "activity");
        // At most three plans are shown; any extra plans are dropped before measuring.
        if (list.size() > 3) {
            list = list.subList(0, 3);
        }
        // An empty list replaces the cards with a fixed message and stops here.
        if (list.isEmpty()) {
            activity.findViewById(R.id.subscriptionList).setVisibility(View.GONE);
            activity.findViewById(R.id.errorText).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.errorText)).setText("订阅列表为空");
            return;
        }
        activity.findViewById(R.id.errorText).setVisibility(View.GONE);
        activity.findViewById(R.id.subscriptionList).setVisibility(View.VISIBLE);
        LinearLayout linearLayout = activity.findViewById(R.id.subscriptionList);
        // measure(0, 0) uses UNSPECIFIED specs, so the width is known even before the first layout
        // pass.
        linearLayout.measure(0, 0);
        // Three cards share the width after 16dp is taken off. For example, 1000px with 16dp at
        // 48px gives (1000 - 48) / 3 = 317px per card.
        int cardWidth = (linearLayout.getMeasuredWidth() - SizeUtils.dp2px(16f)) / 3;
        // Use smaller text sizes when any plan does not fit into a card at the normal sizes
        boolean compact;
        TextView textView = new TextView(activity);
        Iterator measureIterator = list.iterator();
        // Each plan is measured at the normal sizes of 26, 16 and 36sp in a throwaway TextView.
        // The first plan whose title reaches cardWidth, or whose currency plus price plus 3dp
        // reaches it, sets compact and stops the loop. If no plan hits that limit, compact stays
        // false.
        while (true) {
            if (!measureIterator.hasNext()) {
                compact = false;
                break;
            }
            Product next = (Product) measureIterator.next();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            textView.setText(next.getTitle());
            textView.measure(0, 0);
            int titleWidth = textView.getMeasuredWidth();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            textView.setText(next.getCurrency());
            textView.measure(0, 0);
            int currencyWidth = textView.getMeasuredWidth();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            textView.setText(PRICE.format(next.getPrice()));
            textView.measure(0, 0);
            int priceWidth = textView.getMeasuredWidth();
            if (titleWidth >= cardWidth || SizeUtils.dp2px(3f) + (currencyWidth + priceWidth) >= cardWidth) {
                compact = true;
                break;
            }
        }
        // The saving is counted against the one-month plan's price.
        double monthlyPrice = 0;
        for (Object plan : list) {
            Integer planMonths = ((Product) plan).getMonths();
            if (planMonths != null && planMonths == 1) monthlyPrice = ((Product) plan).getPrice();
        }
        Iterator planIterator = list.iterator();
        int index = 0;
        while (planIterator.hasNext()) {
            Object next = planIterator.next();
            int nextIndex = index + 1;
            // The overflow guard cannot trigger here because the list holds at most three items.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            Product product = (Product) next;
            // The layout must have at least as many children as plans, or the view is null and the
            // check throws.
            View view = ((LinearLayout) activity.findViewById(R.id.subscriptionList)).getChildAt(index);
            Intrinsics.checkNotNullExpressionValue(view, "subscriptionList.getChildAt(index)");
            view.setVisibility(View.VISIBLE);
            TextView titleView = view.findViewById(R.id.title);
            titleView.setText(product.getTitle());
            // Compact mode uses 17, 11 and 24sp for every card at once, so all the cards keep the
            // same text sizes.
            if (compact) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            } else {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
            }
            TextView currencyView = view.findViewById(R.id.currency);
            currencyView.setText(product.getCurrency());
            if (compact) {
                currencyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            } else {
                currencyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            TextView priceView = view.findViewById(R.id.price);
            priceView.setText(PRICE.format(product.getPrice()));
            if (compact) {
                priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else {
                priceView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            }
            // A missing or non-positive month count is treated as 1 so the division below stays
            // safe. For example, a 12-month plan at 480 gives about 40 per month. Against a
            // one-month price of 50, that saves about 10 per month.
            int months = product.getMonths() == null || product.getMonths() <= 0 ? 1 : product.getMonths();
            ((TextView) view.findViewById(R.id.avgPrice)).setText("約" + product.getCurrency() + PRICE.format(product.getPrice() / months) + "/月");
            TextView savedAmountView = view.findViewById(R.id.savedAmount);
            // The saved amount is filled in but kept INVISIBLE, so it still takes up its layout
            // space.
            savedAmountView.setVisibility(View.INVISIBLE);
            savedAmountView.setText("每月節省約" + product.getCurrency() + PRICE.format(Math.max(0, monthlyPrice - product.getPrice() / months)));
            // The first promotion whose product id matches this plan supplies the label image. If
            // none matches, the promotion ImageView is left unchanged.
            Iterable promotionList = NmgApplication.getInstance().promotionList;
            if (promotionList != null) {
                Iterator promotionIterator = promotionList.iterator();
                while (true) {
                    if (promotionIterator.hasNext()) {
                        emagazinePromotionInfo = (EmagazinePromotionInfo) promotionIterator.next();
                        if (Intrinsics.areEqual(emagazinePromotionInfo.getProductId(), product.getProduct_id())) {
                            break;
                        }
                    } else {
                        emagazinePromotionInfo = null;
                        break;
                    }
                }
                EmagazinePromotionInfo emagazinePromotionInfo2 = emagazinePromotionInfo;
                if (emagazinePromotionInfo2 != null) {
                    String labelImageURL = emagazinePromotionInfo2.getLabelImageURL();
                    Intrinsics.checkNotNullParameter(labelImageURL, "<this>");
                    int n = labelImageURL.lastIndexOf(".");
                    if (n > -1) {
                        StringBuilder sb = new StringBuilder();
                        String substring = labelImageURL.substring(0, n);
                        sb.append(substring);
                        sb.append("@3x.");
                        String substring2 = labelImageURL.substring(n + 1);
                        sb.append(substring2);
                        labelImageURL = sb.toString();
                    }
                    Glide.with(activity).load(labelImageURL).into((ImageView) view.findViewById(R.id.promotionLblImg));
                }
            }
            index = nextIndex;
        }
        // Children from list.size() up to childCount - 1 are hidden but keep their space. For
        // example, with 2 plans and 3 children, only child 2 is hidden.
        int size = list.size();
        int childCount = ((LinearLayout) activity.findViewById(R.id.subscriptionList)).getChildCount();
        if (size < childCount) {
            while (true) {
                int nextIndex = size + 1;
                ((LinearLayout) activity.findViewById(R.id.subscriptionList)).getChildAt(size).setVisibility(View.INVISIBLE);
                if (nextIndex >= childCount) {
                    return;
                }
                size = nextIndex;
            }
        }
    }

    /**
     * loading is checked for null by the call below, so a null value would throw rather than hide
     * the overlay.
     */
    public static final void onLoadingChanged(SubscriptionActivity activity, Boolean loading) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullExpressionValue(loading, "it");
        if (loading.booleanValue()) {
            activity.findViewById(R.id.progress_loading).setVisibility(View.VISIBLE);
        } else {
            activity.findViewById(R.id.progress_loading).setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty message replaces the card list. A null or empty message hides only the error
     * text and leaves the list's visibility as it was.
     */
    public static final void onErrorMessageChanged(SubscriptionActivity activity, String message) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (!TextUtils.isEmpty(message)) {
            activity.findViewById(R.id.errorText).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(R.id.errorText)).setText(message);
            activity.findViewById(R.id.subscriptionList).setVisibility(View.GONE);
            return;
        }
        activity.findViewById(R.id.errorText).setVisibility(View.GONE);
    }

    /**
     * Every child is repainted: only the child at the page index gets the selected check and
     * border, and a null page clears them all.
     */
    public static final void onSelectedPlanChanged(SubscriptionActivity activity, Integer page) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        int childCount = ((LinearLayout) activity.findViewById(R.id.subscriptionList)).getChildCount();
        if (childCount > 0) {
            int index = 0;
            while (true) {
                int nextIndex = index + 1;
                boolean selected = page != null && index == page.intValue();
                View view = ((LinearLayout) activity.findViewById(R.id.subscriptionList)).getChildAt(index);
                Intrinsics.checkNotNullExpressionValue(view, "subscriptionList.getChildAt(i)");
                view.findViewById(R.id.ic_check).setSelected(selected);
                view.findViewById(R.id.body).findViewById(R.id.border).setBackground(selected ? ContextCompat.getDrawable(activity, R.drawable.bg_subscription_card_selected) : ContextCompat.getDrawable(activity, R.drawable.bg_subscription_card));
                if (nextIndex >= childCount) {
                    return;
                }
                index = nextIndex;
            }
        }
    }

    /**
     * A null value is ignored; any other value is cast to BillingFlowParams and launched through
     * the application-wide billing client.
     */
    public static final void onSubscriptionRequested(SubscriptionActivity activity, Object params) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (params != null) {
            NmgApplication.getInstance().getBillingClientLifecycle().launchBillingFlow(activity, (BillingFlowParams) params);
        }
    }

    public static final void onBackClick(SubscriptionActivity activity, View view) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activity.finish();
    }

    /**
     * Only a missing or empty token sends the user to login. The token's expiry is checked later,
     * when confirm is clicked.
     */
    public static final void launch(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String token = NmgApplication.getInstance().getPreferences().getAccessToken();
        if (token == null || token.length() == 0) {
            LoginActivity.launch(context);
            return;
        }
        context.startActivity(new Intent(context, SubscriptionActivity.class));
    }

    @Override // com.tormevia.nmg.activity.BaseActivity
    public String getPageName() {
        return "";
    }

    /**
     * Fixed path for this screen's tracking, separate from the empty page name above.
     */
    public String getTrackingPath() {
        return "/emag_subscription_plan_select_no_free";
    }

    /**
     * Registering here and unregistering in onDestroy keeps the subscriber active only while this
     * activity exists.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override // com.tormevia.nmg.activity.BaseActivity
    public int getLayoutId() {
        return R.layout.activity_subscription;
    }

    public SubscriptionViewModel viewModel;

    /**
     * MAIN thread mode makes finish run on the UI thread whichever thread posted the success
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSubscriptionSuccess(NmgMessageEvent.SubscriptionSuccessEvent subscriptionSuccessEvent) {
        Intrinsics.checkNotNullParameter(subscriptionSuccessEvent, "event");
        finish();
    }

    /**
     * viewModel must be assigned before any observer or click handler runs, because the handlers
     * read activity.viewModel. The billing LiveData belongs to the application, but observing with
     * this activity as owner removes the observers when the activity is destroyed.
     */
    @Override // com.tormevia.nmg.activity.BaseActivity
    public void setupContent() {
        SubscriptionViewModel subscriptionViewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);
        Intrinsics.checkNotNullExpressionValue(subscriptionViewModel, "ViewModelProvider(this).get(SubscriptionViewModel::class.java)");
        this.viewModel = subscriptionViewModel;
        // Each emission from a view model or billing LiveData is passed straight to the matching
        // static handler with this activity.
        subscriptionViewModel.skus.observe(this, list -> showSubscriptionPlans(this, list));
        subscriptionViewModel.isLoading.observe(this, loading -> onLoadingChanged(this, loading));
        subscriptionViewModel.errorMessage.observe(this, message -> onErrorMessageChanged(this, message));
        subscriptionViewModel.page.observe(this, page -> onSelectedPlanChanged(this, page));
        subscriptionViewModel.updateTrigger.observe(this, params -> onSubscriptionRequested(this, params));
        BillingClientLifecycle billingClientLifecycle = NmgApplication.getInstance().getBillingClientLifecycle();
        billingClientLifecycle.clientSetup.observe(this, setup -> onClientSetupChanged(this, setup));
        billingClientLifecycle.skuQueryError.observe(this, code -> onSkuQueryError(this, code));
        billingClientLifecycle.purchaseCallbackState.observe(this, state -> onPurchaseStateChanged(this, state));
        Button button = findViewById(R.id.button);
        Intrinsics.checkNotNullExpressionValue(button, "button");
        // The confirm button and the three plan frames pass null as the third argument, while the
        // back button below passes defaultDelay().
        setClickListener(button, view -> { onConfirmButtonClick(this, view); return Unit.INSTANCE; }, null);
        FrameLayout frameLayout = findViewById(R.id.subscription1);
        Intrinsics.checkNotNullExpressionValue(frameLayout, "subscription1");
        setClickListener(frameLayout, view -> { onFirstPlanClick(this, view); return Unit.INSTANCE; }, null);
        FrameLayout frameLayout2 = findViewById(R.id.subscription2);
        Intrinsics.checkNotNullExpressionValue(frameLayout2, "subscription2");
        setClickListener(frameLayout2, view -> { onSecondPlanClick(this, view); return Unit.INSTANCE; }, null);
        FrameLayout frameLayout3 = findViewById(R.id.subscription3);
        Intrinsics.checkNotNullExpressionValue(frameLayout3, "subscription3");
        setClickListener(frameLayout3, view -> { onThirdPlanClick(this, view); return Unit.INSTANCE; }, null);
    }

    /**
     * Sets a bold title, hides the share button and makes the back area close the screen.
     */
    @Override // com.tormevia.nmg.activity.BaseActivity
    public void setupToolbar() {
        ((TextView) findViewById(R.id.tv_title)).setText("選擇訂閱計劃");
        ((TextView) findViewById(R.id.tv_title)).setTypeface(null, Typeface.BOLD);
        findViewById(R.id.rl_share).setVisibility(View.GONE);
        RelativeLayout relativeLayout = findViewById(R.id.rl_back);
        Intrinsics.checkNotNullExpressionValue(relativeLayout, "rl_back");
        setClickListener(relativeLayout, view -> { onBackClick(this, view); return Unit.INSTANCE; }, defaultDelay());
    }
}
