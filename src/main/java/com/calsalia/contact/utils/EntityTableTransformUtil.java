/*
 * Copies data field by field between server response beans and database table entities, in both
 * directions, for organization nodes, contact details and favorites. Each pair has a single-object
 * converter and a public list overload. The single-object converter builds a fresh target and
 * passes each getter's value straight to the matching setter. The list overload walks the input in
 * order and collects the results into a new ArrayList. No state is kept between calls. Only the
 * fields named in a converter move across; any other field on the target keeps whatever a freshly
 * constructed instance holds.
 */
package com.calsalia.contact.utils;

import com.calsalia.contact.data.entity.ContactDetailResponseEntity;
import com.calsalia.contact.data.entity.FavoriteOptionResponseEntity;
import com.calsalia.contact.data.entity.OrganizationResponseEntity;
import com.calsalia.databaselib.table.ContactEntity;
import com.calsalia.databaselib.table.FavoriteEntity;
import com.calsalia.databaselib.table.OrganizationEntity;

import java.util.ArrayList;
import java.util.List;

public class EntityTableTransformUtil {

    /**
     * Builds a new table row from one organization node of the response, copying fifteen fields
     * with no conversion, defaulting or validation in this method.
     */
    private static OrganizationEntity organizationEntityToTable(OrganizationResponseEntity.ListBean bean) {
        OrganizationEntity entity = new OrganizationEntity();
        entity.setNodeId(bean.getNodeId());
        entity.setNodeName(bean.getNodeName());
        entity.setNodePid(bean.getNodePid());
        entity.setNodeType(bean.getNodeType());
        entity.setPhoneNum(bean.getPhoneNum());
        entity.setUserId(bean.getUserId());
        entity.setImUserId(bean.getImUserId());
        entity.setLxAccount(bean.getLxAccount());
        entity.setAlias(bean.getAlias());
        entity.setSex(bean.getSex());
        entity.setCreateTime(bean.getCreateTime());
        entity.setUpdateTime(bean.getUpdateTime());
        entity.setStatus(bean.getStatus());
        entity.setHeadPointer(bean.getHeadPointer());
        entity.setFullDept(bean.getFullDept());
        return entity;
    }

    /**
     * Converts a whole response list and keeps positions, so three nodes in give three rows in the
     * same order. An empty list yields an empty new list. A null list throws NullPointerException
     * when the loop starts.
     */
    public static List<OrganizationEntity> organizationEntityToTable(List<OrganizationResponseEntity.ListBean> beanList) {
        List<OrganizationEntity> entityList = new ArrayList<>();
        for (OrganizationResponseEntity.ListBean bean : beanList) {
            OrganizationEntity entity = organizationEntityToTable(bean);
            if (entity != null) {
                entityList.add(entity);
            }
        }
        return entityList;
    }

    /**
     * Inverse of the bean-to-row converter over the same fifteen fields, so a round trip from bean
     * to row and back carries exactly those fields.
     */
    private static OrganizationResponseEntity.ListBean organizationTableToEntity(OrganizationEntity entity) {
        OrganizationResponseEntity.ListBean bean = new OrganizationResponseEntity.ListBean();
        bean.setNodeId(entity.getNodeId());
        bean.setNodeName(entity.getNodeName());
        bean.setNodePid(entity.getNodePid());
        bean.setNodeType(entity.getNodeType());
        bean.setPhoneNum(entity.getPhoneNum());
        bean.setUserId(entity.getUserId());
        bean.setImUserId(entity.getImUserId());
        bean.setLxAccount(entity.getLxAccount());
        bean.setAlias(entity.getAlias());
        bean.setSex(entity.getSex());
        bean.setCreateTime(entity.getCreateTime());
        bean.setUpdateTime(entity.getUpdateTime());
        bean.setStatus(entity.getStatus());
        bean.setHeadPointer(entity.getHeadPointer());
        bean.setFullDept(entity.getFullDept());
        return bean;
    }

    /**
     * Order-preserving list form of the row-to-bean conversion. The result is always a new list,
     * so adding to or removing from it does not touch the input list.
     */
    public static List<OrganizationResponseEntity.ListBean> organizationTableToEntity(List<OrganizationEntity> entityList) {
        List<OrganizationResponseEntity.ListBean> beanList = new ArrayList<>();
        for (OrganizationEntity entity : entityList) {
            OrganizationResponseEntity.ListBean bean = organizationTableToEntity(entity);
            if (bean != null) {
                beanList.add(bean);
            }
        }
        return beanList;
    }

    /**
     * Unlike the other single-item converters this one is public, so a caller can convert one
     * contact detail without wrapping it in a list. It copies 29 fields, including fax, dept, city
     * and fullDept, which the favorite mapping below does not carry.
     */
    public static ContactEntity contactDetailEntityToTable(ContactDetailResponseEntity bean) {
        ContactEntity entity = new ContactEntity();
        entity.setId(bean.getId());
        entity.setName(bean.getName());
        entity.setOaAccount(bean.getOaAccount());
        entity.setPsAccount(bean.getPsAccount());
        entity.setNodeId(bean.getNodeId());
        entity.setLxAccount(bean.getLxAccount());
        entity.setMurphyTenantId(bean.getMurphyTenantId());
        entity.setHeadIcon(bean.getHeadIcon());
        entity.setOfficeTel(bean.getOfficeTel());
        entity.setPhoneNum(bean.getPhoneNum());
        entity.setSex(bean.getSex());
        entity.setEmail(bean.getEmail());
        entity.setJob(bean.getJob());
        entity.setDataFrom(bean.getDataFrom());
        entity.setFullPath(bean.getFullPath());
        entity.setImUserId(bean.getImUserId());
        entity.setDeptId(bean.getDeptId());
        entity.setMurphyId(bean.getMurphyId());
        entity.setCreateTime(bean.getCreateTime());
        entity.setUpdateTime(bean.getUpdateTime());
        entity.setUserId(bean.getUserId());
        entity.setStatus(bean.getStatus());
        entity.setUserType(bean.getUserType());
        entity.setFax(bean.getFax());
        entity.setDept(bean.getDept());
        entity.setCity(bean.getCity());
        entity.setFullDept(bean.getFullDept());
        // The favorite flag is the one field whose accessor names differ: it is read with
        // isFavorite() on the bean and written with setIsFavorite() on the row.
        entity.setIsFavorite(bean.isFavorite());
        entity.setHeadPointer(bean.getHeadPointer());
        return entity;
    }

    /**
     * Same loop as the organization list form, calling the public single-contact converter for
     * each element in order; an empty input gives an empty new list.
     */
    public static List<ContactEntity> contactDetailEntityToTable(List<ContactDetailResponseEntity> beanList) {
        List<ContactEntity> entityList = new ArrayList<>();
        for (ContactDetailResponseEntity bean : beanList) {
            ContactEntity entity = contactDetailEntityToTable(bean);
            if (entity != null) {
                entityList.add(entity);
            }
        }
        return entityList;
    }

    /**
     * Reverse mapping over the same 29 fields, so a contact that goes to the table and back keeps
     * every field listed here.
     */
    private static ContactDetailResponseEntity contactDetailTableToEntity(ContactEntity entity) {
        ContactDetailResponseEntity bean = new ContactDetailResponseEntity();
        bean.setId(entity.getId());
        bean.setName(entity.getName());
        bean.setOaAccount(entity.getOaAccount());
        bean.setPsAccount(entity.getPsAccount());
        bean.setNodeId(entity.getNodeId());
        bean.setLxAccount(entity.getLxAccount());
        bean.setMurphyTenantId(entity.getMurphyTenantId());
        bean.setHeadIcon(entity.getHeadIcon());
        bean.setOfficeTel(entity.getOfficeTel());
        bean.setPhoneNum(entity.getPhoneNum());
        bean.setSex(entity.getSex());
        bean.setEmail(entity.getEmail());
        bean.setJob(entity.getJob());
        bean.setDataFrom(entity.getDataFrom());
        bean.setFullPath(entity.getFullPath());
        bean.setImUserId(entity.getImUserId());
        bean.setDeptId(entity.getDeptId());
        bean.setMurphyId(entity.getMurphyId());
        bean.setCreateTime(entity.getCreateTime());
        bean.setUpdateTime(entity.getUpdateTime());
        bean.setUserId(entity.getUserId());
        bean.setStatus(entity.getStatus());
        bean.setUserType(entity.getUserType());
        bean.setFax(entity.getFax());
        bean.setDept(entity.getDept());
        bean.setCity(entity.getCity());
        bean.setFullDept(entity.getFullDept());
        // The reverse direction of the flag reads getIsFavorite() and writes setFavorite(),
        // mirroring the accessor pair used when storing.
        bean.setFavorite(entity.getIsFavorite());
        bean.setHeadPointer(entity.getHeadPointer());
        return bean;
    }

    /**
     * Turns stored contact rows back into response beans in input order, for code that works with
     * the bean type.
     */
    public static List<ContactDetailResponseEntity> contactDetailTableToEntity(List<ContactEntity> entityList) {
        List<ContactDetailResponseEntity> beanList = new ArrayList<>();
        for (ContactEntity entity : entityList) {
            ContactDetailResponseEntity bean = contactDetailTableToEntity(entity);
            if (bean != null) {
                beanList.add(bean);
            }
        }
        return beanList;
    }

    /**
     * Copies 24 fields: the contact field set without fax, dept, city, fullDept and the favorite
     * flag. A favorite row built here therefore never receives those values, even when the
     * response carries them.
     */
    private static FavoriteEntity favoriteEntityToTable(FavoriteOptionResponseEntity bean) {
        FavoriteEntity entity = new FavoriteEntity();
        entity.setId(bean.getId());
        entity.setName(bean.getName());
        entity.setOaAccount(bean.getOaAccount());
        entity.setPsAccount(bean.getPsAccount());
        entity.setNodeId(bean.getNodeId());
        entity.setLxAccount(bean.getLxAccount());
        entity.setMurphyTenantId(bean.getMurphyTenantId());
        entity.setHeadIcon(bean.getHeadIcon());
        entity.setOfficeTel(bean.getOfficeTel());
        entity.setPhoneNum(bean.getPhoneNum());
        entity.setSex(bean.getSex());
        entity.setEmail(bean.getEmail());
        entity.setJob(bean.getJob());
        entity.setDataFrom(bean.getDataFrom());
        entity.setFullPath(bean.getFullPath());
        entity.setImUserId(bean.getImUserId());
        entity.setDeptId(bean.getDeptId());
        entity.setMurphyId(bean.getMurphyId());
        entity.setCreateTime(bean.getCreateTime());
        entity.setUpdateTime(bean.getUpdateTime());
        entity.setUserId(bean.getUserId());
        entity.setStatus(bean.getStatus());
        entity.setUserType(bean.getUserType());
        entity.setHeadPointer(bean.getHeadPointer());
        return entity;
    }

    /**
     * List form for favorites; output order and size follow the input list one to one.
     */
    public static List<FavoriteEntity> favoriteEntityToTable(List<FavoriteOptionResponseEntity> beanList) {
        List<FavoriteEntity> entityList = new ArrayList<>();
        for (FavoriteOptionResponseEntity bean : beanList) {
            FavoriteEntity entity = favoriteEntityToTable(bean);
            if (entity != null) {
                entityList.add(entity);
            }
        }
        return entityList;
    }

    /**
     * Reverse of the favorite mapping over the same 24 fields, so a favorite read back from the
     * table has no fax, dept, city or fullDept set by this method.
     */
    private static FavoriteOptionResponseEntity favoriteTableToEntity(FavoriteEntity entity) {
        FavoriteOptionResponseEntity bean = new FavoriteOptionResponseEntity();
        bean.setId(entity.getId());
        bean.setName(entity.getName());
        bean.setOaAccount(entity.getOaAccount());
        bean.setPsAccount(entity.getPsAccount());
        bean.setNodeId(entity.getNodeId());
        bean.setLxAccount(entity.getLxAccount());
        bean.setMurphyTenantId(entity.getMurphyTenantId());
        bean.setHeadIcon(entity.getHeadIcon());
        bean.setOfficeTel(entity.getOfficeTel());
        bean.setPhoneNum(entity.getPhoneNum());
        bean.setSex(entity.getSex());
        bean.setEmail(entity.getEmail());
        bean.setJob(entity.getJob());
        bean.setDataFrom(entity.getDataFrom());
        bean.setFullPath(entity.getFullPath());
        bean.setImUserId(entity.getImUserId());
        bean.setDeptId(entity.getDeptId());
        bean.setMurphyId(entity.getMurphyId());
        bean.setCreateTime(entity.getCreateTime());
        bean.setUpdateTime(entity.getUpdateTime());
        bean.setUserId(entity.getUserId());
        bean.setStatus(entity.getStatus());
        bean.setUserType(entity.getUserType());
        bean.setHeadPointer(entity.getHeadPointer());
        return bean;
    }

    /**
     * Rebuilds the favorite response list from stored rows, in input order, as a new list.
     */
    public static List<FavoriteOptionResponseEntity> favoriteTableToEntity(List<FavoriteEntity> entityList) {
        List<FavoriteOptionResponseEntity> beanList = new ArrayList<>();
        for (FavoriteEntity entity : entityList) {
            FavoriteOptionResponseEntity bean = favoriteTableToEntity(entity);
            if (bean != null) {
                beanList.add(bean);
            }
        }
        return beanList;
    }
}
