/*
 * Decides what to do after a server reply with a non-success code, checking the schema first and
 * then the error code. A toast schema shows the message and a dialog schema does nothing. Code
 * "ES7008" refreshes the token using the stored TokenBean, and any other case opens a non-empty
 * schema as a URI.
 */
package com.calsalia.modulebase.data.net;

import com.calsalia.basiclib.base.BaseApplication;
import com.calsalia.basiclib.review.utils.ToastUtils;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.router.SchemeUtil;

public class SchemaRouter {

    public static final String schemeaLogin = "lflx://login";
    public static final String schemeaswitchLogin = "lflx://switch_login";

    public static final String SCHEMA_WEB = "lflx://web";
    public static final String SCHEMA_BROWSER = "lflx://browser";

    private static final String SCHEMA_TOAST = "lflx://toast";
    private static final String SCHEMA_DIALOG = "lflx://dialog";
    // token 相关错误码
    private static final String REDRESHTOKEN_ERROR_7008 = "ES7008";
    private static final String REDRESHTOKEN_ERROR_7002 = "EU7002";

    /**
     * 按错误码和schema分发处理
     */
    public static void nav(String code, String schema, String message) {
        if (SCHEMA_TOAST.equals(schema)) {
            ToastUtils.showShort(message);
        } else if (SCHEMA_DIALOG.equals(schema)) {

        } else if(REDRESHTOKEN_ERROR_7008.equals(code)) {
            getRefreshToken(UserInfoManager.getTokenBean().getRefreshToken(),
                    UserInfoManager.getTokenBean().getLxAccount());
        } else if(REDRESHTOKEN_ERROR_7002.equals(code)) {
            if(!StringUtils.isNull(schema)) {
                SchemeUtil.openCommonURI(BaseApplication.getInstance(),schema,true);
            }
        }else {
            if(!StringUtils.isNull(schema)) {
                SchemeUtil.openCommonURI(BaseApplication.getInstance(),schema,true);
            }
        }
    }


    /**
     * 刷新token
     */
    private static void getRefreshToken( final String token, final String lxAccount) {
        // Delegates to the singleton, which does nothing when the token or the account is empty.
        RefreshTokenManager.getInstance().getRefreshToken(token, lxAccount);
    }








}
