/* Stand-in for the IM SDK (not served by any registry): a public service account as its chat shows it. */
package io.rong.imlib.model;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class PublicServiceProfile {
    private String targetId;
    private String name;
    private Uri portraitUri;
    private String introduction;
    private Conversation.PublicServiceType publicServiceType;
    private List<PublicServiceMenuItem> menuItems = new ArrayList<>();

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(Uri portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public Conversation.PublicServiceType getPublicServiceType() {
        return publicServiceType;
    }

    public void setPublicServiceType(Conversation.PublicServiceType publicServiceType) {
        this.publicServiceType = publicServiceType;
    }

    public List<PublicServiceMenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<PublicServiceMenuItem> menuItems) {
        this.menuItems = menuItems;
    }
}
