// Stand-in for AgentWeb (com.just.agentweb): puts a WebView, with JavaScript and DOM storage on and
// an optional progress bar across its top, into the parent a caller gives, and loads a page in it:
// AgentWeb.with(activity).setAgentWebParent(parent, params).useDefaultIndicator()
//         .setWebViewClient(client).createAgentWeb().ready().go(url)
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public final class AgentWeb {
    private final WebView webView;
    private final WebLifeCycle webLifeCycle;

    private AgentWeb(WebView webView) {
        this.webView = webView;
        this.webLifeCycle = new WebLifeCycle(webView);
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public WebLifeCycle getWebLifeCycle() {
        return webLifeCycle;
    }

    public static final class AgentBuilder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private boolean indicator;
        private WebViewClient client;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        public AgentBuilder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            this.client = client;
            return this;
        }

        @SuppressLint("SetJavaScriptEnabled")
        public PreAgentWeb createAgentWeb() {
            if (parent == null) {
                throw new NullPointerException("ViewGroup is null,Please check your parameters .");
            }
            FrameLayout frame = new FrameLayout(activity);
            WebView webView = new WebView(activity);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            webView.setWebViewClient(client != null ? client : new WebViewClient());
            frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ProgressBar progress = null;
            if (indicator) {
                progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                progress.setMax(100);
                progress.setVisibility(View.GONE);
                frame.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (3 * activity.getResources().getDisplayMetrics().density)));
            }
            final ProgressBar bar = progress;
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (bar != null) {
                        bar.setProgress(newProgress);
                        bar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                    }
                }
            });
            parent.addView(frame, params);
            return new PreAgentWeb(new AgentWeb(webView), bar);
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;
        private final ProgressBar progress;

        PreAgentWeb(AgentWeb agentWeb, ProgressBar progress) {
            this.agentWeb = agentWeb;
            this.progress = progress;
        }

        /**
         * In AgentWeb itself, ready() sets the WebView up on its first call. This stub does that
         * setup in createAgentWeb and ready() only returns the same object.
         */
        public PreAgentWeb ready() {
            return this;
        }

        /** Loads the url; the progress bar shows only when there is one to load. */
        public AgentWeb go(String url) {
            if (url != null && !url.isEmpty()) {
                if (progress != null) {
                    progress.setVisibility(View.VISIBLE);
                }
                agentWeb.webView.loadUrl(url);
            }
            return agentWeb;
        }
    }

    public static final class WebLifeCycle {
        private final WebView webView;

        WebLifeCycle(WebView webView) {
            this.webView = webView;
        }

        /** Stops and releases the WebView and takes it out of its parent. */
        public void onDestroy() {
            webView.resumeTimers();
            webView.stopLoading();
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
