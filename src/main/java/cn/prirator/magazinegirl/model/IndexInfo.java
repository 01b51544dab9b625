/*
 * Describes one entry of a multi-file package: where its bytes start in the larger file, how many
 * there are, its MD5 and a type code, all set and read through plain accessors.
 */
package cn.prirator.magazinegirl.model;

/**
 * ZIP包索引
 * 
 * 
 */
public class IndexInfo {
    /**
     * 索引文件的MD5
     */
    private String mMD5;

    /**
     * 多文件包中单个文件在大包中的起始位置
     */
    private long mStartPos;

    /**
     * 多文件包中单个文件的大小
     */
    private int mLength;

    /**
     * 文件类型
     */
    private int mType;

    public String getmMD5() {
        return mMD5;
    }

    public void setmMD5(String mD5) {
        this.mMD5 = mD5;
    }

    /**
     * The start is a long but the length an int, so offsets may pass 2 GB while one entry stays
     * under Integer.MAX_VALUE bytes.
     */
    public long getmStartPos() {
        return mStartPos;
    }

    public void setmStartPos(long mStartPos) {
        this.mStartPos = mStartPos;
    }

    public int getmLength() {
        return mLength;
    }

    public void setmLength(int mLength) {
        this.mLength = mLength;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

}
