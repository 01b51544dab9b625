/*
 * Holds one magazine's catalogue and download state: text metadata, sizes, cover, a session list,
 * integer flags and three enums for category, device size and download status. Each enum maps to
 * and from the integer codes kept in storage through static intOf and valueOf(int) switches;
 * unknown codes fall back to SMALL_SCREEN or INIT, while MagazineType.valueOf returns null.
 * Equality and hashing depend on id alone, so two instances with the same id count as one magazine
 * in sets and maps whatever their other fields. The int flags are compared with the public
 * constants, and each defaults to 0 until set.
 */
package cn.prirator.magazinegirl.model;

import java.io.Serializable;
import java.util.List;

/**
 * @description:杂志Magazine类
 * 
 */
public class Magazine implements Serializable {

    /**
     * Changing this value makes previously serialized magazines unreadable.
     */
    private static final long serialVersionUID = 4669240906250502761L;

    /**
     * 下载完成
     */
    public static final int DOWN_LOAD_FINISH = 1;

    /**
     * 下载暂停
     */
    public static final int DOWN_LOAD_PAUSE = 0;

    public static final int DOWN_LOAD_SECTION_SIZE = 6;

    /**
     * 未压缩文件
     */
    public static final int ISUNCOMPRESS = 1;

    /**
     * 压缩文件
     */
    public static final int ISCOMPRESS = 0;

    /**
     * 已删除
     */
    public static final int ISDELETED = 1;

    /**
     * 未删除
     */
    public static final int ISNOTDELETED = 0;

    /**
     * h5文件
     */
    public static final int ISH5 = 1;
    
    /**
     * 是否需要更新( 1需要更新  0不需要更新)
     */
    public static final int ISNEEDUPDATE = 1;

    /**
     * 杂志破损或者删除一半或者删除
     */
    private boolean isNeedDeleted = false;

    /**
     * 杂志是否下载完成
     */
    private boolean isDownloaded = false;
    /**
     * The setter stores the given list itself and the getter hands it back, so changes made by
     * either side are visible to both; it stays null until set.
     */
    private List<MagazineSession> lsMagSession;

    /**
     * 杂志状态
     */
    private int magazineState;

    /**
     * A new magazine starts as FASHION on SMALL_SCREEN with download status INIT; the last two are
     * also the values the DeviceType and DownloadStatus int decoders fall back to.
     */
    private MagazineType magazineType = MagazineType.FASHION;
    private DeviceType deviceType = DeviceType.SMALL_SCREEN;

    private DownloadStatus downLoadStatus = DownloadStatus.INIT;

    /**
     * The only field used by equals and hashCode.
     */
    private String id;

    private String title;

    private String description;

    private String releaseDate;

    private String journal;

    /**
     * 总大小（兆）
     */
    private String size;
    /**
     * Read through getIdfSize, which falls back to size when this is null or empty.
     */
    private String idfSize;

    /**
     * Held as an int, unlike the long idf and total byte counts.
     */
    private int mBytes;

    /**
     * idf包的大小
     */
    private long mIdfBytes;

    /**
     * 下载的总大小
     */
    private long totalBytes;

    /**
     * 封面
     */
    private String cover;

    /**
     * 大小版本
     */
    private String bestVersion;

    /**
     * Defaults to 0, which equals ISCOMPRESS; likewise isDeleted defaults to ISNOTDELETED and
     * isNeedUpdate to the no-update value 0.
     */
    private int isUncompress;

    private int isDeleted;

    /**
     * 是否是HTML5杂志
     */
    private int isH5;
    
    /**
     * 是否需要更新( 1需要更新  0不需要更新)
     */
    private int isNeedUpdate;

    /**
     * 设备类型
     * 
     */
    public enum DeviceType {
        /**
         * 0
         */
        SMALL_SCREEN(0),

        /**
         * 1
         */
        MIDDLE_SCREEN(1),

        /**
         * 2
         */
        LARGE_SCREEN(2),

        /**
         * 3
         */
        HUGE_SCREEN(3);

        /**
         * Each constant stores its code, which matches the numbers intOf and valueOf(int) use.
         */
        DeviceType(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }

        int mValue;

        /**
         * Gives the same number as value(), for example LARGE_SCREEN gives 2; the default branch
         * is reached by none of the four constants, and a null type throws NullPointerException
         * when the switch evaluates it.
         */
        public static int intOf(DeviceType type) {
            int value;
            switch (type) {
            case SMALL_SCREEN:
                value = 0;
                break;
            case MIDDLE_SCREEN:
                value = 1;
                break;
            case LARGE_SCREEN:
                value = 2;
                break;
            case HUGE_SCREEN:
                value = 3;
                break;
            default:
                value = 0;
                break;
            }

            return value;
        }

        /**
         * Overloads the compiler-generated valueOf(String); any code outside 0 to 3, such as -1 or
         * 7, decodes to SMALL_SCREEN rather than failing.
         */
        public static DeviceType valueOf(int value) {
            DeviceType type;

            switch (value) {
            case 0:
                type = SMALL_SCREEN;
                break;
            case 1:
                type = MIDDLE_SCREEN;
                break;
            case 2:
                type = LARGE_SCREEN;
                break;
            case 3:
                type = HUGE_SCREEN;
                break;
            default:
                type = SMALL_SCREEN;
                break;
            }

            return type;
        }
    }

    /**
     * 杂志下载状态
     * 
     */
    public enum DownloadStatus {
        INIT(0),

        CONNECTING(1),

        DOWNLOADING(2),

        PAUSED(3),

        FINISHED(4);

        /**
         * Unlike the other two enums, DownloadStatus has no value() accessor, so its code is read
         * through intOf.
         */
        DownloadStatus(int value) {
            mValue = value;
        }

        int mValue;

        public static int intOf(DownloadStatus type) {
            int value;
            switch (type) {
            case INIT:
                value = 0;
                break;
            case CONNECTING:
                value = 1;
                break;
            case DOWNLOADING:
                value = 2;
                break;
            case PAUSED:
                value = 3;
                break;
            case FINISHED:
                value = 4;
                break;
            default:
                value = 0;
                break;
            }

            return value;
        }

        /**
         * Codes outside 0 to 4 decode to INIT, so a stored status of 9 reads back as a fresh
         * download.
         */
        public static DownloadStatus valueOf(int value) {

            DownloadStatus type;
            switch (value) {
            case 0:
                type = INIT;
                break;
            case 1:
                type = CONNECTING;
                break;
            case 2:
                type = DOWNLOADING;
                break;
            case 3:
                type = PAUSED;
                break;
            case 4:
                type = FINISHED;
                break;
            default:
                type = INIT;
                break;
            }

            return type;
        }
    }

    /**
     * 杂志分类
     * 
     */
    public enum MagazineType {
        /**
         * 其他杂志
         */
        UNKNOW(0),

        /**
         * 时尚杂志
         */
        FASHION(1),

        /**
         * 专题杂志
         */
        SPECIAL(2),

        GIRL_FASHION(3),
        
        GIRL_SPECIAL(4);

        MagazineType(int value) {
            mValue = value;
        }

        public int value() {
            return mValue;
        }

        int mValue;

        /**
         * Encodes UNKNOW as 0 through GIRL_SPECIAL as 4; the default of 1 is reached by none of
         * the five constants.
         */
        public static int intOf(MagazineType type) {
            int value;
            switch (type) {
            case UNKNOW:
                value = 0;
                break;
            case FASHION:
                value = 1;
                break;
            case SPECIAL:
                value = 2;
                break;
            case GIRL_FASHION:
                value = 3;
                break;
            case GIRL_SPECIAL:
                value = 4;
                break;
            default:
                value = 1;
                break;
            }

            return value;
        }

        /**
         * Unlike the other decoders this returns null for an unknown code, for example 5 or -1, so
         * callers must check the result before using it.
         */
        public static MagazineType valueOf(int value) {
            MagazineType type = null;

            switch (value) {
            case 0:
                type = UNKNOW;
                break;
            case 1:
                type = FASHION;
                break;
            case 2:
                type = SPECIAL;
                break;
            case 3:
                type = GIRL_FASHION;
                break;
            case 4:
                type = GIRL_SPECIAL;
                break;
            default:
                break;
            }

            return type;
        }
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the releaseDate
     */
    public String getReleaseDate() {
        return releaseDate;
    }

    /**
     * @param releaseDate
     *            the releaseDate to set
     */
    public void setReleaseDate(String releaseDate) {
        this.releaseDate = releaseDate;
    }

    /**
     * @return the journal
     */
    public String getJournal() {
        return journal;
    }

    /**
     * @param journal
     *            the journal to set
     */
    public void setJournal(String journal) {
        this.journal = journal;
    }

    /**
     * @return the size
     */
    public String getSize() {
        return size;
    }

    /**
     * @param size
     *            the size to set
     */
    public void setSize(String size) {
        this.size = size;
    }

    /**
     * 获取idf包的size,假如idf包没有size,则用原来的size来代替
     * 
     * @return
     */
    public String getIdfSize() {
        // Falls back on size when idfSize is null or empty; with idfSize "" and size "12.5" it
        // returns "12.5", and if both are unset it returns null.
        if (idfSize != null && !"".equals(idfSize)) {
            return idfSize;
        } else {
            return size;
        }
    }

    public void setIdfSize(String idfSize) {
        this.idfSize = idfSize;
    }

    /**
     * @return the cover
     */
    public String getCover() {
        return cover;
    }

    /**
     * @param cover
     *            the cover to set
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * @return the bestVersion
     */
    public String getBestVersion() {
        return bestVersion;
    }

    /**
     * @param bestVersion
     *            the bestVersion to set
     */
    public void setBestVersion(String bestVersion) {
        this.bestVersion = bestVersion;
    }

    /**
     * @return the magazineType
     */
    public MagazineType getMagazineType() {
        return magazineType;
    }

    /**
     * @param magazineType
     *            the magazineType to set
     */
    public void setMagazineType(MagazineType magazineType) {
        this.magazineType = magazineType;
    }

    /**
     * @return the deviceType
     */
    public DeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * @param deviceType
     *            the deviceType to set
     */
    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * @return the magazineState
     */
    public int getMagazineState() {
        return magazineState;
    }

    /**
     * @param magazineState
     *            the magazineState to set
     */
    public void setMagazineState(int magazineState) {
        this.magazineState = magazineState;
    }

    /**
     * @return the serialVersionUID
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    /**
     * @return the downLoadStatus
     */
    public DownloadStatus getDownLoadStatus() {
        return downLoadStatus;
    }

    /**
     * @param downLoadStatus
     *            the downLoadStatus to set
     */
    public void setDownLoadStatus(DownloadStatus downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }

    /**
     * totalBytes is not derived from size, idfSize or the other byte counts; it holds whatever was
     * last set.
     */
    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public int getIsUncompress() {
        return isUncompress;
    }

    public void setIsUncompress(int isUncompress) {
        this.isUncompress = isUncompress;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * Independent of the int isDeleted flag; setting one does not change the other.
     */
    public boolean isNeedDeleted() {
        return isNeedDeleted;
    }

    public void setNeedDeleted(boolean isNeedDeleted) {
        this.isNeedDeleted = isNeedDeleted;
    }

    /**
     * Likewise independent of downLoadStatus; nothing here keeps isDownloaded and FINISHED in
     * step.
     */
    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    /**
     * Hashes id alone to stay consistent with equals; a null id gives 31 * 1 + 0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Two magazines are equal when their ids are equal or both null; every other field is ignored,
     * and the getClass check means a subclass instance never equals a plain Magazine.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Magazine other = (Magazine) obj;
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    /**
     * The idf package byte count, kept apart from totalBytes and mBytes; none of the three is
     * computed from another here.
     */
    public long getmIdfBytes() {
        return mIdfBytes;
    }

    public void setmIdfBytes(long mIdfBytes) {
        this.mIdfBytes = mIdfBytes;
    }

    public int getmBytes() {
        return mBytes;
    }

    public void setmBytes(int mBytes) {
        this.mBytes = mBytes;
    }

    /**
     * Compared with ISH5, which is 1; stays 0 until set.
     */
    public int getIsH5() {
        return isH5;
    }

    public void setIsH5(int isH5) {
        this.isH5 = isH5;
    }

    public List<MagazineSession> getLsMagSession() {
        return lsMagSession;
    }

    public void setLsMagSession(List<MagazineSession> lsMagSession) {
        this.lsMagSession = lsMagSession;
    }

	public int getIsNeedUpdate() {
		return isNeedUpdate;
	}

	public void setIsNeedUpdate(int isNeedUpdate) {
		this.isNeedUpdate = isNeedUpdate;
	}

}
