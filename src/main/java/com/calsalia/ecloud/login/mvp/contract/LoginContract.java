/*
 * Contracts for two login views; the check methods return true when the value is rejected, so
 * callers negate them.
 */
package com.calsalia.ecloud.login.mvp.contract;

import com.calsalia.basiclib.base.mvp.IView;

public interface LoginContract {
    interface ILoginView extends IView{

        //login
        void doLogin();
        void setAccount(String account);
        /**
         * LoginActivity returns true for an empty string, so doLogin proceeds only when this is
         * false.
         */
        boolean checkAccount(String account);
        boolean checkPassword(String password);
    }


    interface ISwitchAccountView extends IView{

        //login
        void doLogin();
        void setAccount();
        boolean checkAccount(String account);
        boolean checkPassword(String password);

        void switchAccount();
    }
}
