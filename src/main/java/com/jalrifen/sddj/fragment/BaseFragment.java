/*
 * Base class for the main screen's tab fragments; MainActivity calls onBackPressed on the current
 * tab before handling the back key itself.
 */
package com.jalrifen.sddj.fragment;

import android.support.v4.app.Fragment;

import com.jalrifen.sddj.activity.MainActivity;

/**
 * 主界面各个选项卡的基类
 */
public abstract class BaseFragment extends Fragment {

	protected MainActivity ac;

	/**
	 * 返回键先交给当前选项卡处理，返回true表示已处理
	 */
	public abstract boolean onBackPressed();
}
