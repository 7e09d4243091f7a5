/*
 * A lazily created singleton that appends the user's token as an i query parameter to URLs whose
 * host is on the whitelist. appendToken decodes the URL first, checks the host through confirmUrl
 * and matchesHost, and then picks ? or & depending on whether a query already exists.
 */
package com.calsalia.modulebase.maia.browser;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.calsalia.basiclib.review.utils.EncodeUtils;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;

import java.util.Locale;

public class UrlWhiteListManager {

    private UrlWhiteListManager() {
    }

    public static UrlWhiteListManager instance() {
        return UrlWhiteListManager.Holder.INSTANCE;
    }

    public String appendToken(@NonNull String url) {
        // The decoded string is what gets checked and returned, so a URL on an unlisted host also
        // comes back decoded rather than as passed in.
        String nativeurl = EncodeUtils.urlDecode(url);

        StringBuilder sb = new StringBuilder(nativeurl);
        if (confirmUrl(nativeurl)) {
            try {

                if (!TextUtils.isEmpty(Uri.parse(nativeurl).getQuery())) {
                    sb.append("&i=");
                } else {
                    sb.append("?i=");
                }
                sb.append(UserInfoManager.getTokenBean().getToken());
            } catch (Exception e) {
                ToastUtils.showShort("Illegal Url.");
            }
        }
        return sb.toString();
    }

    private boolean confirmUrl(String url) {
        // An empty or null URL fails at once, without parsing.
        boolean confirm = !TextUtils.isEmpty(url);
        if (confirm) {
            String host = Uri.parse(url).getHost();
            confirm = (matchesHost(host, UrlWhiteList.TRUSTED1) ||
                    matchesHost(host, UrlWhiteList.TRUSTED2) ||
                    matchesHost(host, UrlWhiteList.TRUSTED3) ||
                    matchesHost(host, UrlWhiteList.TRUSTED4)
            );
        }
        return confirm;

    }

    private boolean matchesHost(String host, String allowed) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String h = host.toLowerCase(Locale.ROOT);
        String a = allowed.toLowerCase(Locale.ROOT);
        // The match ignores case and accepts either the exact host or a subdomain:
        // sub.portal.example passes for portal.example, but myportal.example does not, because the
        // dot is required.
        return h.equals(a) || h.endsWith("." + a);
    }

    private static final class Holder {

        /**
         * Loading the Holder class defers creation until instance is first called, and JVM class
         * initialization guarantees a single instance.
         */
        private static final UrlWhiteListManager INSTANCE = new UrlWhiteListManager();
    }
}
