// Stand-in for the game SDK's policy permission UI (SDK UI is not rebuilt): it keeps the request.
package com.eltator.gamesdk.manager;

import java.util.Arrays;
import java.util.List;

/**
 * requestPermission only stores the list and listener; no dialog appears and no listener method is
 * called here.
 */
public class PolicyPermissionRequestManager {

    public List<Permission> permissions;
    public OnPermissionResultListener listener;

    public void requestPermission(List<Permission> permissions, OnPermissionResultListener listener) {
        this.permissions = permissions;
        this.listener = listener;
    }

    public static class Permission {
        private String title;
        private String content;
        private String[] permissions;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setPermissions(String[] permissions) {
            this.permissions = permissions;
        }

        @Override
        public String toString() {
            return title + " " + content + " " + Arrays.toString(permissions);
        }
    }

    public interface OnPermissionResultListener {

        void onComplete(List<Permission> list);

        void onNext(Permission permission);

        void onGranted();

        void onDenied();
    }
}
