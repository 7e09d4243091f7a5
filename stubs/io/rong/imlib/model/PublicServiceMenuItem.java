/* Stand-in for the IM SDK (not served by any registry): one entry of a public service's menu. */
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

public class PublicServiceMenuItem {
    private String id;
    private String name;
    private String url;
    private List<PublicServiceMenuItem> subMenuItems = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The page the entry opens, or null. */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<PublicServiceMenuItem> getSubMenuItems() {
        return subMenuItems;
    }

    public void setSubMenuItems(List<PublicServiceMenuItem> subMenuItems) {
        this.subMenuItems = subMenuItems;
    }
}
