/*
 * Empty subclass of BaseFragment that GamesFragmentVIP extends.
 */
package com.lorvebex.alphasharkbettingtips.ui.vip;

import com.lorvebex.sdk.ui.base.BaseFragment;

public class BaseVipFragment extends BaseFragment{
}
