package com.calsalia.contact.data.entity;

import java.util.List;

/**
 * A page of the signed-in account's favourite contacts (linkmanList).
 */
public class FavoriteResponseEntity {
    private List<FavoriteOptionResponseEntity> list;

    public List<FavoriteOptionResponseEntity> getList() {
        return list;
    }
}
