// Stand-in for the GDT action SDK's privacy controller (an ad-tracking service, not rebuilt).
package com.qq.gdt.action;

public abstract class PrivateController {

    public boolean isCanUsePhoneState() {
        return false;
    }

    public String getDevImei() {
        return null;
    }
}
