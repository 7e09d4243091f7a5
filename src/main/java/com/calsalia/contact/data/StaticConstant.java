/*
 * Holds the string keys and allowed values for selection mode and single or multiple choice, the
 * organization node-type codes, and a key for passing an account between modules.
 */
package com.calsalia.contact.data;

/**
 * 常量
 */
public interface StaticConstant {
    //选择相关
    String KEY_IS_SELECT = "key_is_select";
    String KEY_VALUE_HAS_SELECT = "key_value_has_select";
    String VALUE_IS_SELECT_SELECT = "1";     //有缘的选择项
    String VALUE_IS_SELECT_SHOW = "0";       //有缘的展示项，不能选择
    String KEY_IS_ONE_SELECT = "key_is_one_select";
    String VALUE_IS_ONE_SELECT_SINGLE = "0"; //单选
    String VALUE_IS_ONE_SELECT_MULTI = "1";  //多选


    //组织结构类型
    String NODE_TYPE_SCOPE = "0";
    /**
     * NODE_TYPE_SCOPE "0" is also the top-level node id that OrganizationModel checks for.
     */
    String NODE_TYPE_DEPT = "1";
    String NODE_TYPE_USER = "2";
    //模块之间传参
    String KEY_LX_ACCOUNT = "key_lx_account";


}
