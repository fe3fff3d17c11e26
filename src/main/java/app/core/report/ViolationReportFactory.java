/*
 * Builds a violation report by combining the ad request held in the API context with two headers
 * read from the ad response. A missing header is logged as a warning instead of failing. The
 * session id is then passed on as null, while the SCI value is replaced by an empty string.
 * Several report fields are fixed constants, and the time is written as the decimal string of the
 * millisecond value.
 */
package app.core.report;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.api.ApiAdRequest;
import com.smaato.sdk.core.framework.SomaApiContext;
import com.smaato.sdk.core.log.LogDomain;
import com.smaato.sdk.core.log.Logger;
import com.smaato.sdk.core.util.HeaderUtils;
import com.smaato.sdk.core.util.Objects;
import com.smaato.sdk.core.violationreporter.Report;

import java.util.List;
import java.util.Map;

public final class ViolationReportFactory {

    public final Logger logger;
    public final HeaderUtils headerUtils;

    public ViolationReportFactory(Logger logger, HeaderUtils headerUtils) {
        // Both dependencies are checked once here, so buildReport can use them without checks.
        this.logger = Objects.requireNonNull(logger);
        this.headerUtils = Objects.requireNonNull(headerUtils);
    }

    /**
     * Builds a report from the request and response headers in somaApiContext.
     */
    @NonNull
    public final Report buildReport(String type, SomaApiContext somaApiContext, String violatedUrl, String originalUrl, long timeMillis) {

        final ApiAdRequest apiAdRequest = somaApiContext.getApiAdRequest();
        // The context, its request and its response are all dereferenced without checks, so none
        // may be null.
        final Map<String, List<String>> responseHeaders = somaApiContext.getApiAdResponse().getResponseHeaders();

        final String sessionId = headerUtils.extractHeaderMultiValue(responseHeaders, "X-SMT-SessionId");
        // A null result is treated as the header being absent.
        if (sessionId == null) {
            logger.warning(LogDomain.CORE, "header %s is not found in SOMA response", "X-SMT-SessionId");
        }
        final String sci = headerUtils.extractHeaderMultiValue(responseHeaders, "SCI");
        if (sci == null) {
            logger.warning(LogDomain.CORE, "header %s is not found in SOMA response", "SCI");
        }

        // Unlike sci, sessionId goes in unchanged and may be null; a timeMillis of 12345 becomes
        // the timestamp "12345".
        return new Report.Builder()
                   .setType(type)
                   .setSessionId(sessionId)
                   .setOriginalUrl(originalUrl)
                   .setViolatedUrl(violatedUrl)
                   .setTimestamp(String.valueOf(timeMillis))
                   .setSci(sci != null ? sci : "")
                   .setPublisher(apiAdRequest.getPublisherId())
                   .setAdSpace(apiAdRequest.getAdSpaceId())
                   .setApiVersion("")
                   .setBundleId(apiAdRequest.getBundle())
                   .setError("")
                   .setPlatform("android")
                   .setSdkVersion(apiAdRequest.getClient())
                   .setApiKey("")
                   .setCreativeId("")
                   .setAsnId("0")
                   .build();
    }
}
