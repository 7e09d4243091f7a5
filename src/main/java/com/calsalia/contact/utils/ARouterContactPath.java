/*
 * Constant route path strings for the contact, organization, department-select and search screens,
 * kept in one interface so every lookup uses identical path text.
 */
package com.calsalia.contact.utils;

public interface ARouterContactPath {
    String ROUTER_CONTACT_DETAIL_ACTIVITY_URL="/contact/contactDetailActivity";
    String ROUTER_CONTACT_SELECT_ACTIVITY_URL="/contact/contactSelectActivity";
    String ROUTER_ORGANIZATION_ACTIVITY_URL="/contact/organizationActivity";
    String ROUTER_DEPT_SELECT_ACTIVITY_URL="/contact/deptSelectActivity";
    String ROUTER_CONTACT_SEARCH_ACTIVITY_URL="/contact/contactSearchActivity";
}
