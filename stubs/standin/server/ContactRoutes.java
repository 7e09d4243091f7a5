/* Stand-in server (see StandInServer): the contacts area's data (contacts.json): another company with its staff, a sub-company, star contacts and a friend request; its companies, departments and staff join the seed's lists. */
package standin.server;

import com.google.gson.JsonElement;

final class ContactRoutes {
    private ContactRoutes() {
    }

    static void register(StandInServer s) {
        s.loadData("contacts.json");
        for (String list : new String[]{"companies", "departments", "staff"}) {
            for (JsonElement e : s.data.remove("contact_" + list).getAsJsonArray()) {
                RceApi.list(s, list).add(e);
            }
        }
    }
}
