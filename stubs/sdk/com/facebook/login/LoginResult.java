// Stand-in for the Facebook SDK's LoginResult: the permissions the stub server lists as granted and as
// declined for the signed-in account.
package com.facebook.login;

import java.util.Set;

public class LoginResult {

    private final Set<String> grantedPermissions;
    private final Set<String> deniedPermissions;

    LoginResult(Set<String> grantedPermissions, Set<String> deniedPermissions) {
        this.grantedPermissions = grantedPermissions;
        this.deniedPermissions = deniedPermissions;
    }

    public Set<String> getRecentlyGrantedPermissions() {
        return grantedPermissions;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return deniedPermissions;
    }
}
