package com.tormevia.nmg.activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.sundaymore.mobileapp.R;

import d.i.a.c;
import d.i.a.c0;
import d.i.a.d0;
import d.i.a.d_2;
import d.i.a.h1;
import d.i.a.i0;
import d.i.a.j_2;
import d.i.a.u0;

import java.util.HashMap;
import java.util.Map;

import l.q.b.o_2;
import l.w.i_2;

/**
 * Shows the URL from the URL extra and the title from the TITLE extra. If the title is blank, the
 * page's own title is used once loading finishes.
 */
public final class AgentWebViewActivity extends BaseActivity {
    public String title;
    public String url;
    public AgentWeb agentWeb;
    public HashMap viewCache;

    @Override
    public void loadData() {
        c.a(this);
        final d_2 cookieCallback = new d_2();
        // Below API 21 cookie removal is synchronous, so the callback is invoked by hand with true
        // when no cookies remain. From API 21 the callback is handed to the asynchronous removal.
        if (Build.VERSION.SDK_INT < 21) {
            CookieManager instance = CookieManager.getInstance();
            instance.removeAllCookie();
            c.d();
            cookieCallback.onReceiveValue(!CookieManager.getInstance().hasCookies());
        } else {
            CookieManager.getInstance().removeAllCookies(cookieCallback);
            c.d();
        }
        AgentWeb.b builder = AgentWeb.a(this);
        LinearLayout linearLayout = (LinearLayout) getView(R.id.layout_agent_web_view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -1);
        builder.b = linearLayout;
        builder.f = layoutParams;
        builder.e = true;
        builder.g = new h1() {
            @Override
            public void onPageFinished(WebView webView, String pageUrl) {
                super.onPageFinished(webView, pageUrl);
                TextView textView = (TextView) AgentWebViewActivity.this.getView(R.id.tv_title);
                o_2.b(textView, "tv_title");
                CharSequence text = textView.getText();
                boolean titleBlank = false;
                if (text == null || i_2.j(text)) {
                    titleBlank = true;
                }
                // Fall back to the page title when no title was passed in
                if (titleBlank) {
                    TextView textView2 = (TextView) AgentWebViewActivity.this.getView(R.id.tv_title);
                    o_2.b(textView2, "tv_title");
                    // A null WebView or a null page title leaves the title view empty.
                    textView2.setText(webView != null ? webView.getTitle() : null);
                }
            }
        };
        // builder.b is assigned above, so this guard cannot throw on this path.
        if (builder.r == 1 && builder.b == null) {
            throw new NullPointerException("ViewGroup is null,Please check your parameters .");
        }
        AgentWeb.d_2 prepared = new AgentWeb.d_2(new AgentWeb(builder, null));
        prepared.a();
        String targetUrl = this.url;
        if (!prepared.b) {
            prepared.a();
        }
        AgentWeb created = prepared.a;
        u0 urlLoader = (u0) created.p;
        d0 httpHeaders = urlLoader.b;
        if (httpHeaders == null) {
            throw null;
        }
        String origin;
        if (TextUtils.isEmpty(targetUrl)) {
            origin = targetUrl;
        } else {
            Uri uri = Uri.parse(targetUrl);
            origin = uri.getScheme() + "://" + uri.getAuthority();
        }
        Map<String, String> headerMap;
        // Reusing the stored map makes headers already registered for this origin go out with this
        // load.
        if (httpHeaders.a.get(origin) == null) {
            headerMap = new g.f.a_2<>();
            httpHeaders.a.put(origin, headerMap);
        } else {
            headerMap = httpHeaders.a.get(origin);
        }
        urlLoader.a(targetUrl, headerMap);
        // The progress indicator is shown only when there is a URL to load.
        if (!TextUtils.isEmpty(targetUrl)) {
            i0 indicatorController = created.f;
            if (indicatorController != null) {
                j_2 indicator = indicatorController.a;
                if (indicator != null) {
                    indicator.show();
                }
            }
        }
        o_2.b(created, "AgentWeb.with(this)\n    \u2026\n                .go(url)");
        // onDestroy depends on this field and throws if it was never set.
        this.agentWeb = created;
    }

    @Override
    public void initViews() {
        TextView textView = (TextView) getView(R.id.tv_title);
        o_2.b(textView, "tv_title");
        textView.setText(this.title);
        RelativeLayout relativeLayout = (RelativeLayout) getView(R.id.rl_share);
        o_2.b(relativeLayout, "rl_share");
        // 8 is View.GONE, so the share button takes no space in the header.
        relativeLayout.setVisibility(8);
        ((RelativeLayout) getView(R.id.rl_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AgentWebViewActivity.this.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Values from saved state replace the extras. A bundle without these keys sets both fields
        // to null.
        if (getIntent() != null) {
            this.title = getIntent().getStringExtra("TITLE");
            this.url = getIntent().getStringExtra("URL");
        }
        if (bundle != null) {
            this.title = bundle.getString("TITLE");
            this.url = bundle.getString("URL");
        }
        // Must come after the fields are set, because BaseActivity.onCreate calls initViews and
        // loadData, which read title and url.
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        AgentWeb agentWeb = this.agentWeb;
        if (agentWeb != null) {
            c0 webLifeCycle = (c0) agentWeb.q;
            WebView webView = webLifeCycle.a;
            if (webView != null) {
                // resumeTimers acts on every WebView in the process, not only this one.
                webView.resumeTimers();
            }
            d.i.a.i_2.d(webLifeCycle.a);
            super.onDestroy();
            return;
        }
        o_2.i("mAgentWeb");
        throw null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_agent_web_view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if (bundle != null) {
            bundle.putString("TITLE", this.title);
            bundle.putString("URL", this.url);
            super.onSaveInstanceState(bundle);
            return;
        }
        o_2.g("outState");
        throw null;
    }

    /**
     * Caches findViewById results by id. A missing view is stored as null, so it is looked up
     * again on every call.
     */
    public View getView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(i);
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(i, findViewById);
        return findViewById;
    }
}
