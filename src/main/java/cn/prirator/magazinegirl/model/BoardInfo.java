/*
 * Describes one board: a Chinese and English title, a server ID, a type, images and a search
 * condition map, plus a key string derived from the type and condition. Instances come from three
 * routes: the JSONObject constructor, which getBoardList applies to each array element; the static
 * getBoardInfoFor... factories, which build a FRAGMENT or COLLECTION board around one user, brand,
 * collection or label; or the no-argument constructor with setters. The JSON constructor computes
 * the key eagerly, the other routes compute it on the first getMd5Value call, and it is cached in
 * md5Value after that. equals and hashCode compare seven descriptive fields, so boards with the
 * same condition but different titles are unequal.
 */
package cn.prirator.magazinegirl.model;

import cn.yohoutils.SafetyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专刊信息类
 */
public class BoardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 专刊
     */
    private String tempID;
    /**
     * 板块名字
     */
    private String title;
    /**
     * 板块英文名字
     */
    private String enTitle;
    /**
     * 服务器中板块的ID
     */
    private String boardID;
    /**
     * 板块类型
     */
    private String boardType;
    /**
     * 板块配图
     */
    private String imageUrl;
    /**
     * 板块配图在本地的资源ID
     */
    private int resID;

    /**
     * Read from the "icon" key by the JSON constructor; like resID, it plays no part in equals or
     * hashCode.
     */
    private String iconUrl;

    /**
     * Values stored in boardType; the factories below use only FRAGMENT and COLLECTION, and
     * boardType is also the first part of the text that getMd5Value passes on.
     */
    public interface BOARD_TYPE {
        /**
         * 专刊热点(服务器推荐的板块)
         */
        public static final String ZINE = "zine";
        /**
         * 日志(分两类，首页固定三个Tab的日志，搜索日志，我的日志，品牌日志，用户日志)
         */
        public static final String FRAGMENT = "fragment";
        /**
         * 集合(分两类，我的集合和搜索集合)
         */
        public static final String COLLECTION = "collection";
    }

    /**
     * Values stored under the "subType" key of condition; the user, brand and "my" factories each
     * set one, while the collection and label factories set none.
     */
    public interface SUB_BOARD_TYPE {
        /** 快照 */
        public static final String FEED = "feed";
        /** 专刊热点(服务器推荐的板块) */
        public static final String HOT = "hot";
        /** 星刊(服务器推荐的板块) */
        public static final String STAR = "star";
        /** 潮女杂志 */
        public static final String YOHO_GIRL = "yohogirl";
        /** 潮男杂志 */
        public static final String YOHO_BOY = "yohoboy";
        /** 品牌杂志 */
        public static final String BRAND = "brand";
        /** 玩具杂志 */
        public static final String TOY = "toy";
        /** 运动杂志 */
        public static final String SPORT = "sport";
        /** 其他 */
        public static final String OTHER = "other";
        /** 生活杂志 */
        public static final String LIFE = "life";
        /** 数码杂志 */
        public static final String DIGITAL = "digital";
        /** 品牌集 */
        public static final String COLLECTION = "collection";
        /** 个人主页 */
        public static final String HOME = "home";
        /** 用户日志 */
        public static final String USER = "user";
        /** 我的日志 */
        public static final String MY_FRAGMENT = "myFragment";
        /** 我收藏的日志 */
        public static final String MY_COLLECTED_FRAGMENT = "myCollectedFragment";
        /** 我的品牌集 */
        public static final String MY_COLLECTION = "myCollection";
        /** 我收藏的品牌集 */
        public static final String MY_COLLECTED_COLLECTION = "myCollectedCollection";
        /** 我喜欢的产品 */
        public static final String MY_LIKE = "myLike";
        /** 混合(用于搜索) */
        public static final String MIX = "mix";
        /** 产品 */
        public static final String PRODUCT = "product";
    }

    /**
     * 板块的搜索条件
     */
    private Map<String, Object> condition;
    /**
     * MD5加密串,条件的唯一标识
     */
    private String md5Value;

    public String getBoardID() {
        return boardID;
    }

    public void setBoardID(String boardID) {
        this.boardID = boardID;
    }

    public String getTempID() {
        return tempID;
    }

    public void setTempID(String tempID) {
        this.tempID = tempID;
    }

    public String getBoardType() {
        return boardType;
    }

    public void setBoardType(String boardType) {
        this.boardType = boardType;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getResID() {
        return resID;
    }

    public void setResID(int resID) {
        this.resID = resID;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEnTitle() {
        return enTitle;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    public Map<String, Object> getCondition() {
        return condition;
    }

    public void setCondition(Map<String, Object> condition) {
        this.condition = condition;
    }

    /**
     * Returns the cached value if it is non-empty; otherwise builds boardType followed by the
     * condition's text with sorted keys, passes it to SafetyUtil.encryptStringToMd5 with "32", and
     * caches the result. Once a non-empty value is cached it is returned unchanged even if
     * boardType or condition are set later; setMd5Value(null) or setMd5Value("") makes the next
     * call rebuild it.
     */
    public String getMd5Value() {
        if (md5Value != null && !"".equals(md5Value) && md5Value.length() > 0) {
            return md5Value;
        }
        // Copying into a TreeMap sorts the keys, so the text does not depend on HashMap order: a
        // fragment board with subType user and uid [42] gives "fragment{subType=user, uid=[42]}"
        // whatever order the entries were put in.
        TreeMap<String, Object> treemapCondition = null;
        if (this.condition != null) {
            treemapCondition = new TreeMap<String, Object>(this.condition);
        }

        // String concatenation turns a null boardType into the text "null" when a condition
        // exists; with no condition the null itself is passed on.
        String srcString = this.boardType;
        if (treemapCondition != null) {
            srcString += treemapCondition.toString();
        }

        this.md5Value = SafetyUtil.encryptStringToMd5(srcString, "32");
        // A null result is stored as "", which the check at the top treats as not cached, so the
        // next call tries again.
        if (this.md5Value == null) {
            this.md5Value = "";
        }
        return this.md5Value;
    }

    public void setMd5Value(String md5Value) {
        this.md5Value = md5Value;
    }

    /**
     * Leaves every field unset; the factories start from it and fill fields through setters.
     */
    public BoardInfo() {
    }

    /**
     * Returns null, not an empty list, for a null or empty array. optJSONObject yields null for an
     * element that is not an object, and the constructor then returns early, so such an element
     * becomes a BoardInfo with every field unset that is still added; the result has one entry per
     * array element.
     */
    public static List<BoardInfo> getBoardList(JSONArray list) {

        if (list == null || list.length() == 0) {
            return null;
        }

        List<BoardInfo> boradList = new ArrayList<BoardInfo>();

        for (int i = 0; i < list.length(); i++) {
            JSONObject jo = list.optJSONObject(i);

            BoardInfo info = new BoardInfo(jo);
            if (info != null) {
                boradList.add(info);
            }
        }
        return boradList;
    }

    /**
     * A null object leaves every field unset, md5Value included. optString returns "" for a
     * missing key, so absent string fields become empty rather than null.
     */
    public BoardInfo(JSONObject jo) {
        if (jo == null) {
            return;
        }
        // 板块名字
        JSONObject jsObject = jo.optJSONObject("title");
        // The "title" object carries both names: "name" goes to title and "en" to enTitle; without
        // that object both stay null.
        if (jsObject != null) {
            this.enTitle = jsObject.optString("en");
            this.title = jsObject.optString("name");
        }
        // 板块ID
        this.boardID = jo.optString("boardID");
        // 板块类型
        this.boardType = jo.optString("type");
        // 板块图片URL
        this.imageUrl = jo.optString("imgUrl");

        this.iconUrl = jo.optString("icon");

        // 板块附加条件
        JSONObject conditionJSON = jo.optJSONObject("condition");

        // condition is created only when the object has a "condition" object; otherwise it stays
        // null and the key text is the board type alone.
        if (conditionJSON != null) {
            // 附加条件
            this.condition = new HashMap<String, Object>();

            // Because optString gives "" for a missing key, subType is always put once a condition
            // object exists, possibly as an empty string.
            String subType = conditionJSON.optString("subType");
            if (subType != null) {
                this.condition.put("subType", subType);
            }

            // onlyStar is stored as Boolean true only for the string "1"; any other value leaves
            // the key out rather than storing false.
            String onlyStar = conditionJSON.optString("onlyStar");
            if (onlyStar != null && onlyStar.equals("1")) {
                this.condition.put("onlyStar", true);
            }

            // Each ID array is copied as strings with empty entries dropped: ["7", "", 8] becomes
            // ["7", "8"], since optString turns the number into "8". The list is put even when it
            // ends up empty, so an empty array still adds its key.
            JSONArray jsonArray = conditionJSON.optJSONArray("uid");
            if (jsonArray != null) {
                List<String> uids = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String uid = jsonArray.optString(i);
                    if (uid != null && uid.length() > 0) {
                        uids.add(uid);
                    }
                }
                this.condition.put("uid", uids);
            }

            jsonArray = conditionJSON.optJSONArray("fid");
            if (jsonArray != null) {
                List<String> fids = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String fid = jsonArray.optString(i);
                    if (fid != null && fid.length() > 0) {
                        fids.add(fid);
                    }
                }
                this.condition.put("fid", fids);
            }

            jsonArray = conditionJSON.optJSONArray("cid");
            if (jsonArray != null) {
                List<String> cids = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String cid = jsonArray.optString(i);
                    if (cid != null && cid.length() > 0) {
                        cids.add(cid);
                    }
                }
                this.condition.put("cid", cids);
            }

            /** 其它条件 */
            jsonArray = conditionJSON.optJSONArray("brand");
            if (jsonArray != null) {
                List<String> brandIDs = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String brandID = jsonArray.optString(i);
                    if (brandID != null && brandID.length() > 0) {
                        brandIDs.add(brandID);
                    }
                }
                this.condition.put("brand", brandIDs);
            }
            jsonArray = conditionJSON.optJSONArray("style");
            if (jsonArray != null) {
                List<String> styleIDs = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String styleID = jsonArray.optString(i);
                    if (styleID != null && styleID.length() > 0) {
                        styleIDs.add(styleID);
                    }
                }
                this.condition.put("style", styleIDs);
            }
            jsonArray = conditionJSON.optJSONArray("gender");
            if (jsonArray != null) {
                List<String> genderIDs = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String genderID = jsonArray.optString(i);
                    if (genderID != null && genderID.length() > 0) {
                        genderIDs.add(genderID);
                    }
                }
                this.condition.put("gender", genderIDs);
            }
            jsonArray = conditionJSON.optJSONArray("category");
            if (jsonArray != null) {
                List<String> categoryIDs = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String categoryID = jsonArray.optString(i);
                    if (categoryID != null && categoryID.length() > 0) {
                        categoryIDs.add(categoryID);
                    }
                }
                this.condition.put("category", categoryIDs);
            }
        }

        // Computed here, after condition is complete, so a board parsed from JSON already carries
        // its key.
        this.md5Value = getMd5Value();
    }

    /**
     * 通过用户生成板块，日志过滤用户，板块名字为用户名字
     */
    public static BoardInfo getBoardInfoForUser(String userID, String nickname) {
        // Returns null for a null or empty userID; nickname is stored as given. The condition
        // pairs subType USER with a one-element uid list.
        BoardInfo info = null;
        if (userID == null || userID.length() == 0) {
            return info;
        }

        info = new BoardInfo();
        info.setBoardType(BOARD_TYPE.FRAGMENT);
        // 设置主页名字
        info.setTitle(nickname);

        // 设置速配条件
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("subType",
                SUB_BOARD_TYPE.USER);
        List<String> ids = new ArrayList<String>();
        ids.add(userID);
        map.put("uid", ids);

        info.setCondition(map);

        return info;
    }

    /**
     * 通过品牌生成板块，日志过滤品牌，板块名字为品牌名字
     */
    public static BoardInfo getBoardInfoForBrand(String brandID,
            String brandName) {
        // Returns null for a null or empty brandID; the condition pairs subType BRAND with a
        // one-element list under "brand", the same key the JSON constructor fills.
        BoardInfo info = null;
        if (brandID == null || brandID.length() == 0) {
            return info;
        }

        info = new BoardInfo();
        info.setBoardType(BOARD_TYPE.FRAGMENT);
        // 设置品牌名字
        info.setTitle(brandName);

        // 设置条件
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("subType",
                SUB_BOARD_TYPE.BRAND);
        List<String> ids = new ArrayList<String>();
        ids.add(brandID);
        map.put("brand", ids);
        info.setCondition(map);

        return info;
    }

    /**
     * 通过集合生成板块，日志过滤集合，板块名字为集合名字
     */
    public static BoardInfo getBoardInfoForCollection(String cid,
            String collectionName) {
        // Returns null for a null or empty cid. Unlike the user and brand factories, the condition
        // holds only the cid list and no subType.
        BoardInfo info = null;
        if (cid == null || cid.length() == 0) {
            return info;
        }

        info = new BoardInfo();
        info.setBoardType(BOARD_TYPE.FRAGMENT);
        // 设置集合名字
        info.setTitle(collectionName);

        // 设置条件
        Map<String, Object> map = new HashMap<String, Object>();
        List<String> ids = new ArrayList<String>();
        ids.add(cid);
        map.put("cid", ids);
        info.setCondition(map);

        return info;
    }

    /**
     * 获取我的日志板块
     */
    public static BoardInfo getBoardInfoForMyFragment(String title, String uid) {
        // uid is not checked here, so the board is always created and the uid list holds exactly
        // the value given.
        BoardInfo info = new BoardInfo();
        info.setBoardType(BOARD_TYPE.FRAGMENT);
        // 设置日志板块的名字
        info.setTitle(title);

        // 设置速配的条件
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("subType", SUB_BOARD_TYPE.MY_FRAGMENT);
        List<String> ids = new ArrayList<String>();
        ids.add(uid);
        map.put("uid", ids);
        info.setCondition(map);

        return info;
    }

    /**
     * 获取我收藏的日志板块
     */
    public static BoardInfo getBoardInfoForMyCollectedFragment(String title,
            String uid) {
        // Same shape as the my-fragment board; only subType differs, so the two get different
        // condition text and different cached keys.
        BoardInfo info = new BoardInfo();
        info.setBoardType(BOARD_TYPE.FRAGMENT);
        // 设置日志板块的名字
        info.setTitle(title);

        // 设置速配的条件
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("subType", SUB_BOARD_TYPE.MY_COLLECTED_FRAGMENT);
        List<String> ids = new ArrayList<String>();
        ids.add(uid);
        map.put("uid", ids);
        info.setCondition(map);
        return info;
    }

    /**
     * 获取我创建的集合板块
     */
    public static BoardInfo getBoardInfoForMyCollection(String title, String uid) {
        // Uses board type COLLECTION with subType MY_COLLECTION, so its key differs from the
        // fragment boards built for the same uid.
        BoardInfo info = new BoardInfo();
        info.setBoardType(BOARD_TYPE.COLLECTION);
        // 设置板块的名字
        info.setTitle(title);

        // 设置速配条件
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("subType", SUB_BOARD_TYPE.MY_COLLECTION);
        List<String> ids = new ArrayList<String>();
        ids.add(uid);
        map.put("uid", ids);
        info.setCondition(map);

        return info;
    }

    /**
     * 获取我收藏的集合板块
     */
    public static BoardInfo getBoardInfoForMyCollectedCollection(String title,
            String uid) {
        // Collection board for the given uid with subType MY_COLLECTED_COLLECTION; as in the other
        // "my" factories, uid is stored without a check.
        BoardInfo info = new BoardInfo();
        info.setBoardType(BOARD_TYPE.COLLECTION);
        info.setTitle(title);

        // 设置速配条件
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("subType",
                SUB_BOARD_TYPE.MY_COLLECTED_COLLECTION);
        List<String> ids = new ArrayList<String>();
        ids.add(uid);
        map.put("uid", ids);
        info.setCondition(map);

        return info;
    }

    /**
     * 获取我喜欢的日志板块
     */
    public static BoardInfo getBoardInfoForMyLike(String title, String uid) {
        // Built as a FRAGMENT board with subType MY_LIKE and the given uid in a one-element list.
        BoardInfo info = new BoardInfo();
        info.setBoardType(BOARD_TYPE.FRAGMENT);
        info.setTitle(title);

        // 设置速配条件
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("subType", SUB_BOARD_TYPE.MY_LIKE);
        List<String> ids = new ArrayList<String>();
        ids.add(uid);
        map.put("uid", ids);
        info.setCondition(map);

        return info;
    }

    /**
     * 通过品牌和品类生成板块，板块名字为"品牌·品类"
     */
    public static BoardInfo getBoardInfoForLabel(String brandID,
            String brandName, String categoryID, String categoryName) {
        // Returns null only when both IDs are null or empty; one usable ID is enough to build the
        // board.
        BoardInfo info = null;
        if ((brandID == null || brandID.length() == 0)
                && (categoryID == null || categoryID.length() == 0)) {
            return info;
        }

        info = new BoardInfo();
        info.setBoardType(BOARD_TYPE.FRAGMENT);
        // 设置板块名字
        String title = "";
        // The title joins the non-empty names with "·": brand "A" and category "B" give "A·B",
        // only "B" gives "B", and no names give "" even when IDs are present.
        if (brandName != null && brandName.length() > 0) {
            title += brandName;
        }
        // The separator is added only when a brand name is already in title and a category name
        // follows, so no leading or trailing dot appears.
        if (title.length() > 0 && categoryName != null && categoryName.length() > 0) {
            title += "·";
        }
        if (categoryName != null && categoryName.length() > 0) {
            title += categoryName;
        }
        info.setTitle(title);

        // 设置条件
        Map<String, Object> map = new HashMap<String, Object>();
        // Only non-empty IDs become keys, each as a one-element list; there is no subType, so a
        // brand-only label board has a different condition from the one getBoardInfoForBrand
        // builds.
        if (brandID != null && brandID.length() > 0) {
            List<String> ids = new ArrayList<String>();
            ids.add(brandID);
            map.put("brand", ids);
        }
        if (categoryID != null && categoryID.length() > 0) {
            List<String> ids = new ArrayList<String>();
            ids.add(categoryID);
            map.put("category", ids);
        }
        info.setCondition(map);

        return info;
    }

    /**
     * Combines the same seven fields as equals with the usual 31 multiplier, so equal boards hash
     * alike; resID, iconUrl and md5Value play no part.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((boardID == null) ? 0 : boardID.hashCode());
        result = prime * result
                + ((boardType == null) ? 0 : boardType.hashCode());
        result = prime * result
                + ((condition == null) ? 0 : condition.hashCode());
        result = prime * result + ((enTitle == null) ? 0 : enTitle.hashCode());
        result = prime * result
                + ((imageUrl == null) ? 0 : imageUrl.hashCode());
        result = prime * result + ((tempID == null) ? 0 : tempID.hashCode());
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        return result;
    }

    /**
     * Requires the exact same class and null-tolerant equality of boardID, boardType, condition,
     * enTitle, imageUrl, tempID and title. Condition maps compare by content, so lists with the
     * same IDs in the same order match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BoardInfo other = (BoardInfo) obj;
        if (boardID == null) {
            if (other.boardID != null)
                return false;
        } else if (!boardID.equals(other.boardID))
            return false;
        if (boardType == null) {
            if (other.boardType != null)
                return false;
        } else if (!boardType.equals(other.boardType))
            return false;
        if (condition == null) {
            if (other.condition != null)
                return false;
        } else if (!condition.equals(other.condition))
            return false;
        if (enTitle == null) {
            if (other.enTitle != null)
                return false;
        } else if (!enTitle.equals(other.enTitle))
            return false;
        if (imageUrl == null) {
            if (other.imageUrl != null)
                return false;
        } else if (!imageUrl.equals(other.imageUrl))
            return false;
        if (tempID == null) {
            if (other.tempID != null)
                return false;
        } else if (!tempID.equals(other.tempID))
            return false;
        if (title == null) {
            if (other.title != null)
                return false;
        } else if (!title.equals(other.title))
            return false;
        return true;
    }

}
