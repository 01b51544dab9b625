/*
 * Single callback a listener implements to react to a wallpaper click.
 */
package cn.prirator.magazinegirl.ui.hd;

public interface WallPaperCallBack {
	void wallpaperClickAction();
}
