/* Stand-in server (see StandInServer): the contacts area's data (contacts.json): two other companies with their staff, a sub-company, a group across companies, star contacts, favourite groups and a friend request; its companies, departments, staff and groups join the seed's lists. */
package standin.server;

import com.google.gson.JsonElement;

final class ContactRoutes {
    private ContactRoutes() {
    }

    static void register(StandInServer s) {
        s.loadData("contacts.json");
        for (String list : new String[]{"companies", "departments", "staff", "groups"}) {
            for (JsonElement e : s.data.remove("contact_" + list).getAsJsonArray()) {
                RceApi.list(s, list).add(e);
            }
        }
    }
}
