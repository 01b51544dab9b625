/*
 * Groups the enums that describe page content: zoom anchors, page events, resource kinds,
 * gestures, actions, gallery modes, easing, transitions, link kinds and fades. Only EaseType and
 * TransitionType carry integer codes, each with a valueOf(int) that maps a code back to a constant
 * and falls back to the default for unknown codes.
 */
package cn.prirator.magazinegirl.model;

public final class ConstEnum {

	// 加载的时候控制缩放
	public enum ZoomType {
		ZOOMTYPE_FROM_LEFTTOP, ZOOMTYPE_FROM_TOP, ZOOMTYPE_FROM_LEFT, ZOOMTYPE_FROM_RIGHTTOP, ZOOMTYPE_FROM_RIGHT, ZOOMTYPE_FROM_LEFTBOTTOM, ZOOMTYPE_FROM_BOTTOM, ZOOMTYPE_FROM_RIGHTBOTTOM, ZOOMTYPE_FROM_CENTER, ZOOMTYPE_FROM_TOPCENTER, ZOOMTYPE_FROM_RIGHTCENTER, ZOOMTYPE_FROM_LEFTCENTER, ZOOMTYPE_FROM_BOTTOMCENTER
	}

	public enum ActivityType {
		ACTIVITYTYPE_WIPE
	}

	public enum PageEventType {
		PAGEEVENTTYPE_ONLOAD, PAGEEVENTTYPE_ONAPPEAR, PAGEEVENTTYPE_ONDISAPPEAR
	}

	public enum ResourceType {
		RESOURCETYPE_NULL, RESOURCETYPE_TEXT, RESOURCETYPE_HTML5, RESOURCETYPE_VIDEO, RESOURCETYPE_IAMGE, RESOURCETYPE_AUDIO, RESOURCETYPE_GSF, RESOURCETYPE_ISR, RESOURCETYPE_GALLERY;
	}

	public enum OperateType {
		OPEVENTTYPE_TAP,
		/**
		 * 双击
		 * */
		OPEVENTTYPE_DOUBLETAP,
		/**
		 * 长按
		 * */
		OPEVENTTYPE_LONGPRESS,
		/**
		 * 滑动【上下左右】
		 * */
		OPEVENTTYPE_SLIDE,
		/**
		 * 向右滑
		 * */
		OPEVENTTYPE_SLIDERIGHT,
		/**
		 * 向左滑
		 * */
		OPEVENTTYPE_SLIDELEFT,
		/**
		 * 向上滑
		 * */
		OPEVENTTYPE_SLIDEUP,
		/**
		 * 向下滑
		 * */
		OPEVENTTYPE_SLIDEDOWN, OPEVENTTYPE_ZOOMIN, OPEVENTTYPE_ZOOMOUT
	}

	public enum ActionType {
		ACTIONTYPE_SHOW,
		/**
		 * 隐藏
		 * */
		ACTIONTYPE_HIDE,
		/**
		 * 移动
		 * */
		ACTIONTYPE_MOVE,
		/**
		 * 链接
		 * */
		ACTIONTYPE_LINK,
		/**
		 * 播放
		 * */
		ACTIONTYPE_PLAY
	}

	public enum GalleryPlayType {
		GALLERYTYPE_SlideInOut, GALLERYTYPE_3DWallInOut
	}

	public enum EaseType {
		EASETYPE_DEFAULT(0), EASETYPE_FAST(1), EASETYPE_SLOW(2), EASETYPE_SLOW2FAST2SLOW(3), EASETYPE_FAST2SLOW2FAST(4);

		private EaseType(int value) {
			mValue = value;
		}

		/**
		 * Overloads the built-in valueOf(String); codes 0 to 4 map to the constant with that
		 * value, and any other code, such as 9 or -1, yields EASETYPE_DEFAULT instead of an
		 * exception.
		 */
		public static EaseType valueOf(int value) {
			EaseType returnType = EASETYPE_DEFAULT;
			switch (value) {
			case 0: {
				returnType = EASETYPE_DEFAULT;
			}
				break;
			case 1: {
				returnType = EASETYPE_FAST;
			}
				break;
			case 2: {
				returnType = EASETYPE_SLOW;
			}
				break;
			case 3: {
				returnType = EASETYPE_SLOW2FAST2SLOW;
			}
				break;
			case 4: {
				returnType = EASETYPE_FAST2SLOW2FAST;
			}
				break;
			default:
				break;
			}
			return returnType;
		}

		/**
		 * Returns the code given in the constant list, so valueOf(t.value()) gives t back for each
		 * constant.
		 */
		public int value() {
			return mValue;
		}

		private int mValue;
	}

	public enum TransitionType {
		/**
		 * Codes are not contiguous: only 0, 1, 6 and 7 are defined, so valueOf reads a code such
		 * as 2 or 5 as TRANSTYPE_DEFAULT.
		 */
		TRANSTYPE_DEFAULT(0), TRANSTYPE_FADE(1), TRANSTYPE_ZOOMOUT(6), TRANSTYPE_ZOOMIN(7);

		private TransitionType(int value) {
			mValue = value;
		}

		public int value() {
			return mValue;
		}

		private int mValue;

		public static TransitionType valueOf(int value) {
			TransitionType returnType = TRANSTYPE_DEFAULT;
			switch (value) {
			case 0: {
				returnType = TRANSTYPE_DEFAULT;
			}
				break;
			case 1: {
				returnType = TRANSTYPE_FADE;
			}
				break;
			case 6:
				returnType = TRANSTYPE_ZOOMOUT;
				break;
			case 7:
				returnType = TRANSTYPE_ZOOMIN;
				break;
			default:
				break;
			}
			return returnType;
		}

	}

	public enum LinkType {
		LINKTYPE_ZINE, LINKTYPE_HTTP, LINKTYPE_LHTTP, LINKTYPE_SMS, LINKTYPE_EMAIL, LINKTYPE_TEL, LINKTYPE_APP
	}

	public enum RelativeType {
		RELATIVETYPE_TO_SELF, RELATIVE_TO_PARENT
	}

	public enum FadeType {
		FADEIN, FADEOUT
	}
}
