/*
 * Immutable game role, built once and read through getters. HFSdkEvents reads its id, zone id and
 * level for analytics.
 */
package com.norvovex.sdk.data.model;

/**
 * The game role that the SDK reports and that orders are made for.
 */
public class RoleInfo {
    private final String roleId;
    private final String roleName;
    private final String zoneId;
    private final String zoneName;
    /**
     * The level is kept as text and reported exactly as given.
     */
    private final String roleLevel;
    private final String roleVipLevel;

    /**
     * The parameter order differs from the field order: name, zone name, zone id, role id, level,
     * VIP level. All are strings, so swapped arguments still compile.
     */
    public RoleInfo(String roleName, String zoneName, String zoneId, String roleId, String roleLevel, String roleVipLevel) {
        this.roleName = roleName;
        this.zoneName = zoneName;
        this.zoneId = zoneId;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.roleVipLevel = roleVipLevel;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleVipLevel() {
        return roleVipLevel;
    }
}
