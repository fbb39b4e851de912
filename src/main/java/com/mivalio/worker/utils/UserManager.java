/*
 * Holds the signed-in user's account and profile values in one process-wide object that any caller
 * reaches through getInstance, so a value stored by one screen or helper is read back unchanged by
 * any other. Fields are plain strings set and read through matching accessors, and clearInfo
 * resets part of the login state.
 */
package com.mivalio.worker.utils;

public class UserManager {

    /**
     * The one shared object; it stays null until the first getInstance call creates it.
     */
    private static UserManager mInstance;
    private String Account;
    private String PassWord;
    private String userName;
    private String userId;
    private String companyId;
    private String DepartmentId;
    private String FlowUserID;
    private String isAdmin; // 是否是管理员
    private String isAotoDoneCard;//是否自动完工单
    private String companyName;//公司名称
    private String isUsed;
    private String done_xy;
    private String phone_number;

    /**
     * Creates the object lazily on the first call; every later call returns that same object, so
     * setters called anywhere change what all readers see.
     */
    public static UserManager getInstance() {

        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private UserManager() {
    }
    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getFlowUserID() {
        return FlowUserID;
    }

    public void setFlowUserID(String FlowUserID) {
        this.FlowUserID = FlowUserID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getDepartmentId() {
        return DepartmentId;
    }

    public void setDepartmentId(String DepartmentId) {
        this.DepartmentId = DepartmentId;
    }

    public String getPassWord() {
        return PassWord;
    }

    public void setPassWord(String PassWord) {
        this.PassWord = PassWord;
    }

    /**
     * Resets only five fields: companyId, userId and DepartmentId become empty strings, while
     * userName and Account become null. PassWord, FlowUserID, isAdmin, isAotoDoneCard,
     * companyName, isUsed, done_xy and phone_number keep their values, so code that checks for a
     * cleared login must test empty or null according to the field.
     */
    public void clearInfo() {

        companyId = "";
        userId = "";
        userName = null;
        Account = null;
        DepartmentId = "";

    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getIsAotoDoneCard() {
        return isAotoDoneCard;
    }

    public void setIsAotoDoneCard(String isAotoDoneCard) {
        this.isAotoDoneCard = isAotoDoneCard;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(String isUsed) {
        this.isUsed = isUsed;
    }

    public String getDone_xy() {
        return done_xy;
    }

    public void setDone_xy(String done_xy) {
        this.done_xy = done_xy;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String Phone_number) {
        this.phone_number = Phone_number;
    }
}
