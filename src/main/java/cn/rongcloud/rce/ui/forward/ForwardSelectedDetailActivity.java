/*
 * Shows the contacts picked for forwarding, lets the user remove any of them, and reports the
 * removed ids back to the caller. onCreate copies only the checkable entries from the intent into
 * contactModelList, and both the adapter and the delete handler work on that one list. Each delete
 * removes the row, records its id in mRemovedList, notifies the adapter and refreshes the count in
 * the title. On back, the activity finishes with RESULT_OK and the removed ids if anything was
 * removed; otherwise it uses the base back behaviour.
 */
package cn.rongcloud.rce.ui.forward;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.model.GroupInfo;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.group.SelectedContactInfo;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imkit.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ForwardSelectedDetailActivity extends BaseActivity {
    /**
     * Built once in the static initializer and reused on every onCreate call to tell AppAspect
     * which method is running.
     */
    private static JoinPoint.StaticPart ON_CREATE_JOIN_POINT = null;
    /**
     * Rows on screen, in intent order; adapter positions index this list directly, so any change
     * to it must be paired with an adapter notification.
     */
    private List<SelectedContactInfo> contactModelList = new ArrayList<>();
    private Collection<SelectedContactInfo> contactModels;
    /**
     * Ids removed on this screen, in removal order; a non-empty list is what switches back
     * navigation to returning a result.
     */
    private ArrayList<String> mRemovedList;
    /**
     * Kept so the delete handler can update the count in the title after onCreateActionBar has
     * run.
     */
    private BaseActivity.ActionBar actionBar;

    private SelectedContactAdapter adapter;

    static {
        initJoinPoints();
    }

    // Join point for the onCreate aspect
    private static void initJoinPoints() {
        Factory factory = new Factory("ForwardSelectedDetailActivity.java", ForwardSelectedDetailActivity.class);
        ON_CREATE_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.forward.ForwardSelectedDetailActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 42);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The join point carries this activity as both this and target and the bundle as its
        // argument; the aspect's before-advice runs ahead of every other onCreate step.
        JoinPoint joinPoint = Factory.makeJP(ON_CREATE_JOIN_POINT, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        // The list is filtered before super.onCreate, so anything the base class does during that
        // call already sees it; for example, 3 intent entries with 2 checkable give 2 rows and a
        // count of 2.
        contactModels= getIntent().getParcelableArrayListExtra(ForwardConst.SELECTED_CONTACTS);
        for(SelectedContactInfo contactModel:contactModels){
            if(contactModel.isCheckable()){
                contactModelList.add(contactModel);
            }
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rce_activity_selected_contact);

        mRemovedList = new ArrayList<String>();
        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectedContactAdapter();
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onBackClick() {
        // Example: removing two rows finishes with RESULT_OK and both ids under
        // ForwardConst.REMOVED; removing none leaves the result untouched by this code.
        if(mRemovedList.size()>0){
            Intent intent = new Intent();
            intent.putStringArrayListExtra(ForwardConst.REMOVED,mRemovedList);
            setResult(RESULT_OK,intent);
            finish();
        }else {
            super.onBackClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends system back through the same path, so hardware back and toolbar back report
        // removals the same way.
        onBackClick();
    }

    @Override
    public void onCreateActionBar(BaseActivity.ActionBar actionBar) {
        this.actionBar = actionBar;
        actionBar.setOptionVisible(View.GONE);
        actionBar.setBackDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_back));
        setactionBarTitle();
    }

    private void setactionBarTitle(){
        // Puts the current row count into the resource format string; the delete handler repeats
        // this formatting after each removal.
        actionBar.setTitle(String.format(getString(R.string.rce_selected_contacts_count), contactModelList.size()));
    }

    /**
     * Holds one row's views; the delete listener is attached once per holder and reads the current
     * adapter position at click time, because positions shift after earlier removals.
     */
    private class SelectedContactViewHolder extends RecyclerView.ViewHolder {
        private AsyncImageView portraitImageView;
        private CheckBox checkBox;
        private TextView titleTextView;
        private TextView detailTextView;
        private TextView departIcon;
        private ImageView deleteImageView;

        SelectedContactViewHolder(View itemView) {
            super(itemView);

            portraitImageView = (AsyncImageView) itemView.findViewById(R.id.rce_portrait);
            checkBox = (CheckBox) itemView.findViewById(R.id.rce_checkbox);
            titleTextView = (TextView) itemView.findViewById(R.id.rce_title);
            detailTextView = (TextView) itemView.findViewById(R.id.rce_detail);
            departIcon = (TextView) itemView.findViewById(R.id.my_group_type);
            deleteImageView = (ImageView) itemView.findViewById(R.id.rce_delete);
            deleteImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder has
                    // no current position, so such clicks are ignored.
                    if (position >= 0) {
                        SelectedContactInfo selectedContactInfo = contactModelList.get(position);
                        contactModelList.remove(selectedContactInfo);
                        mRemovedList.add(selectedContactInfo.getId());
                        // Notifying only the removed position lets RecyclerView animate the row
                        // away and shift the rest; for example, deleting row 1 of 3 leaves 2 rows
                        // and the title shows 2.
                        adapter.notifyItemRemoved(position);
                        actionBar.setTitle(String.format(getString(R.string.rce_selected_contacts_count), contactModelList.size()));
                    }
                }
            });
        }

        void update(int position){
            SelectedContactInfo contactInfo = contactModelList.get(position);
            titleTextView.setVisibility(View.VISIBLE);
            // Rows here are never selectable: the checkbox and detail line are hidden and the
            // delete icon is shown instead.
            checkBox.setVisibility(View.GONE);
            detailTextView.setVisibility(View.GONE);
            deleteImageView.setVisibility(View.VISIBLE);

            portraitImageView.setVisibility(View.VISIBLE);
            if (contactInfo != null) {
                String portraitUri = contactInfo.getPortraitUrl();
                // With no portrait URL the avatar is generated from the id and name, using the
                // default portrait drawable; otherwise the image is loaded from the parsed URI.
                if(TextUtils.isEmpty(portraitUri)){
                    portraitImageView.setAvatar(contactInfo.getId(),contactInfo.getName(),R.drawable.rc_default_portrait);
                }else {
                    Uri uri = Uri.parse(portraitUri);
                    portraitImageView.setAvatar(uri);
                }
                titleTextView.setText(contactInfo.getName());
            }
            // DEPARTMENT, COMPANY and ALL each get a tag; any other type or a null type hides the
            // tag, so a recycled holder does not keep the previous row's tag.
            if(contactInfo.getGroupType()!=null){
                if(contactInfo.getGroupType().equals(GroupInfo.GroupType.DEPARTMENT)){
                    departIcon.setText(R.string.rce_group_tag_department);
                    departIcon.setVisibility(View.VISIBLE);
                }else if(contactInfo.getGroupType().equals(GroupInfo.GroupType.COMPANY)){
                    departIcon.setText(R.string.rce_group_tag_company);
                    departIcon.setVisibility(View.VISIBLE);
                }else if(contactInfo.getGroupType().equals(GroupInfo.GroupType.ALL)){
                    departIcon.setText(R.string.rce_group_tag_all);
                    departIcon.setVisibility(View.VISIBLE);
                }else {
                    departIcon.setVisibility(View.GONE);
                }
            }else {
                departIcon.setVisibility(View.GONE);
            }

        }
    }

    private class SelectedContactAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemViewType(int position) {
            // The layout id serves as the view type, so onCreateViewHolder can inflate viewType
            // directly; with one layout, every row shares one view pool.
            return R.layout.rce_image_list_item;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated with attach set to false because RecyclerView attaches the row itself.
            View view = inflater.inflate(viewType, parent, false);
            return new SelectedContactViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final SelectedContactViewHolder forwardHolder = (SelectedContactViewHolder) holder;
            forwardHolder.update(position);
        }

        @Override
        public int getItemCount() {
            return contactModelList.size();
        }
    }
}
