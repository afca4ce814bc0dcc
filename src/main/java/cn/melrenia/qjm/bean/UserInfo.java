/*
 * Holds a user's account data read from the service's XML login answer; parse reads the answer's
 * tags into a map through ConfirmResponse.readTags, copies the known tags into the fields, and
 * also keeps the answer's success and message as a ConfirmResponse. The setters let the app fill
 * or change the same fields, among them the password and the remember-me flag, which parse never
 * sets.
 */
package cn.melrenia.qjm.bean;

import cn.melrenia.qjm.bean.entity.ConfirmResponse;

import java.util.Map;

/**
 * A user of the service, as the login answers it and the app keeps it.
 */
public class UserInfo {
    /**
     * -1 marks a user whose answer had no uid tag.
     */
    private int uid = -1;
    private int roleId;
    private String account;
    private String password;
    private String realName;
    private String telephone;
    private String avatar;
    private boolean rememberMe;
    private ConfirmResponse confirmResponse;

    public static UserInfo parse(String xml) throws Exception {
        Map<String, String> tags = ConfirmResponse.readTags(xml);
        UserInfo user = new UserInfo();
        // The role id is read only when a uid is present; if the answer has a uid but no roleid
        // tag, parseInt gets null and throws a NumberFormatException.
        if (tags.containsKey("uid")) {
            user.uid = Integer.parseInt(tags.get("uid"));
            user.roleId = Integer.parseInt(tags.get("roleid"));
        }
        user.account = tags.get("account");
        user.realName = tags.get("realname");
        user.telephone = tags.get("telephone");
        user.avatar = tags.get("avatar");
        // The same XML is parsed a second time here; confirmResponse stays null when the answer
        // has no success tag.
        user.confirmResponse = ConfirmResponse.parse(xml);
        return user;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public ConfirmResponse getConfirmResponse() {
        return confirmResponse;
    }
}
