/*
 * Exercises the app's DAOs on a real SQLite database through Robolectric's plain Application,
 * after DataBaseManager.init has opened it. One test writes through each DAO and reads the data
 * back. It covers OrganizationDao's child and search filters, ContactDao's update and its removal
 * on status "0", and AppCenterDao's per-account list ordered by weight.
 */
package com.calsalia.databaselib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.calsalia.databaselib.dao.AppCenterDao;
import com.calsalia.databaselib.dao.ContactDao;
import com.calsalia.databaselib.dao.OrganizationDao;
import com.calsalia.databaselib.table.AppEntity;
import com.calsalia.databaselib.table.ContactEntity;
import com.calsalia.databaselib.table.OrganizationEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoQueryTest {

    /**
     * Builds one organisation row; the alias copies the name.
     */
    private static OrganizationEntity node(String nodeId, String pid, String type, String name, String account,
                                           String status) {
        OrganizationEntity e = new OrganizationEntity();
        e.setNodeId(nodeId);
        e.setNodePid(pid);
        e.setNodeType(type);
        e.setNodeName(name);
        e.setAlias(name);
        e.setLxAccount(account);
        e.setStatus(status);
        return e;
    }

    private static AppEntity app(String appId, int weight, String account) {
        AppEntity e = new AppEntity();
        e.setAppId(appId);
        e.setWeight(weight);
        e.setUserAccount(account);
        return e;
    }

    @Test
    public void queriesGoThroughTheAppDaos() {
        // The DAOs use the database opened here, so init must come first.
        DataBaseManager.getInstance().init(RuntimeEnvironment.getApplication());

        OrganizationDao org = OrganizationDao.getInstance();
        // Five rows: department d1 with two people under it (lisi has status "0"), zhangsan again
        // under d2, which is never inserted itself, and sub-department d3 under d1.
        org.refreshOrganization(Arrays.asList(
                node("d1", "root", "1", "研发部", null, "1"),
                node("u1", "d1", "2", "张三", "zhangsan", "1"),
                node("u2", "d1", "2", "李四", "lisi", "0"),
                node("u3", "d2", "2", "张三", "zhangsan", "1"),
                node("d3", "d1", "1", "测试组", null, "1")));

        List<OrganizationEntity> children = org.queryByNodePid("d1");
        assertEquals(2, children.size());
        assertEquals("u1", children.get(0).getNodeId());   // contacts (type 2) first, deleted lisi left out
        assertEquals("d3", children.get(1).getNodeId());
        // queryAllSize counts every row, including the one with status "0".
        assertEquals(5, org.queryAllSize());
        List<OrganizationEntity> found = org.queryContactByLike("张", 20);
        assertEquals(1, found.size());                     // same account in two departments
        assertEquals("zhangsan", found.get(0).getLxAccount());

        ContactEntity contact = new ContactEntity();
        contact.setLxAccount("zhangsan");
        contact.setName("张三");
        contact.setStatus("1");
        contact.setIsFavorite(true);
        ContactDao.getInstance().addOrUpdateContact(contact);
        contact.setName("张三丰");
        // A second save with the same account updates the stored row instead of failing on the
        // primary key.
        ContactDao.getInstance().addOrUpdateContact(contact);
        ContactEntity loaded = ContactDao.getInstance().queryByLxAccount("zhangsan");
        assertEquals("张三丰", loaded.getName());
        assertEquals(true, loaded.getIsFavorite());
        contact.setStatus("0");
        // Saving with status "0" removes the contact, so the lookup returns null.
        ContactDao.getInstance().addOrUpdateContact(contact);
        assertNull(ContactDao.getInstance().queryByLxAccount("zhangsan"));

        AppCenterDao.getInstance().saveAppList(Arrays.asList(app("a1", 1, "zhangsan"), app("a2", 5, "zhangsan"),
                app("b1", 3, "lisi")));
        // Clearing the session's cached entities makes the next read come from the database.
        DataBaseManager.getInstance().getDaoSession().clear();
        List<AppEntity> apps = AppCenterDao.getInstance().getAppList("zhangsan");
        // The natural order puts higher weight first: a2 (5) before a1 (1). b1, weight 3, would
        // sit between them, so its absence shows that only zhangsan's apps were returned.
        Collections.sort(apps);
        assertEquals(Arrays.asList("a2", "a1"), Arrays.asList(apps.get(0).getAppId(), apps.get(1).getAppId()));
        assertEquals(Integer.valueOf(5), apps.get(0).getWeight());
    }
}
