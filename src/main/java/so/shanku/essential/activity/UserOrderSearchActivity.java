package so.shanku.essential.activity;

import so.shanku.essential.activity.base.BaseUIActivity;

/**
 * 订单搜索
 */
public class UserOrderSearchActivity extends BaseUIActivity {
}
