package com.tormevia.nmg.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.shared.core.billing.Product;
import app.shared.core.glide.GlideRequest;
import app.shared.core.glide.GlideRequests;

import com.blankj.utilcode.util.ToastUtils;
import com.sundaymore.mobileapp.R;
import com.tormevia.nmg.NmgApplication;
import com.tormevia.nmg.model.EmagazinePromotionInfo;
import com.tormevia.nmg.model.NmgMessageEvent;
import com.tormevia.nmg.utils.TrackingManager;
import com.tormevia.nmg.viewmodel.BillingClientLifecycle;
import com.tormevia.nmg.viewmodel.SubscriptionViewModel;
import com.tormevia.nmg.viewmodel.SubscriptionViewModel$querySku$1;

import e.e.a.h_2;
import e.j.b.e.w.q_2;

import g.p.e0;
import g.p.f0;

import java.util.Iterator;
import java.util.List;

import l.r.b.p_2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SubscriptionActivity extends BaseActivity {
    /**
     * When billing setup succeeds, the SKU query is started. When it fails, the card list is
     * replaced by the plans error text. A null state is ignored.
     */
    public static final void onClientSetupChanged(SubscriptionActivity this$0, BillingClientLifecycle.ClientSetup clientSetup) {
        p_2.e(this$0, "this$0");
        if (clientSetup == null) {
            return;
        }
        switch (clientSetup) {
            case SUCCESS:
                SubscriptionViewModel subscriptionViewModel = this$0.viewModel;
                if (subscriptionViewModel != null) {
                    Log.d("BillingLifecycle", "querySku");
                    subscriptionViewModel.launch(new SubscriptionViewModel$querySku$1(subscriptionViewModel, null));
                    return;
                } else {
                    p_2.o("viewModel");
                    throw null;
                }
            case FAILED:
                ((LinearLayout) this$0.findViewById(R.id.subscriptionList)).setVisibility(View.GONE);
                ((TextView) this$0.findViewById(R.id.errorText)).setVisibility(View.VISIBLE);
                ((TextView) this$0.findViewById(R.id.errorText)).setText(this$0.getString(R.string.get_subscription_plans_error));
                return;
            default:
                return;
        }
    }

    /**
     * Any SKU query error code gets the same treatment: the list is hidden and the plans error
     * text is shown.
     */
    public static final void onSkuQueryError(SubscriptionActivity this$0, BillingClientLifecycle.SKUQueryErrorCode skuQueryErrorCode) {
        p_2.e(this$0, "this$0");
        ((LinearLayout) this$0.findViewById(R.id.subscriptionList)).setVisibility(View.GONE);
        ((TextView) this$0.findViewById(R.id.errorText)).setVisibility(View.VISIBLE);
        ((TextView) this$0.findViewById(R.id.errorText)).setText(this$0.getString(R.string.get_subscription_plans_error));
    }

    /**
     * The loading overlay stays visible from UPLOADING until either UPLOADING_SUCCESS or
     * UPLOADING_FAILED. Failure also shows a toast.
     */
    public static final void onPurchaseStateChanged(SubscriptionActivity this$0, BillingClientLifecycle.PurchaseCallbackState purchaseCallbackState) {
        p_2.e(this$0, "this$0");
        if (purchaseCallbackState == null) {
            return;
        }
        switch (purchaseCallbackState) {
            case UPLOADING:
                ((RelativeLayout) this$0.findViewById(R.id.progress_loading)).setVisibility(View.VISIBLE);
                break;
            case UPLOADING_FAILED:
                ((RelativeLayout) this$0.findViewById(R.id.progress_loading)).setVisibility(View.GONE);
                ToastUtils.b("請求異常");
                break;
            case UPLOADING_SUCCESS:
                ((RelativeLayout) this$0.findViewById(R.id.progress_loading)).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Tracking runs only for a non-empty token whose expire time, in seconds, is still after the
     * current time.
     */
    public static final void onConfirmButtonClick(SubscriptionActivity this$0, View view) {
        p_2.e(this$0, "this$0");
        if (NmgApplication.getInstance().getUserInfo().getToken() != null) {
            CharSequence token = NmgApplication.getInstance().getUserInfo().getToken();
            p_2.c(token);
            // Milliseconds are divided by 1000 because the expire time is compared in seconds.
            if (token.length() > 0 && NmgApplication.getInstance().getUserInfo().getExpireTime() > System.currentTimeMillis() / ((long) 1000)) {
                TrackingManager trackingManager = TrackingManager.instance;
                if (trackingManager == null) {
                    p_2.o("instance");
                    throw null;
                }
                trackingManager.trackPage("/emag_confirmation_popup", "", null);
                if (this$0.viewModel == null) {
                    p_2.o("viewModel");
                    throw null;
                }
            }
        }
    }

    /**
     * The indices 0, 1 and 2 follow the card order subscription1 to subscription3.
     */
    public static final void onFirstPlanClick(SubscriptionActivity this$0, View view) {
        p_2.e(this$0, "this$0");
        SubscriptionViewModel subscriptionViewModel = this$0.viewModel;
        if (subscriptionViewModel != null) {
            subscriptionViewModel.setPage(0);
        } else {
            p_2.o("viewModel");
            throw null;
        }
    }

    public static final void onSecondPlanClick(SubscriptionActivity this$0, View view) {
        p_2.e(this$0, "this$0");
        SubscriptionViewModel subscriptionViewModel = this$0.viewModel;
        if (subscriptionViewModel != null) {
            subscriptionViewModel.setPage(1);
        } else {
            p_2.o("viewModel");
            throw null;
        }
    }

    public static final void onThirdPlanClick(SubscriptionActivity this$0, View view) {
        p_2.e(this$0, "this$0");
        SubscriptionViewModel subscriptionViewModel = this$0.viewModel;
        if (subscriptionViewModel != null) {
            subscriptionViewModel.setPage(2);
        } else {
            p_2.o("viewModel");
            throw null;
        }
    }

    /**
     * Fills the plan cards from the product list. The cards are the first children of
     * subscriptionList, matched to plans by position. The text size for every card is chosen once,
     * from the widest plan, so all cards use the same size.
     */
    public static final void showSubscriptionPlans(SubscriptionActivity this$0, List list) {
        EmagazinePromotionInfo emagazinePromotionInfo;
        p_2.e(this$0, "this$0");
        // At most three plans are shown. This matches the three card slots and the card width
        // split by 3 below.
        if (list.size() > 3) {
            list = list.subList(0, 3);
        }
        // An empty list replaces the cards with an error text. The early return leaves the card
        // contents untouched.
        if (list.isEmpty()) {
            ((LinearLayout) this$0.findViewById(R.id.subscriptionList)).setVisibility(View.GONE);
            ((TextView) this$0.findViewById(R.id.errorText)).setVisibility(View.VISIBLE);
            ((TextView) this$0.findViewById(R.id.errorText)).setText("订阅列表为空");
            return;
        }
        ((TextView) this$0.findViewById(R.id.errorText)).setVisibility(View.GONE);
        ((LinearLayout) this$0.findViewById(R.id.subscriptionList)).setVisibility(View.VISIBLE);
        p_2.d(list, "list");
        LinearLayout linearLayout = (LinearLayout) this$0.findViewById(R.id.subscriptionList);
        // Measuring with 0 for both specs means UNSPECIFIED. This gives the row's natural width
        // before layout has run.
        linearLayout.measure(0, 0);
        // Two outer units are taken off, and the rest is split across three cards. For example, a
        // measured width of 1080 and 48 from the call give (1080 - 48) / 3 = 344 per card.
        int cardWidth = (linearLayout.getMeasuredWidth() - e.d.a.a.c.a((float) 16)) / 3;
        // Use smaller text sizes when any plan does not fit into a card at the normal sizes
        boolean compact;
        // A single detached TextView is reused as a scratch measure for every plan. Each pass
        // resets size and text before measuring.
        TextView textView = new TextView(this$0);
        Iterator measureIterator = list.iterator();
        while (true) {
            if (!measureIterator.hasNext()) {
                compact = false;
                break;
            }
            Product next = (Product) measureIterator.next();
            // The title, currency and price are measured at the normal sizes of 26, 16 and 36 sp,
            // the same values applied below when not compact.
            textView.setTextSize(2, (float) 26);
            textView.setText(next.a());
            textView.measure(0, 0);
            int measuredWidth = textView.getMeasuredWidth();
            textView.setTextSize(2, (float) 16);
            textView.setText((CharSequence) null);
            textView.measure(0, 0);
            int measuredWidth2 = textView.getMeasuredWidth();
            textView.setTextSize(2, (float) 36);
            textView.setText(String.valueOf(0));
            textView.measure(0, 0);
            int measuredWidth3 = textView.getMeasuredWidth();
            // Compact mode starts at the first plan whose title alone, or currency plus price plus
            // a small gap, reaches the card width. The loop stops there, since one overflowing
            // plan is enough.
            if (measuredWidth >= cardWidth || e.d.a.a.c.a((float) 3) + (measuredWidth2 + measuredWidth3) >= cardWidth) {
                compact = true;
                break;
            }
        }
        // Child views are looked up by the same index as the plan. The list was trimmed to three
        // so it does not run past the cards.
        Iterator planIterator = list.iterator();
        int index = 0;
        while (planIterator.hasNext()) {
            Object next = planIterator.next();
            int nextIndex = index + 1;
            if (index < 0) {
                e.t.a.a.a.G2();
                throw null;
            }
            Product product = (Product) next;
            View view = ((LinearLayout) this$0.findViewById(R.id.subscriptionList)).getChildAt(index);
            p_2.d(view, "subscriptionList.getChildAt(index)");
            view.setVisibility(View.VISIBLE);
            TextView textView2 = (TextView) view.findViewById(com.garrobex.mobile.sdk.R.id.title);
            textView2.setText(product.a());
            // The compact sizes 17, 11 and 24 sp scale the normal 26, 16 and 36 sp by roughly two
            // thirds.
            if (compact) {
                textView2.setTextSize(2, (float) 17);
            } else {
                textView2.setTextSize(2, (float) 26);
            }
            TextView textView3 = (TextView) view.findViewById(R.id.currency);
            textView3.setText((String) null);
            if (compact) {
                textView3.setTextSize(2, (float) 11);
            } else {
                textView3.setTextSize(2, (float) 16);
            }
            TextView textView4 = (TextView) view.findViewById(R.id.price);
            textView4.setText(String.valueOf(0));
            if (compact) {
                textView4.setTextSize(2, (float) 24);
            } else {
                textView4.setTextSize(2, (float) 36);
            }
            ((TextView) view.findViewById(R.id.avgPrice)).setText("約null0/月");
            TextView textView5 = (TextView) view.findViewById(R.id.savedAmount);
            // The saved-amount line is made invisible rather than gone, so the card keeps its
            // height.
            textView5.setVisibility(View.INVISIBLE);
            textView5.setText("每月節省約null0");
            // Only the first matching promotion is used. Without a match, or with no promotion
            // list, promotionLblImg is left unchanged.
            Iterable promotionList = NmgApplication.getInstance().promotionList;
            if (promotionList != null) {
                Iterator promotionIterator = promotionList.iterator();
                while (true) {
                    if (promotionIterator.hasNext()) {
                        emagazinePromotionInfo = (EmagazinePromotionInfo) promotionIterator.next();
                        if (p_2.a(emagazinePromotionInfo.getProductId(), null)) {
                            break;
                        }
                    } else {
                        emagazinePromotionInfo = null;
                        break;
                    }
                }
                EmagazinePromotionInfo emagazinePromotionInfo2 = emagazinePromotionInfo;
                if (emagazinePromotionInfo2 != null) {
                    h_2 requestManager = (GlideRequests) e.e.a.c.c(this$0).g(this$0);
                    String labelImageURL = emagazinePromotionInfo2.getLabelImageURL();
                    p_2.e(labelImageURL, "<this>");
                    p_2.e(".", "oldString");
                    p_2.e("@3x.", "newString");
                    int n = l.x.a.n(labelImageURL, ".", 0, false, 6);
                    if (n > -1) {
                        StringBuilder sb = new StringBuilder();
                        String substring = labelImageURL.substring(0, n);
                        p_2.d(substring, "this as java.lang.String…ing(startIndex, endIndex)");
                        sb.append(substring);
                        sb.append("@3x.");
                        String substring2 = labelImageURL.substring(n + 1);
                        p_2.d(substring2, "this as java.lang.String).substring(startIndex)");
                        sb.append(substring2);
                        labelImageURL = sb.toString();
                        p_2.d(labelImageURL, "builder.toString()");
                    }
                    ((GlideRequest) requestManager.k().O(labelImageURL)).I((ImageView) view.findViewById(R.id.promotionLblImg));
                }
            }
            index = nextIndex;
        }
        // Cards beyond the number of plans are hidden as INVISIBLE, not GONE, so the remaining
        // cards keep their width. For example, 2 plans and 3 children hide only child 2.
        int size = list.size();
        int childCount = ((LinearLayout) this$0.findViewById(R.id.subscriptionList)).getChildCount();
        if (size < childCount) {
            while (true) {
                int i5 = size + 1;
                ((LinearLayout) this$0.findViewById(R.id.subscriptionList)).getChildAt(size).setVisibility(View.INVISIBLE);
                if (i5 >= childCount) {
                    return;
                }
                size = i5;
            }
        }
    }

    public static final void onLoadingChanged(SubscriptionActivity this$0, Boolean bool) {
        p_2.e(this$0, "this$0");
        p_2.d(bool, "it");
        if (bool.booleanValue()) {
            ((RelativeLayout) this$0.findViewById(R.id.progress_loading)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) this$0.findViewById(R.id.progress_loading)).setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty message takes the place of the card list. A null or empty message only hides the
     * text. The list is shown again by showSubscriptionPlans.
     */
    public static final void onErrorMessageChanged(SubscriptionActivity this$0, String str) {
        p_2.e(this$0, "this$0");
        if (!TextUtils.isEmpty(str)) {
            ((TextView) this$0.findViewById(R.id.errorText)).setVisibility(View.VISIBLE);
            ((TextView) this$0.findViewById(R.id.errorText)).setText(str);
            ((LinearLayout) this$0.findViewById(R.id.subscriptionList)).setVisibility(View.GONE);
            return;
        }
        ((TextView) this$0.findViewById(R.id.errorText)).setVisibility(View.GONE);
    }

    /**
     * Exactly the card whose index equals the selected page is marked, with a checked icon and the
     * selected border. A null page clears every card.
     */
    public static final void onSelectedPlanChanged(SubscriptionActivity this$0, Integer num) {
        p_2.e(this$0, "this$0");
        int childCount = ((LinearLayout) this$0.findViewById(R.id.subscriptionList)).getChildCount();
        if (childCount > 0) {
            int i2 = 0;
            while (true) {
                int i3 = i2 + 1;
                boolean z = num != null && i2 == num.intValue();
                View childAt = ((LinearLayout) this$0.findViewById(R.id.subscriptionList)).getChildAt(i2);
                p_2.d(childAt, "subscriptionList.getChildAt(i)");
                View view = childAt;
                ((ImageView) view.findViewById(R.id.ic_check)).setSelected(z);
                ((ConstraintLayout) view.findViewById(R.id.body)).findViewById(R.id.border).setBackground(z ? g.i.b.a.e(this$0, (int) R.drawable.bg_subscription_card_selected) : g.i.b.a.e(this$0, (int) R.drawable.bg_subscription_card));
                if (i3 >= childCount) {
                    return;
                }
                i2 = i3;
            }
        }
    }

    public static final void onSubscriptionRequested(SubscriptionActivity this$0, Object obj) {
        p_2.e(this$0, "this$0");
        if (obj != null) {
            NmgApplication.getInstance().getBillingClientLifecycle();
            p_2.e(this$0, "activity");
            p_2.e(obj, "params");
        }
    }

    public static final void onBackClick(SubscriptionActivity this$0, View view) {
        p_2.e(this$0, "this$0");
        this$0.finish();
    }

    /**
     * Users with a null or empty token are sent to login instead of this screen.
     */
    public static final void launch(Context context) {
        p_2.e(context, "context");
        String token = NmgApplication.getInstance().getUserInfo().getToken();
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

    @Override // com.tormevia.nmg.activity.BaseActivity
    public String getTrackingPath() {
        return "/emag_subscription_plan_select_no_free";
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This registration is paired with the unregister in onDestroy, so events stop reaching a
        // destroyed activity.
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
     * A successful subscription closes this screen. The event is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSubscriptionSuccess(NmgMessageEvent.SubscriptionSuccessEvent subscriptionSuccessEvent) {
        p_2.e(subscriptionSuccessEvent, "event");
        finish();
    }

    /**
     * Every observer is given this activity as owner. The view model is assigned before any
     * observer is attached.
     */
    @Override // com.tormevia.nmg.activity.BaseActivity
    public void setupContent() {
        e0 a2 = new f0(this).a(SubscriptionViewModel.class);
        p_2.d(a2, "ViewModelProvider(this).get(SubscriptionViewModel::class.java)");
        SubscriptionViewModel subscriptionViewModel = (SubscriptionViewModel) a2;
        this.viewModel = subscriptionViewModel;
        if (subscriptionViewModel != null) {
            subscriptionViewModel.skus.f(this, list -> showSubscriptionPlans(this, list));
            SubscriptionViewModel subscriptionViewModel2 = this.viewModel;
            if (subscriptionViewModel2 != null) {
                subscriptionViewModel2.isLoading.f(this, loading -> onLoadingChanged(this, loading));
                SubscriptionViewModel subscriptionViewModel3 = this.viewModel;
                if (subscriptionViewModel3 != null) {
                    subscriptionViewModel3.errorMessage.f(this, message -> onErrorMessageChanged(this, message));
                    SubscriptionViewModel subscriptionViewModel4 = this.viewModel;
                    if (subscriptionViewModel4 != null) {
                        subscriptionViewModel4.page.f(this, page -> onSelectedPlanChanged(this, page));
                        SubscriptionViewModel subscriptionViewModel5 = this.viewModel;
                        if (subscriptionViewModel5 != null) {
                            subscriptionViewModel5.updateTrigger.f(this, params -> onSubscriptionRequested(this, params));
                            // Billing state comes from the application-wide
                            // BillingClientLifecycle, not from the view model.
                            BillingClientLifecycle c2 = NmgApplication.getInstance().getBillingClientLifecycle();
                            c2.clientSetup.f(this, setup -> onClientSetupChanged(this, setup));
                            c2.skuQueryError.f(this, code -> onSkuQueryError(this, code));
                            c2.purchaseCallbackState.f(this, state -> onPurchaseStateChanged(this, state));
                            Button button = (Button) findViewById(R.id.button);
                            p_2.d(button, "button");
                            q_2.i0(button, view -> onConfirmButtonClick(this, view), null);
                            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.subscription1);
                            p_2.d(frameLayout, "subscription1");
                            q_2.i0(frameLayout, view -> onFirstPlanClick(this, view), null);
                            FrameLayout frameLayout2 = (FrameLayout) findViewById(R.id.subscription2);
                            p_2.d(frameLayout2, "subscription2");
                            q_2.i0(frameLayout2, view -> onSecondPlanClick(this, view), null);
                            FrameLayout frameLayout3 = (FrameLayout) findViewById(R.id.subscription3);
                            p_2.d(frameLayout3, "subscription3");
                            q_2.i0(frameLayout3, view -> onThirdPlanClick(this, view), null);
                            return;
                        }
                        p_2.o("viewModel");
                        throw null;
                    }
                    p_2.o("viewModel");
                    throw null;
                }
                p_2.o("viewModel");
                throw null;
            }
            p_2.o("viewModel");
            throw null;
        }
        p_2.o("viewModel");
        throw null;
    }

    @Override // com.tormevia.nmg.activity.BaseActivity
    public void setupToolbar() {
        ((TextView) findViewById(R.id.tv_title)).setText("選擇訂閱計劃");
        ((TextView) findViewById(R.id.tv_title)).setTypeface(null, 1);
        ((RelativeLayout) findViewById(R.id.rl_share)).setVisibility(View.GONE);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_back);
        p_2.d(relativeLayout, "rl_back");
        // The back button closes only this activity.
        q_2.i0(relativeLayout, view -> onBackClick(this, view), q_2.y());
    }
}
