/*
 * Holds one grant of another person's schedule to the signed-in user; it has getters only, with no
 * setters and no constructor logic.
 */
package com.calsalia.schedule.entity;

/**
 * 授权给登录人的他人日程：授权人账号和姓名，type 0 只读，1 读写
 */
public class AuthorizeEntity {
    private int id;
    private String shqPerson;
    private String shqPersonTureName;
    private int type;

    public int getId() {
        return id;
    }

    public String getShqPerson() {
        return shqPerson;
    }

    public String getShqPersonTureName() {
        return shqPersonTureName;
    }

    public int getType() {
        return type;
    }
}
