/*
 * Base row model for contact list entries. It holds shared display fields plus a per-subclass
 * getType constant: 0 for divider rows and 5 for group rows built from a FavGroupInfo.
 */
package cn.rongcloud.rce.ui.contact;

import cn.rongcloud.rce.lib.model.FavGroupInfo;

/**
 * 联系人页面列表model定义，继承上去
 * ClassName: ItemModel.
 */

abstract class ItemModel {
    String id;
    String name;
    String alias;
    String portraitUrl;


    int defaultIconId;
    abstract int getType();


    static class DivideItemModel extends ItemModel {
        static final int TYPE = 0;
        @Override
        int getType() {
            return TYPE;
        }
    }

    static class GroupItemModel extends ItemModel {
        static final int TYPE = 5;
        int memberCount;
        /**
         * Copies id, portrait, name and member count from the group; alias and defaultIconId keep
         * their defaults of null and 0.
         */
        GroupItemModel(FavGroupInfo favGroupInfo) {
            this.id = favGroupInfo.getId();
            this.portraitUrl = favGroupInfo.getPortraitUrl();
            this.name = favGroupInfo.getName();
            this.memberCount = favGroupInfo.getCount();
        }
        @Override
        public int getType() {
            return TYPE;
        }


    }
}
