/*
 * Feeds category names to the title dropdown, one name per row, shown in the text view of
 * title_spinner_item.
 */
package cn.prirator.magazinegirl.ui;

import android.content.Context;
import android.widget.ArrayAdapter;

import cn.prirator.magazinegirl.R;

/** 标题下拉的分类列表，每行一个分类名 */
public class TypeAdapter extends ArrayAdapter<String> {

	public TypeAdapter(Context context, String[] items) {
		super(context, R.layout.title_spinner_item, R.id.text, items);
	}
}
