package com.velmerix.news.adapter;

import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the list adapters that show a list of beans; subclasses only build the rows.
 */
public abstract class AbsAdapter<T> extends BaseAdapter {

	private List<T> datas;

	public List<T> getDatas() {
		return datas;
	}

	public void setDatas(List<T> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
