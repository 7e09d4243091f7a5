package cn.rongcloud.rce.ui.contact;

import cn.rongcloud.rce.lib.model.OrganizationPathInfo;

import java.util.List;

/**
 * Texts of the organization tree for the screens.
 */
public class OrganizationHelper {

    /**
     * The names along the path, top first, joined with " - " (e.g. "Company - Sales - East"); an
     * empty string for no path.
     */
    public static String getPathString(List<OrganizationPathInfo> paths) {
        StringBuilder builder = new StringBuilder();
        if (paths != null) {
            for (OrganizationPathInfo pathInfo : paths) {
                if (pathInfo == null || pathInfo.getName() == null) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(" - ");
                }
                builder.append(pathInfo.getName());
            }
        }
        return builder.toString();
    }
}
