/*
 * Serializable user profile holding identity and contact strings, five board IDs, an int logged
 * flag and gender, location, avatar, a signature and a set of counters. Every counter is stored as
 * a String, so callers must parse it before doing arithmetic and must handle null when it was
 * never set. Most accessors keep the m prefix in their names, but the board ID accessors do not.
 * All fields are Strings or ints, so default Java serialization covers the whole object.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;

/**
 * <p/>
 * User
 * 用户
 */
public class User implements Serializable{
    /**
     * A fixed serialVersionUID lets serialized instances load while the fields stay compatible;
     * changing it makes previously serialized data fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 8968662043406742742L;
    /**
     * Identity and contact values are plain strings with no format check, so any text, including
     * null, is stored.
     */
    private String mUserID;
    private String mUserNickname;
    private String mAuthenticatedUser;
    private String mMail;
    private String mPhone;

    /**
     * These accessors are declared above the board ID fields they use, which Java allows within a
     * class.
     */
    public String getPublishFragmentBoardID() {
		return publishFragmentBoardID;
	}

	public void setPublishFragmentBoardID(String publishFragmentBoardID) {
		this.publishFragmentBoardID = publishFragmentBoardID;
	}

	public String getCollectedFragmentBoardID() {
		return collectedFragmentBoardID;
	}

	public void setCollectedFragmentBoardID(String collectedFragmentBoardID) {
		this.collectedFragmentBoardID = collectedFragmentBoardID;
	}

	public String getCollectionBoardID() {
		return collectionBoardID;
	}

	public void setCollectionBoardID(String collectionBoardID) {
		this.collectionBoardID = collectionBoardID;
	}

	public String getCollectedCollectionBoardID() {
		return collectedCollectionBoardID;
	}

	public void setCollectedCollectionBoardID(String collectedCollectionBoardID) {
		this.collectedCollectionBoardID = collectedCollectionBoardID;
	}

	public String getLikeFragmentBoardID() {
		return likeFragmentBoardID;
	}

	public void setLikeFragmentBoardID(String likeFragmentBoardID) {
		this.likeFragmentBoardID = likeFragmentBoardID;
	}

	/**
	 * The five board IDs are independent strings, and none is tied to the matching counter fields
	 * below.
	 */
	private String publishFragmentBoardID;
    private String collectedFragmentBoardID;
    private String collectionBoardID;
    private String collectedCollectionBoardID;
    private String likeFragmentBoardID;

    /**
     * Stays 0 until set, and any int is accepted.
     */
    private int mOnceLogged;

    /**
     * No gender values are defined here, so any int is stored as given.
     */
    private int mGender;
    /**
     * mLocation and mAvatar are public and also have accessors, so other code can read or write
     * them directly without going through the setters.
     */
    public String mLocation;
    public String mAvatar;
    private String mUserSign;
    /**
     * Counters hold text such as "12" rather than numbers, so the setters never reject non-numeric
     * input.
     */
    private String mCollectionCount;
    private String mCollectedCollectionCount;
    private String mPublishFragmentCount;
    private String mCollectedFragmentCount;
    private String mLikeFragmentCount;
    private String mFollowingCount;
    private String mFollowedCount;
    private String mMessageCount;

    /**
     * Returns the stored ID unchanged, which is null for a freshly constructed User.
     */
    public String getmUserID() {
        return mUserID;
    }

    public void setmUserID(String mUserID) {
        this.mUserID = mUserID;
    }

    public String getmUserNickname() {
        return mUserNickname;
    }

    public void setmUserNickname(String mUserNickname) {
        this.mUserNickname = mUserNickname;
    }

    public String getmAuthenticatedUser() {
        return mAuthenticatedUser;
    }

    public void setmAuthenticatedUser(String mAuthenticatedUser) {
        this.mAuthenticatedUser = mAuthenticatedUser;
    }

    public String getmMail() {
        return mMail;
    }

    public void setmMail(String mMail) {
        this.mMail = mMail;
    }

    public String getmPhone() {
        return mPhone;
    }

    public void setmPhone(String mPhone) {
        this.mPhone = mPhone;
    }

    /**
     * Returns the raw int, so callers decide which values count as logged.
     */
    public int getmOnceLogged() {
        return mOnceLogged;
    }

    public void setmOnceLogged(int mOnceLogged) {
        this.mOnceLogged = mOnceLogged;
    }

    public int getmGender() {
        return mGender;
    }

    public void setmGender(int mGender) {
        this.mGender = mGender;
    }

    public String getmLocation() {
        return mLocation;
    }

    public void setmLocation(String mLocation) {
        this.mLocation = mLocation;
    }

    public String getmAvatar() {
        return mAvatar;
    }

    public void setmAvatar(String mAvatar) {
        this.mAvatar = mAvatar;
    }

    public String getmUserSign() {
        return mUserSign;
    }

    public void setmUserSign(String mUserSign) {
        this.mUserSign = mUserSign;
    }

    public String getmPublishFragmentCount() {
		return mPublishFragmentCount;
	}

	public void setmPublishFragmentCount(String mPublishFragmentCount) {
		this.mPublishFragmentCount = mPublishFragmentCount;
	}

	public String getmCollectedFragmentCount() {
		return mCollectedFragmentCount;
	}

	public void setmCollectedFragmentCount(String mCollectedFragmentCount) {
		this.mCollectedFragmentCount = mCollectedFragmentCount;
	}

	public String getmCollectionCount() {
        return mCollectionCount;
    }

    public void setmCollectionCount(String mCollectionCount) {
        this.mCollectionCount = mCollectionCount;
    }

    public String getmCollectedCollectionCount() {
		return mCollectedCollectionCount;
	}

	public void setmCollectedCollectionCount(String mCollectedCollectionCount) {
		this.mCollectedCollectionCount = mCollectedCollectionCount;
	}

    public String getmFollowingCount() {
        return mFollowingCount;
    }

    public void setmFollowingCount(String mFollowingCount) {
        this.mFollowingCount = mFollowingCount;
    }

    public String getmFollowedCount() {
        return mFollowedCount;
    }

    public void setmFollowedCount(String mFollowedCount) {
        this.mFollowedCount = mFollowedCount;
    }

    public String getmMessageCount() {
        return mMessageCount;
    }

    public void setmMessageCount(String mMessageCount) {
        this.mMessageCount = mMessageCount;
    }

	/**
	 *
	 * 获取喜欢的片段数量
	 */
	public String getmLikeFragmentCount() {
		return mLikeFragmentCount;
	}

	/**
	 * Stores the text as given, with no check that it is numeric.
	 */
	public void setmLikeFragmentCount(String mLikeFragmentCount) {
		this.mLikeFragmentCount = mLikeFragmentCount;
	}
}
