/*
 * Shared base type for the account screens, adding nothing to BaseVipFragment.
 */
package com.lorvebex.alphasharkbettingtips.ui.vip.account;

import com.lorvebex.alphasharkbettingtips.ui.vip.BaseVipFragment;

public class BaseAccountFragment extends BaseVipFragment {
}
