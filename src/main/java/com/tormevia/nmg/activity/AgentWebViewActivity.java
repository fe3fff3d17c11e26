/*
 * Shows a web page inside the app through AgentWeb, under a header with a title and a back button.
 * onCreate reads TITLE and URL from the launching intent and then from saved state, so saved state
 * wins. It must set them before super.onCreate, because BaseActivity's hooks run there: initViews
 * fills the header and loadData clears cookies and loads the URL. onSaveInstanceState writes the
 * same keys back, so a recreated screen reloads the same page. getView caches view lookups by id.
 */
package com.tormevia.nmg.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.WebViewClient;
import com.sundaymore.mobileapp.R;

import java.util.HashMap;

public final class AgentWebViewActivity extends BaseActivity {
    public String title;
    public String url;
    public AgentWeb agentWeb;
    /**
     * Raw map from boxed view id to View, created on the first getView call.
     */
    public HashMap viewCache;

    @Override
    public void loadData() {
        // Every page starts without cookies.
        CookieManager.getInstance().removeAllCookies(null);
        // Flushing writes the cookie removal out to storage.
        CookieManager.getInstance().flush();
        LinearLayout linearLayout = (LinearLayout) getView(R.id.layout_agent_web_view);
        // onDestroy depends on this field.
        this.agentWeb = AgentWeb.with(this)
                .setAgentWebParent(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView webView, String pageUrl) {
                        super.onPageFinished(webView, pageUrl);
                        // The title view comes through the getView cache, the same instance that
                        // initViews filled.
                        TextView textView = (TextView) AgentWebViewActivity.this.getView(R.id.tv_title);
                        // Fall back to the page title when no title was passed in
                        if (TextUtils.isEmpty(textView.getText()) || textView.getText().toString().trim().isEmpty()) {
                            textView.setText(webView != null ? webView.getTitle() : null);
                        }
                    }
                })
                .createAgentWeb()
                .ready()
                .go(url);
    }

    @Override
    public void initViews() {
        TextView textView = (TextView) getView(R.id.tv_title);
        // A null title shows as empty text, which is what lets onPageFinished fill it later.
        textView.setText(this.title);
        RelativeLayout relativeLayout = (RelativeLayout) getView(R.id.rl_share);
        // The share button is gone, so it takes no space in the header.
        relativeLayout.setVisibility(View.GONE);
        getView(R.id.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                AgentWebViewActivity.this.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        if (getIntent() != null) {
            this.title = getIntent().getStringExtra("TITLE");
            this.url = getIntent().getStringExtra("URL");
        }
        // A saved bundle lacking these keys sets both fields to null, since Bundle.getString
        // returns null for a missing key.
        if (bundle != null) {
            this.title = bundle.getString("TITLE");
            this.url = bundle.getString("URL");
        }
        // Runs last so that loadData, called from here, sees the url set above.
        super.onCreate(bundle);
    }

    @Override
    public void onDestroy() {
        // resumeTimers (inside onDestroy) acts on every WebView in the process, not only this one.
        agentWeb.getWebLifeCycle().onDestroy();
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_agent_web_view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Uses the same keys that onCreate reads back.
        bundle.putString("TITLE", this.title);
        bundle.putString("URL", this.url);
        super.onSaveInstanceState(bundle);
    }

    /**
     * On a miss it calls findViewById and stores the result; a stored null fails the non-null
     * check, so that id is looked up again next time.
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
