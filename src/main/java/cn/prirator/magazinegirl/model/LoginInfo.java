/*
 * Carries the state of one login: the account and password, the chosen login type, the returned
 * User and session code, and token, id and expiry values for the two weibo services. Nothing here
 * validates or links these fields; each getter returns exactly what its setter last stored, and
 * unset fields stay null or 0.
 */
package cn.prirator.magazinegirl.model;

public class LoginInfo {
    /**
     * 账号登录
     */
    public static final String YOHOCNLOGIN = "yohocnlogin";

    /**
     * 新浪微博登录
     */
    public static final String SINALOGIN = "sinalogin";

    /**
     * 腾讯微博登录
     */
    public static final String TENCENTLOGIN = "tencentlogin";

    /**
     * 用户信息
     */
    private User mUser;

    private String mAccount;

    private String mPassword;

    /**
     * A free string; the class does not check it against YOHOCNLOGIN, SINALOGIN or TENCENTLOGIN.
     */
    private String mLoginType;

    /**
     * 会话ID
     */
    private String mSessionCode;

    /**
     * 新浪微博验证标记
     */
    private int sinaWeibo;

    /**
     * 腾讯微博验证标记
     */
    private int tencentWeibo;

    /**
     * 新浪微博token
     */
    private String mSinaToken;

    /**
     * 新浪微博uid
     */
    private String mSinaUid;

    /**
     * 新浪微博过期时间
     */
    private String mSinaTokenExpire;

    /**
     * 腾讯微博token
     */
    private String mTencentToken;

    /**
     * 腾讯微博名称
     */
    private String mTencentName;

    /**
     * 腾讯微博openID
     */
    private String mTencentOpenId;

    /**
     * 腾讯微博过期时间
     */
    private String mTencentTokenExpire;

    /**
     * The User is held by reference; the setter stores the given object itself.
     */
    public User getmUser() {
        return mUser;
    }

    public void setmUser(User mUser) {
        this.mUser = mUser;
    }

    public String getmAccount() {
        return mAccount;
    }

    public void setmAccount(String mAccount) {
        this.mAccount = mAccount;
    }

    public String getmPassword() {
        return mPassword;
    }

    public void setmPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public String getmSessionCode() {
        return mSessionCode;
    }

    public void setmSessionCode(String mSessionCode) {
        this.mSessionCode = mSessionCode;
    }

    /**
     * The weibo markers are plain ints with no values defined in this class, so their meaning
     * rests with the code that sets them.
     */
    public int getSinaWeibo() {
        return sinaWeibo;
    }

    public void setSinaWeibo(int sinaWeibo) {
        this.sinaWeibo = sinaWeibo;
    }

    public int getTencentWeibo() {
        return tencentWeibo;
    }

    public void setTencentWeibo(int tencentWeibo) {
        this.tencentWeibo = tencentWeibo;
    }

    public String getmSinaToken() {
        return mSinaToken;
    }

    public void setmSinaToken(String mSinaToken) {
        this.mSinaToken = mSinaToken;
    }

    public String getmSinaUid() {
        return mSinaUid;
    }

    public void setmSinaUid(String mSinaUid) {
        this.mSinaUid = mSinaUid;
    }

    /**
     * Expiry times are kept as the unparsed strings that were stored; any date or duration
     * conversion is left to callers.
     */
    public String getmSinaTokenExpire() {
        return mSinaTokenExpire;
    }

    public void setmSinaTokenExpire(String mSinaTokenExpire) {
        this.mSinaTokenExpire = mSinaTokenExpire;
    }

    public String getmTencentToken() {
        return mTencentToken;
    }

    public void setmTencentToken(String mTencentToken) {
        this.mTencentToken = mTencentToken;
    }

    public String getmTencentName() {
        return mTencentName;
    }

    public void setmTencentName(String mTencentName) {
        this.mTencentName = mTencentName;
    }

    /**
     * The Tencent login keeps a name and an openID where the Sina login keeps a uid.
     */
    public String getmTencentOpenId() {
        return mTencentOpenId;
    }

    public void setmTencentOpenId(String mTencentOpenId) {
        this.mTencentOpenId = mTencentOpenId;
    }

    public String getmTencentTokenExpire() {
        return mTencentTokenExpire;
    }

    public void setmTencentTokenExpire(String mTencentTokenExpire) {
        this.mTencentTokenExpire = mTencentTokenExpire;
    }

    public String getmLoginType() {
        return mLoginType;
    }

    public void setmLoginType(String mLoginType) {
        this.mLoginType = mLoginType;
    }
}
