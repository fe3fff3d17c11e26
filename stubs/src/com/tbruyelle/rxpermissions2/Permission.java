// Stand-in for RxPermissions' Permission (com.tbruyelle.rxpermissions2): one runtime permission
// and whether the user granted it.
package com.tbruyelle.rxpermissions2;

public final class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
