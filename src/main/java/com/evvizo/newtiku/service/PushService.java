/*
 * Subclasses JPush's JCommonService without adding any behaviour.
 */
package com.evvizo.newtiku.service;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
    //处理jpush的service
}
