/*
 * Declares two no-argument operations, switchTo and quit, for switching download threads.
 */
package cn.prirator.magazinegirl.download;

/**
 * 下载线程切换器接口
 * 
 */
public interface IDownloadSwitch {
	public void switchTo();
	public void quit();
}
