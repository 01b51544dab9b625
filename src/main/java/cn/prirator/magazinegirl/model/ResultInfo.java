/*
 * Generic outcome of a request: a success flag and a failure message. It carries either one result
 * in info or a list of results in listInfo, together with a total count.
 */
package cn.prirator.magazinegirl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求结果：成功标志、失败信息、单个结果或结果列表及总数
 */
public class ResultInfo<T> {

	/**
	 * Defaults to false, so a result nobody marks as successful reads as failed.
	 */
	private boolean success;
	private String failInfo;
	private T info;
	/**
	 * Never null unless set to null: callers call size() without a check.
	 */
	private List<T> listInfo = new ArrayList<T>();
	/**
	 * Total count as set by the caller, separate from the size of listInfo; the getter and setter
	 * keep the field's spelling.
	 */
	private int toatlCount;

	public ResultInfo() {
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getFailInfo() {
		return failInfo;
	}

	public void setFailInfo(String failInfo) {
		this.failInfo = failInfo;
	}

	public T getInfo() {
		return info;
	}

	public void setInfo(T info) {
		this.info = info;
	}

	public List<T> getListInfo() {
		return listInfo;
	}

	public void setListInfo(List<T> listInfo) {
		this.listInfo = listInfo;
	}

	public int getToatlCount() {
		return toatlCount;
	}

	public void setToatlCount(int toatlCount) {
		this.toatlCount = toatlCount;
	}

}
