/* Stand-in server (see StandInServer): the one list of the areas whose routes it serves. */
package standin.server;

final class Routes {
    private Routes() {
    }

    static void registerAll(StandInServer server) {
        ImRoutes.register(server);
        AuthRoutes.register(server);
        OrgRoutes.register(server);
        ConfigRoutes.register(server);
        SettingRoutes.register(server);
        GroupRoutes.register(server);
        FriendRoutes.register(server);
        PinRoutes.register(server);
        ApprovalRoutes.register(server);
        PublicServiceRoutes.register(server);
        ConferenceRoutes.register(server);
        UpdateRoutes.register(server);
        MomentRoutes.register(server);
        AccountRoutes.register(server);
        ShellRoutes.register(server);
        WorkRoutes.register(server);
        WorkbenchRoutes.register(server);
        AppCenterRoutes.register(server);
        ScanRoutes.register(server);
        ChatRoutes.register(server);
        ContactRoutes.register(server);
        ScheduleRoutes.register(server);
        WebkitRoutes.register(server);
        ContactModuleRoutes.register(server);
        RedPacketRoutes.register(server);
        CircleRoutes.register(server);
    }
}
