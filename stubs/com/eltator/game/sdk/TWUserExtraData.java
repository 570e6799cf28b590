// Stand-in for the game SDK's role data holder: it keeps what the game hands it.
package com.eltator.game.sdk;

/**
 * Keeps each role field the game sets, with no checks; getters exist only for data type, event
 * type, role name and role level, so a test reads the other fields directly.
 */
public class TWUserExtraData {

    public int dataType;
    public String eventType;
    public String additionalParameters;
    public int userID;
    public String serverID;
    public String serverName;
    public String roleName;
    public String roleLevel;
    public String roleID;
    public int vip;
    public long power;
    public int professionid;
    public String profession;
    public int roleGender;
    public int professionroleid;
    public String professionrolename;
    public long totalOnlineTime;
    public String totalPayAmount;
    public String balance;
    public long roleGradeUTime;
    public String roleGradeDesc;
    public String serverPlatform;
    public String moneyNum;

    public int getDataType() {
        return dataType;
    }

    public String getEventType() {
        return eventType;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setAdditionalParameters(String additionalParameters) {
        this.additionalParameters = additionalParameters;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setPower(long power) {
        this.power = power;
    }

    public void setProfessionid(int professionid) {
        this.professionid = professionid;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setRoleGender(int roleGender) {
        this.roleGender = roleGender;
    }

    public void setProfessionroleid(int professionroleid) {
        this.professionroleid = professionroleid;
    }

    public void setProfessionrolename(String professionrolename) {
        this.professionrolename = professionrolename;
    }

    public void setTotalOnlineTime(long totalOnlineTime) {
        this.totalOnlineTime = totalOnlineTime;
    }

    public void setTotalPayAmount(String totalPayAmount) {
        this.totalPayAmount = totalPayAmount;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setRoleGradeUTime(long roleGradeUTime) {
        this.roleGradeUTime = roleGradeUTime;
    }

    public void setRoleGradeDesc(String roleGradeDesc) {
        this.roleGradeDesc = roleGradeDesc;
    }

    public void setServerPlatform(String serverPlatform) {
        this.serverPlatform = serverPlatform;
    }

    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }
}
