/*
 * Lets the user pick device phone contacts from an alphabetical list with a side letter bar,
 * keeping the selection in PickManager. onCreate registers for check-state changes; onCreateView
 * builds the views and starts an asynchronous query over all phone rows of the contacts provider
 * sorted by sort key. The query callback turns each row into a PhoneContact with a first letter
 * taken from CharacterParser, then installs a new adapter or shows the empty layout. A row click
 * toggles the contact in PickManager, whose update callback redraws the list; onDestroy
 * unregisters the listener.
 */
package cn.rongcloud.rce.ui.call.conference;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.conference.model.PhoneContact;
import cn.rongcloud.rce.ui.picker.PickManager;
import cn.rongcloud.rce.ui.register.CharacterParser;
import cn.rongcloud.rce.ui.widget.SideBar;

import java.util.ArrayList;

public class CallPhoneContactPickFragment extends Fragment implements PickManager.OnCheckStatusUpdateListener, View.OnClickListener, CallPhoneContactPickAdapter.OnItemClickListener, SideBar.OnTouchingLetterChangedListener {
    private String selfPhone;
    private RecyclerView recyclerView;
    private CallPhoneContactPickAdapter adapter;
    private CharacterParser characterParser;
    /**
     * Rebuilt from scratch on each query result and handed to the adapter, which wraps it at
     * construction.
     */
    private ArrayList<PhoneContact> phoneContactsList = new ArrayList<>();
    private SideBar sideBar;
    private LinearLayout llEmptyLayout;
    private FrameLayout flContactsListView;

    public CallPhoneContactPickFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy so PickManager stops calling back into a
        // destroyed fragment.
        PickManager.getInstance().registerOnCheckStatusUpdateListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.rce_activity_phone_contacts, container, false);

        initView(view);
        // Set after initView starts the query; this works because AsyncQueryHandler delivers
        // onQueryComplete as a later message on this thread, after onCreateView has returned.
        characterParser = CharacterParser.getInstance();
        return view;
    }


    private void initView(View view) {
        llEmptyLayout = (LinearLayout) view.findViewById(R.id.contacts_empty_layout);
        flContactsListView = (FrameLayout) view.findViewById(R.id.fl_list_view_phone_contact);
        recyclerView = (RecyclerView) view.findViewById(R.id.rce_list_view_phone_contact);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        sideBar.setOnTouchingLetterChangedListener(this);
        initData();
    }

    @Override
    public void onCheckStatusUpdate() {
        if (adapter != null) {
            // Check state lives only in PickManager, so a full rebind is how checkbox icons follow
            // selection changes.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        PickManager.getInstance().unRegisterOnCheckStatusUpdateListener(this);
        super.onDestroy();
    }

    private void initData() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                "sort_key",
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};

        // onQueryComplete runs on the thread that created the handler, so touching views there is
        // allowed.
        AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getActivity().getContentResolver()) {
            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

                try {
                // A null or empty cursor shows the empty layout instead of the list, and leaves
                // any earlier list untouched.
                if (cursor != null && cursor.getCount() > 0) {
                    phoneContactsList.clear();
                    while (cursor.moveToNext()) {
                        // 得到联系人姓名和手机号码
                        String displayName = cursor.getString(1);
                        String phoneNum = cursor.getString(2).trim();
                        // Spaces are removed so formatted numbers can pass the adapter's
                        // mobile-number check, for example "138 1234 5678" becomes "13812345678".
                        if (phoneNum.contains(" ")) {
                            String[] arrayStr = phoneNum.split(" ");
                            phoneNum = "";
                            for (String str : arrayStr) {
                                phoneNum += str;
                            }
                        }
                        int contactId = cursor.getInt(4);
                        String photoUri = cursor.getString(5);
                        String lookUpKey = cursor.getString(6);
                        PhoneContact con = new PhoneContact();
                        con.setDisplayName(displayName);
                        con.setPhoneNum(phoneNum);
                        con.setContactId(contactId);
                        con.setPhotoUri(photoUri);
                        con.setLookUpKey(lookUpKey);
                        // 设置首字符
                        String firstWord = characterParser.getSelling(con.getDisplayName()).substring(0, 1).toUpperCase();
                        // 正则表达式，判断首字母是否是英文字母  如  中文转成拼音
                        if (firstWord.matches("[A-Z]")) {
                            con.setFirstChar(firstWord.toUpperCase());
                        } else {
                            con.setFirstChar("#");
                        }

                        // 将构造好Contact对象 加入 List
                        phoneContactsList.add(con);
                    }

                    // A new adapter is created for each result, which also recomputes its section
                    // headers.
                    initRecyclerView();
                    llEmptyLayout.setVisibility(View.GONE);
                    flContactsListView.setVisibility(View.VISIBLE);
                } else {
                    llEmptyLayout.setVisibility(View.VISIBLE);
                    flContactsListView.setVisibility(View.GONE);
                }
                } finally {
                    // The cursor is closed on every path, including when row parsing throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        };
        // 按"sort_key"升序
        String orderBy = "sort_key COLLATE LOCALIZED asc";
        // Token 0 and a null cookie are not read by the callback; null selection means every phone
        // row is returned, and the localized sort keeps each first letter contiguous, which the
        // adapter's header logic needs.
        asyncQueryHandler.startQuery(0, null, uri, projection, null, null, orderBy);
    }

    private void initRecyclerView() {
        adapter = new CallPhoneContactPickAdapter(getActivity(), phoneContactsList, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onOnItemClick(PhoneContact contact) {
        // Toggles: a contact already checked is unchecked, otherwise checked; PickManager then
        // notifies onCheckStatusUpdate.
        boolean checked = !PickManager.getInstance().getCheckedPhoneContacts().contains(contact);
        PickManager.getInstance().toCheckPhoneContact(contact, checked);

    }

    @Override
    public void onTouchingLetterChanged(String s) {
        // The adapter exists only after the query finishes; a letter with no contacts scrolls to
        // the top.
        if (adapter != null) {
            recyclerView.scrollToPosition(adapter.getFirstCharPosition(s));
        }
    }

    @Override
    public void onClick(View v) {

    }
}
