/*
 * Describes one action: its type, easing, delay, duration and sequence number, a transition with a
 * destination rectangle, a link type with a URL, a list of IDs, and a done flag. It has no logic;
 * each accessor reads or writes one field directly. The reference fields stay null and the numbers
 * stay zero until they are set, so readers must allow for fields that were never filled.
 */
package cn.prirator.magazinegirl.model;

import java.util.ArrayList;

import cn.prirator.magazinegirl.model.ConstEnum.ActionType;
import cn.prirator.magazinegirl.model.ConstEnum.EaseType;
import cn.prirator.magazinegirl.model.ConstEnum.LinkType;
import cn.prirator.magazinegirl.model.ConstEnum.TransitionType;

public class ActionInfo {

	private ActionType actionType;
	private EaseType easeType;
	private long delay;
	private long duration;
	private boolean isActionDone;// 动作是否已经执行完毕
	private int sequence;
	private TransitionType transType;
	/**
	 * The destination width and height are read and written through getDest_w/setDest_w and
	 * getDest_h/setDest_h, not through accessors named after these fields.
	 */
	private int dest_x;
	private int dest_y;
	private int dest_width;
	private int dest_hieght;
	private LinkType linkType;
	private String url;
	/**
	 * The list is kept by reference: setIDs stores the caller's list and getIDs returns the same
	 * object, so a change made through either is seen by both.
	 */
	private ArrayList<String> IDs;

	public boolean isActionDone() {
		return isActionDone;
	}

	public void setActionDone(boolean isActionDone) {
		this.isActionDone = isActionDone;
	}

	public ActionInfo() {
	}

	public ActionType getActionType() {
		return actionType;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public EaseType getEaseType() {
		return easeType;
	}

	public void setEaseType(EaseType easeType) {
		this.easeType = easeType;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public TransitionType getTransType() {
		return transType;
	}

	public void setTransType(TransitionType transType) {
		this.transType = transType;
	}

	public int getDest_x() {
		return dest_x;
	}

	public void setDest_x(int dest_x) {
		this.dest_x = dest_x;
	}

	public int getDest_y() {
		return dest_y;
	}

	public void setDest_y(int dest_y) {
		this.dest_y = dest_y;
	}

	public LinkType getLinkType() {
		return linkType;
	}

	public void setLinkType(LinkType linkType) {
		this.linkType = linkType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public ArrayList<String> getIDs() {
		return IDs;
	}

	public void setIDs(ArrayList<String> iDs) {
		IDs = iDs;
	}

	public int getDest_w() {
		return dest_width;
	}

	public void setDest_w(int dest_w) {
		this.dest_width = dest_w;
	}

	public int getDest_h() {
		return dest_hieght;
	}

	public void setDest_h(int dest_h) {
		this.dest_hieght = dest_h;
	}
}
