/*
 * Builds a CallContactPickAdapter whose phone contacts taps go to the host activity, while the
 * fragment handles staff checks and organization, other company and friend taps.
 */
package cn.rongcloud.rce.ui.call.conference;

import cn.rongcloud.rce.ui.contactx.portal.BaseContactAdapter;
import cn.rongcloud.rce.ui.picker.portal.ContactMultiPickFragment;

public class CallContactPickFragment extends ContactMultiPickFragment {

    @Override
    protected BaseContactAdapter onResolveAdapter() {
        CallContactPickAdapter adapter = new CallContactPickAdapter(this);
        // The cast needs the host to be a CallContactPickActivity or subclass; when detached, the
        // phone contacts entry gets no listener.
        CallContactPickActivity callContactPickActivity = (CallContactPickActivity) getActivity();
        if(callContactPickActivity!=null){
            adapter.setOnPhoneContactItemClickListener(callContactPickActivity);
        }
        adapter.setCheckStaffListener(this);
        adapter.setOnOrganizationItemClickListener(this);
        adapter.setOnOtherCompanyItemClickListener(this);
        adapter.setOnMyFriendItemClickListener(this);
        return adapter;
    }
}
